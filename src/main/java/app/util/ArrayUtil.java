/*
 * Small int-array helpers: one copies a prefix of a one-element template, the other steps an index
 * down.
 */
package app.util;

public final class ArrayUtil {

    public static final int[] template = {1};

    /**
     * Depth must be 0 or 1 because template holds a single element, so copyOf(1) returns a new
     * {1}.
     */
    public static int[] copyOf(int depth) {
        int[] result = new int[depth];
        System.arraycopy(template, 0, result, 0, depth);
        return result;
    }

    public static int previousIndex(int index) {
        // Index 0 has no predecessor and throws NullPointerException, while previousIndex(3)
        // returns 2.
        if (index == 0) {
            throw null;
        }
        return index - 1;
    }
}
