package app.prefetch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Fetches the given topics in parallel.
 *
 * Returns `true` when every fetch returned `true`.
 */
internal suspend fun CoroutineScope.awaitPrefetchBlobs(
    topics: List<String>,
    prefetcher: Prefetcher,
): Boolean = topics.map { topic -> async { singleTopicPrefetch(prefetcher, topic) } }.awaitAll().all { it }
