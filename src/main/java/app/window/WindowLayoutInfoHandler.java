/*
 * Converts the raw window report into the info object that the layout callback receives.
 */
package app.window;

/** Turns what the window reports into the layout info the callback gets. */
public interface WindowLayoutInfoHandler {
    Object translate(Object raw);
}
