/*
 * Folds a string's hashCode into a running hash: (hash + current) * multiplier.
 */
package app.util;

public final class HashUtil {

    public static int combineHash(String value, int current, int multiplier) {
        return (value.hashCode() + current) * multiplier;
    }
}
