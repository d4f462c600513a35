package app.prefetch

import app.logging.LogOutput
import app.logging.LogConfig as LogSettings
import app.tasks.LogLevel
import app.text.LogFormat as LogTagFormat
import kotlinx.coroutines.coroutineScope

/**
 * Awaits the committed snapshot for [key], then the prefetch blobs it still has pending, and
 * re-checks the committed state.
 *
 * For each iteration:
 * 1. Collect the name of every pending blob in the snapshot. If non-empty, await all of
 *    them via [awaitPrefetchBlobs].
 * 2. Await committed again. If the new snapshot equals the one just prefetched, return it.
 *    Otherwise log a VERBOSE "re-awaiting" note and treat the new snapshot as the input for
 *    the next iteration.
 * 3. If the snapshot is `null`, return `null`.
 */
internal suspend fun committedPrefetchWait(
    source: ConfigRepository,
    key: FetchState,
): CommittedSnapshot? {
    // The first await happens before the loop. Each later pass starts from the snapshot re-read at
    // the end of the previous pass.
    var entry: CommittedSnapshot? = source.awaitCommitted(key)
    while (true) {
        // A null snapshot ends the wait with null, both at the start and after a re-read.
        val valid = entry ?: return null
        // Pending blobs without a name are dropped, so they are never awaited.
        val pending =
            valid.blobs.values
                .filter { it.pending }
                .mapNotNull { it.name }
        if (pending.isNotEmpty()) {
            val level = LogLevel.VERBOSE
            val handler = LogOutput.handler
            if (LogSettings.level <= level) {
                handler.verbose(
                    LogTagFormat.appendLevel(level, StringBuilder("[Purchases] - ")),
                    "Awaiting ${pending.size} prefetch blob(s) for topic '${key.topicName()}'.",
                )
            }
            // This resumes only after every topic fetch has finished. A failing fetch cancels the
            // others and propagates.
            coroutineScope { awaitPrefetchBlobs(pending, source.prefetcher) }
        }
        val recheck = source.awaitCommitted(key)
        // The result is returned only if the committed state is unchanged across a whole prefetch.
        // Otherwise the loop continues.
        if (recheck == valid) return valid
        val level = LogLevel.VERBOSE
        val handler = LogOutput.handler
        if (LogSettings.level <= level) {
            handler.verbose(
                LogTagFormat.appendLevel(level, StringBuilder("[Purchases] - ")),
                "Committed '${key.topicName()}' changed during prefetch wait; re-awaiting.",
            )
        }
        entry = recheck
    }
}
