/*
 * Warms a per-key audience cache in the background: startWarmup and startWarmupRetry both launch
 * warmAudiences on an IO scope. warmAudiences fetches the audiences snapshot, decodes its
 * "default" blob on the config dispatcher, logs the count and stores the result under the key.
 * evictAudience clears a key, so a later warmup fetches it again.
 */
package app.audiences

import app.logging.LogOutput as LogHandlers
import app.logging.LogConfig as LogSettings
import app.prefetch.AudienceCache
import app.prefetch.blobFetchDecode
import app.prefetch.BlobRef
import app.prefetch.ConfigRepository
import app.prefetch.FetchState
import app.prefetch.PrefetchTarget
import app.tasks.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fetches the audiences for a given key and keeps the parsed result in a cache.
 */
internal class AudienceWarmer(
    private val config: ConfigRepository
) : PrefetchTarget {

    /**
     * The SupervisorJob keeps one failed warmup from cancelling this scope or the other warmups
     * running in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cache = AudienceCache()

    override fun startWarmup(key: Int) {
        scope.launch { warmAudiences(key) }
    }

    override fun evictAudience(key: Int) {
        cache.evict(key)
    }

    suspend fun warmAudiences(key: Int) {
        // A key that is already warm returns early, so repeated launches for it skip the fetch.
        if (cache.isWarm(key)) return

        val snapshot = config.fetch(FetchState.Audiences) ?: return

        val blob = snapshot["default"] as BlobRef? ?: return
        // A pending blob ends the call without storing anything, which leaves the key cold for a
        // later retry.
        if (blob.pending) return

        // A null decode result also returns early, so nothing is logged or cached.
        val audiences = withContext(config.dispatcher) {
            blobFetchDecode(config, FetchState.Audiences, "default", ::parseAudiences)
        } ?: return

        // Only emit the message when the configured level lets verbose output through
        val level = LogLevel.VERBOSE
        if (LogSettings.level <= level) {
            LogHandlers.handler.verbose(
                "[Purchases] - ${level.name}",
                "Warmed audiences cache: ${audiences.size} audience(s)."
            )
        }

        // The store comes last, so the cache only receives audiences that decoded successfully.
        cache.store(key, audiences)
    }

    fun startWarmupRetry(key: Int) {
        scope.launch { warmAudiences(key) }
    }
}
