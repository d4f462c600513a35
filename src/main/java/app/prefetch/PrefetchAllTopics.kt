package app.prefetch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Parallel transport for a multi-topic read: one [topicBlobFetch] per topic, gathered into a
 * [LinkedHashMap] so iteration order is deterministic (insertion-order, matching [topics]).
 */
internal suspend fun CoroutineScope.prefetchAllTopics(
    topics: List<String>,
    source: ConfigRepository,
    key: FetchState,
): Map<String, ByteArray?> {
    // Every fetch starts before any await, so the topics load concurrently. Duplicate topics keep
    // one entry.
    val deferred =
        topics.associateWith { topic ->
            async { topicBlobFetch(source, key, topic) }
        }
    return deferred.mapValues { (_, d) -> d.await() }
}
