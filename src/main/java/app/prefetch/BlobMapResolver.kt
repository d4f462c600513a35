package app.prefetch

import Z3.z_2

/**
 * Reads the blobs for [topics] and decodes them with [decoder].
 *
 * Returns `null` if nothing is read.
 */
internal suspend fun <T> blobMapResolver(
    source: ConfigRepository,
    key: FetchState,
    topics: Collection<String>,
    decoder: (z_2) -> T,
): T? = source.readBlobs(key, topics)?.let(decoder)
