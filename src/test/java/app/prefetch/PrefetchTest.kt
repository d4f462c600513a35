/*
 * Exercises the prefetch helpers of the remote config repository against a fixture server: blob
 * names listed under a topic are downloaded, kept in the repository cache, and then read back,
 * decoded or resolved per entry. Each test builds a Fixture, runs inside runBlocking and closes
 * the fixture through use, which restores the logger and stops the server. The first test shares
 * cache state across its steps. What earlier prefetches leave cached decides what later reads
 * return, so its assertions only hold in the order written.
 */
package app.prefetch

import java.util.Date
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PrefetchTest {
    /**
     * The audiences topic names two blobs, with key b listed before a, and has one inline entry
     * that carries fields instead of a blob name.
     */
    private val twoBlobs = """{"topics":{"audiences":{"b":{"name":"blob-b"},"a":{"name":"blob-a"},"inline":{"fields":{"x":1}}}}}"""

    @Test
    fun blobsAreFetchedDecodedAndResolved() = Fixture(mapOf("blobs/blob-a" to "[\"a\"]", "blobs/blob-b" to "[\"b\"]"), stored = twoBlobs).use { f ->
        runBlocking {
            val p = f.repo.prefetcher
            // Before any prefetch the blob for entry a is not cached, so the read returns null and
            // the committed entry is still marked pending.
            assertNull(topicBlobFetch(f.repo, FetchState.Audiences, "a"))
            assertTrue(committedEntryFetch(f.repo, FetchState.Audiences)!!["a"]!!.pending)
            assertTrue(awaitPrefetchBlobs(emptyList(), p))
            // A list that includes a name the server lacks makes the whole wait report false, even
            // though blob-a exists.
            assertFalse(awaitPrefetchBlobs(listOf("blob-a", "missing"), p))
            assertFalse(singleTopicPrefetch(p, "missing"))
            assertTrue(singleTopicPrefetch(p, "blob-a"))
            assertArrayEquals("[\"a\"]".toByteArray(), topicBlobFetch(f.repo, FetchState.Audiences, "a"))
            // After blob-a was prefetched on its own only blob-b is still pending; the starter
            // then fetches it and the pending list empties.
            assertEquals(listOf("blob-b"), f.repo.cache.pendingNames())
            assertTrue(prefetchStarter(p))
            assertEquals(emptyList<String>(), f.repo.cache.pendingNames())

            // The result map keeps the requested key order; the inline entry yields its fields as
            // JSON bytes and the unknown key none maps to null.
            val all = coroutineScope { prefetchAllTopics(listOf("inline", "b", "none", "a"), f.repo, FetchState.Audiences) }
            assertEquals(listOf("inline", "b", "none", "a"), all.keys.toList())
            assertEquals("{\"x\":1}", all["inline"]!!.decodeToString())
            assertNull(all["none"])

            assertEquals("[\"b\"]", blobFetchDecode(f.repo, FetchState.Audiences, "b") { it.decodeToString() })
            // The stored config has no sdk_settings topic, so decoding entry b there returns null.
            assertNull(blobFetchDecode(f.repo, FetchState.SdkSettings, "b") { it })
            val resolved = blobMapResolver(f.repo, FetchState.Audiences, listOf("a", "none")) { it }
            // The unknown key none is left out of the resolved object, and a list holding only
            // unknown keys makes the resolver return null.
            assertEquals("{\"a\":[\"a\"]}", resolved.toString())
            assertNull(blobMapResolver<JsonObject>(f.repo, FetchState.Audiences, listOf("none")) { it })
        }
    }

    @Test
    fun prefetchWaitFetchesPendingBlobsAndReawaits() = Fixture(stored = CONFIG).use { f ->
        runBlocking {
            // The default fixture serves aud-v1, so the wait downloads the one pending blob,
            // notices that the committed topic changed meanwhile, awaits again and ends with the
            // entry no longer pending.
            val snapshot = committedPrefetchWait(f.repo, FetchState.Audiences)!!
            assertFalse(snapshot["default"]!!.pending)
            assertEquals(1, f.log.count("V Awaiting 1 prefetch blob(s) for topic 'audiences'."))
            assertEquals(1, f.log.count("V Committed 'audiences' changed during prefetch wait; re-awaiting."))
            assertEquals(snapshot, optionalCacheRead(f.repo, FetchState.Audiences))
            // A repository built with enabled false reads nothing from the cache.
            assertNull(optionalCacheRead(f.repository(enabled = false), FetchState.Audiences))
        }
    }

    @Test
    fun missingBlobStaysPending() = Fixture(mapOf(), stored = CONFIG).use { f ->
        runBlocking {
            // With no files served the download of aud-v1 fails, one warning is logged and the
            // entry stays pending.
            assertTrue(committedPrefetchWait(f.repo, FetchState.Audiences)!!["default"]!!.pending)
            assertEquals(1, f.log.count("W Could not download prefetch blob 'aud-v1'."))
        }
    }

    @Test
    fun fetchRefreshesWhenStaleAndUnknownTopicIsNull() = Fixture(mapOf("remote_config.json" to """{"topics":{"sdk_settings":{}}}""")).use { f ->
        runBlocking {
            // The first fetch has nothing cached, so it refreshes and raises requestVersion to 1;
            // an immediate second fetch sends no request.
            assertEquals(CommittedSnapshot(emptyMap()), f.repo.fetch(FetchState.SdkSettings))
            assertEquals(1, f.repo.requestVersion.get())
            f.repo.fetch(FetchState.SdkSettings)
            assertEquals(1, f.repo.requestVersion.get())
            // Moving lastRefresh 300001 ms into the past makes the next fetch send a second
            // request, raising requestVersion to 2.
            f.repo.lastRefresh = Date(System.currentTimeMillis() - 300_001)
            f.repo.fetch(FetchState.SdkSettings)
            assertEquals(2, f.repo.requestVersion.get())
            // The served config has no audiences topic, so fetching it returns null.
            assertNull(f.repo.fetch(FetchState.Audiences))
        }
    }
}
