/*
 * Decodes an audiences blob as UTF-8 JSON into its ids, so ["aud_a","aud_b"] becomes two strings.
 * Any other JSON shape, or text that is not JSON, throws SerializationException, which turns into
 * null. The warning is written only when LogConfig.level is at most WARN.
 */
package app.audiences

import app.logging.LogConfig
import app.logging.LogOutput
import app.tasks.LogLevel
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import networking.JsonSupport

/** The audience ids in a blob holding a JSON array of strings; null, with a warning, when it is not one. */
internal fun parseAudiences(bytes: ByteArray): List<String>? =
    try {
        JsonSupport.json.decodeFromString(ListSerializer(String.serializer()), bytes.decodeToString())
    } catch (error: SerializationException) {
        if (LogConfig.level <= LogLevel.WARN) {
            LogOutput.handler.warn("[Purchases] - WARN", "Ignoring the audiences blob: it could not be parsed. $error")
        }
        null
    }
