/*
 * ParsedSettings is built by hand, since only Diagnostics is serializable; Empty is the value
 * whose diagnostics is null.
 */
package app.settings

import kotlinx.serialization.Serializable

/** The SDK settings read from the sdk_settings topic. */
data class ParsedSettings(val diagnostics: Diagnostics?) {
    companion object {
        val Empty = ParsedSettings(null)
    }
}

@Serializable
data class Diagnostics(val enabled: Boolean)
