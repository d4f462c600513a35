/*
 * Holds the host's settings observer in a mutable field that may be null or replaced at any time.
 */
package app.tasks

/** The host's observer of the SDK settings. */
class SettingsCallbacks(var observer: SettingsObserver?)

fun interface SettingsObserver {
    /** Called with the diagnostics flag (null when unset) whenever the settings change. */
    fun onSettingsChanged(diagnosticsEnabled: Boolean?)
}
