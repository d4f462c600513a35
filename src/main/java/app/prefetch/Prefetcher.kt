/*
 * Downloads the blobs named in the committed config and stores their bytes in the repository's
 * TopicCache. runPrefetch reads the cache's pending names and passes them, with this prefetcher,
 * to awaitPrefetchBlobs inside one coroutine scope. A failed download only logs and returns false,
 * so its name stays pending and a later run asks for it again.
 */
package app.prefetch

import app.logging.LogConfig
import app.logging.LogOutput
import app.tasks.LogLevel
import http.Endpoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import networking.FetchCall
import networking.RequestParams

/** Downloads the named blobs of the committed config into the repository's cache. */
class Prefetcher(private val repository: ConfigRepository) {
    /** Downloads the blob [topic]; false when it could not be had. */
    suspend fun fetchTopic(topic: String): Boolean {
        val backend = repository.backend
        // The topic goes into the path unencoded, and RequestPaths.create collapses slash runs, so
        // topic "a" gives "/v1/blobs/a".
        val call = FetchCall(backend, backend.config.baseUrl, Endpoint("blobs"), RequestParams(RequestPaths.create("/v1/blobs/$topic"), false), 2)
        // execute blocks, so it runs on the IO dispatcher; a null response marks a failed
        // download.
        val response = withContext(Dispatchers.IO) { call.execute() }.response
        if (response == null) {
            if (LogConfig.level <= LogLevel.WARN) {
                LogOutput.handler.warn("[Purchases] - WARN", "Could not download prefetch blob '$topic'.")
            }
            return false
        }
        // Once stored, the name drops out of pendingNames and read no longer marks it pending.
        repository.cache.putBlob(topic, response.body)
        return true
    }

    /** Downloads every blob the committed config still lacks. */
    suspend fun runPrefetch(): Boolean = coroutineScope { awaitPrefetchBlobs(repository.cache.pendingNames(), this@Prefetcher) }
}
