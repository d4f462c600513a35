package app.prefetch

/**
 * Reads the blob for [topic] and decodes it with [decoder].
 *
 * Returns `null` if no blob is read.
 */
internal suspend fun <T> blobFetchDecode(
    source: ConfigRepository,
    key: FetchState,
    topic: String,
    decoder: (ByteArray) -> T,
): T? = source.readBlob(key, topic)?.let(decoder)
