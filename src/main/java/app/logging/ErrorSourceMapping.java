/*
 * Lookup table where CASES[ordinal] is the log case; GOOGLE_ERROR at index 1 gives 2, an error
 * case per the class comment.
 */
package app.logging;

/**
 * Maps a ProductSource ordinal to its log case: debug 1, 5, 8, 9; error 2, 6, 12, 14;
 * warn 3, 10, 11, 13; info 4, 7.
 */
public final class ErrorSourceMapping {
    /** Indexed by ProductSource ordinal: DEBUG, GOOGLE_ERROR, GOOGLE_WARNING, WARNING. */
    public static final int[] CASES = {1, 2, 3, 10};

    private ErrorSourceMapping() {}
}
