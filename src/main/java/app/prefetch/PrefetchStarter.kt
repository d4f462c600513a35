package app.prefetch

/** Runs a prefetch round. Thin delegate to [Prefetcher.runPrefetch]. */
internal suspend fun prefetchStarter(prefetcher: Prefetcher) = prefetcher.runPrefetch()
