/*
 * Maps a format code to text: code 1 gives the label VAST and the name video. Other codes give the
 * text null or a NullPointerException.
 */
package app.util;

public final class FormatUtil {

    public static String getLabel(int type) {
        return (type == 1) ? "VAST" : "null";
    }

    public static String getFormatName(int type) {
        if (type == 1) {
            return "video";
        }
        throw null;
    }
}
