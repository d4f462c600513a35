/*
 * Holds two small caches, each guarded by its own instance monitor. ConfigCache keeps one value
 * tagged with its version and refuses stores older than the invalidation floor. AudienceCache
 * keeps one audience list for one key.
 */
package app.prefetch

/** Remembers the config version last fetched; results of versions older than the last invalidation are refused. */
class ConfigCache {
    private var minVersion = Int.MIN_VALUE
    private var stored: Pair<Int, Any?>? = null

    @Synchronized
    fun isCached(version: Int): Boolean = stored?.first == version

    @Synchronized
    fun invalidate(version: Int) {
        // The floor only rises. With a value stored at version 2, invalidate(3) drops it; a later
        // storeIfCurrent(2, x) then returns false, while storeIfCurrent(3, x) keeps x.
        if (version > minVersion) minVersion = version
        if (stored != null && stored!!.first < minVersion) stored = null
    }

    @Synchronized
    fun storeIfCurrent(version: Int, value: Any?): Boolean {
        if (version < minVersion) return false
        stored = Pair(version, value)
        return true
    }
}

/** Holds the audiences warmed for one key. */
class AudienceCache {
    private var entry: Pair<Int, List<String>>? = null

    @Synchronized
    fun isWarm(key: Int): Boolean = entry?.first == key

    /** Drops an entry held for another key. */
    @Synchronized
    fun evict(key: Int) {
        if (entry?.first != key) entry = null
    }

    @Synchronized
    fun store(key: Int, audiences: List<String>) {
        entry = Pair(key, audiences)
    }
}
