/*
 * Returns a new StringBuilder that already holds the given message, ready for further appends.
 */
package app;

public final class Strings {

    public static StringBuilder startBuilder(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        return sb;
    }
}
