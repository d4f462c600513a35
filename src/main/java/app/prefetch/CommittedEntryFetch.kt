package app.prefetch

/**
 * Awaits the committed snapshot for [key].
 */
internal suspend fun committedEntryFetch(
    source: ConfigRepository,
    key: FetchState,
): CommittedSnapshot? = source.awaitCommitted(key)
