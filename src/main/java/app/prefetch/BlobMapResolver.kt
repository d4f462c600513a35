package app.prefetch

import kotlinx.serialization.json.JsonObject

/**
 * Reads the blobs for [topics] and decodes them with [decoder].
 *
 * Returns `null` if nothing is read.
 */
internal suspend fun <T> blobMapResolver(
    source: ConfigRepository,
    key: FetchState,
    topics: Collection<String>,
    decoder: (JsonObject) -> T,
): T? = source.readBlobs(key, topics)?.let(decoder)
