package app.prefetch

/** Thin delegate — see [Prefetcher.fetchTopic]. */
internal suspend fun singleTopicPrefetch(
    prefetcher: Prefetcher,
    topic: String,
): Boolean = prefetcher.fetchTopic(topic)
