package app.prefetch

/**
 * Waits until the repository is loaded, then reads the committed snapshot for [key] from the cache.
 * Returns `null` when the cache is disabled.
 */
internal suspend fun optionalCacheRead(
    source: ConfigRepository,
    key: FetchState,
): CommittedSnapshot? {
    // The load is awaited even when the cache is disabled.
    source.ensureLoaded()
    return if (source.enabled) source.cache.read(key) else null
}
