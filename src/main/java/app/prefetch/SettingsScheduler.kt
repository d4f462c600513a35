/*
 * Two callback interfaces that take an int: one schedules a refresh or invalidates a cache, the
 * other starts warmup or evicts an audience.
 */
package app.prefetch

/** Told by [ConfigRepository] when the committed config changes to a new version. */
interface SettingsScheduler {
    fun scheduleRefresh(version: Int)

    fun invalidateCache(version: Int)
}

/** Told by [ConfigRepository] when the committed config changes to a new version. */
interface PrefetchTarget {
    fun startWarmup(key: Int)

    fun evictAudience(key: Int)
}
