/*
 * Formats text into a caller's StringBuilder and returns its whole content.
 */
package app.util;

import java.util.Arrays;

public final class TextFormat {
    private TextFormat() {}

    /** Appends the format filled with the first count args to sb and returns the whole text. */
    public static String formatInto(Object[] args, int count, String format, StringBuilder sb) {
        // copyOf keeps the first count args and pads with null when count exceeds args.length; a
        // negative count throws NegativeArraySizeException.
        sb.append(String.format(format, Arrays.copyOf(args, count)));
        return sb.toString();
    }
}
