/*
 * Fetches SDK settings for a numbered config version, parses their "diagnostics" field and reports
 * changes to a listener. The scheduler entry points launch work on an IO scope. fetchSettings
 * checks the cache and compares the repository's current version after the fetch, so results for a
 * superseded version come back as null. applySettings keeps only the newest version under a lock
 * and notifies the observer outside it. refreshSettingsFromCache reads stored data without those
 * version checks.
 */
package app.settings

import app.logging.LogConfig
import app.logging.LogOutput.handler as PurchasesLogger
import app.prefetch.BlobRef
import app.prefetch.ConfigCache
import app.prefetch.ConfigRepository
import app.prefetch.FetchState
import app.prefetch.IsConfigCachedLambda
import app.prefetch.optionalCacheRead
import app.prefetch.SettingsScheduler
import networking.JsonSupport.json as AppJson
import app.tasks.LogLevel
import app.tasks.SettingsCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.nullable

internal class SettingsManager(
    private val sdkContext: ConfigRepository,
) : SettingsScheduler {

    /**
     * Returns at once; SupervisorJob keeps one failed refresh from cancelling the scope's other
     * launches.
     */
    override fun scheduleRefresh(version: Int) {
        scope.launch { refreshSettings(version) }
    }

    override fun invalidateCache(version: Int) {
        cache.invalidate(version)
    }

    // Last applied settings together with the version they were applied for; guarded by lock.
    private var cachedResult: Pair<Int, ParsedSettings>? = null

    private val lock = Any()

    @Volatile
    var listener: SettingsCallbacks? = null
    private val cache = ConfigCache()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun applySettings(
        requestedVersion: Int,
        settings: ParsedSettings,
        callbacks: SettingsCallbacks,
    ) {
        // Set inside the lock but acted on after it, so observer code never runs while the lock is
        // held.
        var hasChanges = false

        synchronized(lock) {
            val previous = cachedResult
            // Settings for an older version never replace newer ones.
            if (previous == null || requestedVersion >= previous.first) {
                cachedResult = Pair(requestedVersion, settings)
                // Uses ParsedSettings equality. With (3, S) stored, applying (5, S) moves the
                // version to 5 without a callback, and applying (2, T) is ignored entirely.
                if (previous?.second != settings) {
                    hasChanges = true
                }
            }
        }

        if (hasChanges) {
            val level = LogLevel.DEBUG
            if (LogConfig.level <= level) {
                PurchasesLogger.debug("[Purchases] - ${level.name}", "SDK settings changed: $settings.")
            }
            callbacks.observer?.onSettingsChanged(settings.diagnostics?.enabled)
        }
    }

    fun scheduleFetch(version: Int) {
        scope.launch { fetchSettings(version) }
    }

    suspend fun fetchSettings(requestedVersion: Int): ParsedSettings? {
        // A version the cache already reports as cached yields null without fetching.
        if (cache.isCached(requestedVersion)) {
            return null
        }
        val configCached = withContext(sdkContext.dispatcher) {
            (IsConfigCachedLambda(sdkContext, null) as suspend CoroutineScope.() -> Boolean)(this)
        }
        if (!configCached) {
            return null
        }
        val settings = sdkContext.fetch(FetchState.SdkSettings)
            .let { parseSettings(it?.get("default")) }
        // If the repository's version changed while fetching, the parsed result is dropped.
        if (sdkContext.version.get() != requestedVersion) {
            return null
        }
        // Settings are returned only when the cache accepts them for this version, otherwise null.
        return settings.takeIf { cache.storeIfCurrent(requestedVersion, it) }
    }

    suspend fun refreshSettings(requestedVersion: Int) {
        // A null fetch or an absent listener ends the refresh with no effect.
        val settings = fetchSettings(requestedVersion) ?: return
        val callbacks = listener ?: return
        applySettings(requestedVersion, settings, callbacks)
    }

    suspend fun refreshSettingsFromCache() {
        // The version is read before the cache read and is never rechecked afterwards.
        val requestedVersion = sdkContext.version.get()
        val settings = withContext(sdkContext.dispatcher) {
            optionalCacheRead(sdkContext, FetchState.SdkSettings)
        }.let { parseSettings(it?.get("default")) }
        val callbacks = listener ?: return
        applySettings(requestedVersion, settings, callbacks)
    }

    companion object {
        /**
         * A missing blob gives ParsedSettings.Empty. A diagnostics value that fails to decode is
         * logged as a warning and becomes null, so the settings object is still built.
         */
        private fun parseSettings(blob: BlobRef?): ParsedSettings {
            if (blob == null) {
                return ParsedSettings.Empty
            }
            return ParsedSettings(
                diagnostics = blob.fields["diagnostics"]?.let { element ->
                    try {
                        AppJson.decodeFromJsonElement(Diagnostics.serializer().nullable, element)
                    } catch (error: IllegalArgumentException) {
                        if (LogConfig.level <= LogLevel.WARN) PurchasesLogger.warn("[Purchases] - WARN", "Ignoring the 'diagnostics' SDK setting: it could not be parsed. $error")
                        null
                    }
                },
            )
        }
    }
}
