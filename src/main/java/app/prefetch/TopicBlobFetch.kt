package app.prefetch

/**
 * Single-topic blob read. Returns `null` if no blob is read for [topic].
 */
internal suspend fun topicBlobFetch(
    source: ConfigRepository,
    key: FetchState,
    topic: String,
): ByteArray? = source.readBlob(key, topic)
