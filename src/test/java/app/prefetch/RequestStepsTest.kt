/*
 * Drives the remote config refresh pipeline through its separate steps: parsing the response body,
 * stamping the refresh time on an unchanged reply, applying a new config, falling back to a second
 * URL on retryable errors, and clearing the cache when the user changes. Most tests call refresh
 * on a Fixture and then inspect the ConfigStore, the repository's version, lastRefresh and
 * lastError, and the Recorder log. The step classes are also built directly with a chosen request
 * version. That shows a step with an outdated version changes nothing but still finishes its
 * request exactly once.
 */
package app.prefetch

import core.ErrorCode
import core.PurchasesError
import http.HttpResponse
import java.nio.file.Files
import java.util.Date
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import networking.ErrorBehavior
import networking.JsonSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestStepsTest {
    /**
     * Runs a step object as a suspend lambda on the IO dispatcher; the cast assumes each step
     * class implements that function type.
     */
    private suspend fun run(step: Any) = withContext(Dispatchers.IO) { @Suppress("UNCHECKED_CAST") (step as suspend CoroutineScope.() -> Any?)(this) }

    @Test
    fun bodyIsParsedAndApplied() = Fixture().use { f ->
        runBlocking { f.repo.refresh() }
        val stored = f.store.load()!!
        assertEquals(setOf("sdk_settings", "audiences"), stored.response.topics.keys)
        assertNotNull(stored.requestTime)
        // A successful refresh saves the response with a request time, sets lastRefresh and
        // refreshed, and raises version from 0 to 1.
        assertNotNull(f.repo.lastRefresh)
        assertTrue(f.repo.refreshed)
        assertEquals(1, f.repo.version.get())
    }

    @Test
    fun malformedBodyKeepsTheCachedConfig() = Fixture(mapOf("remote_config.json" to "{bad"), stored = CONFIG).use { f ->
        val before = f.store.load()
        runBlocking { f.repo.refresh() }
        assertEquals(1, f.log.count("E Failed to parse remote config response"))
        // A body that fails to parse leaves the stored snapshot as it was, with lastRefresh null
        // and version still 0.
        assertEquals(before, f.store.load())
        assertNull(f.repo.lastRefresh)
        assertEquals(0, f.repo.version.get())
    }

    @Test
    fun badBlobNameIsADecodingError() = Fixture(mapOf("remote_config.json" to """{"topics":{"audiences":{"default":{"name":"../x"}}}}""")).use { f ->
        runBlocking { f.repo.refresh() }
        // A blob name containing a parent-path segment fails at decode time, so nothing is stored.
        assertEquals(1, f.log.count("E Failed to decode remote config response"))
        assertNull(f.store.load())
    }

    @Test
    fun notModifiedStoresTheRefreshTime() = Fixture(stored = CONFIG, storedTime = System.currentTimeMillis() + 60_000).use { f ->
        val old = f.store.load()!!
        f.repo.lastError = PurchasesError(ErrorCode.NetworkError, "old")
        val start = System.currentTimeMillis()
        runBlocking { f.repo.refresh() }
        assertEquals(1, f.log.count("D Remote config unchanged"))
        assertNotNull(f.repo.lastRefresh)
        assertNull(f.repo.lastError)
        assertTrue(f.repo.refreshed)
        val stamped = f.store.load()!!
        assertEquals(old.response, stamped.response)
        assertTrue(stamped.requestTime!! in start..System.currentTimeMillis())
        assertEquals(0, f.repo.version.get())
    }

    @Test
    fun missingRequestTimeOnlyWarns() = Fixture(stored = CONFIG, storedTime = 5).use { f ->
        runBlocking { f.repo.ensureLoaded() }
        // Invoking the callback with a null body, date and error logs a warning and keeps the
        // stored requestTime of 5; lastRefresh is set asynchronously, hence eventually.
        ResponseCallback(f.repo, f.repo.requestVersion.get(), f.store.load()).invoke(null, null, null)
        eventually { f.repo.lastRefresh != null }
        assertEquals(1, f.log.count("W Remote config response carried no"))
        assertEquals(5L, f.store.load()!!.requestTime)
    }

    @Test
    fun retryableFailureWithNothingCachedGoesToTheFallback() =
        Fixture(mapOf("fallback_config.json" to CONFIG), mainDown = true).use { f ->
            runBlocking { f.repo.refresh() }
            assertEquals(1, f.log.count("V Main remote config request failed"))
            assertEquals(setOf("sdk_settings", "audiences"), f.store.load()!!.response.topics.keys)
            assertEquals(1, f.repo.version.get())
            assertNull(f.repo.lastError)
        }

    @Test
    fun withoutFallbackUrlTheErrorIsLoggedAndReported() = Fixture(mainDown = true, fallback = false).use { f ->
        runBlocking { f.repo.refresh() }
        assertEquals(1, f.log.count("E PurchasesError(code=UnknownError, message=No fallback base URL"))
        assertEquals(ErrorCode.UnknownError, f.repo.lastError!!.code)
        assertNull(f.store.load())
    }

    @Test
    fun nonRetryableFailureOnlyFinishesTheRequest() = Fixture(mapOf("fallback_config.json" to CONFIG)).use { f ->
        runBlocking { f.repo.refresh() }
        eventually { f.log.count("E PurchasesError(code=NetworkError, message=HTTP 404") == 1 }
        assertEquals(0, f.log.count("V Main remote config request failed"))
        assertNull(f.store.load())
        assertNull(f.repo.lastError)
    }

    @Test
    fun outdatedStepsDoNothingAndEachFinishesOnce() = Fixture().use { f ->
        val finished = mutableListOf<Int>()
        val repo = object : ConfigRepository(f.backend, f.store, Dispatchers.IO, true, "remote_config") {
            // Records every version passed to finishRequest and keeps the base behavior.
            override fun finishRequest(v: Int) = super.finishRequest(v).also { finished += v }
        }
        val body = HttpResponse(200, CONFIG.toByteArray())
        // Every step carries version 7 while this fresh repository's request version is 0, so all
        // of them are outdated.
        val steps = listOf(
            ParseResponseLambda(body, repo, 7, null, Date(), null),
            ParseResponseLambda(HttpResponse(200, "{bad".toByteArray()), repo, 7, null, Date(), null),
            StoreRefreshTimeLambda(repo, 7, Date(), null),
            ApplyResponseLambda(repo, 7, JsonSupport.json.decodeFromString(CONFIG), null),
        )
        runBlocking {
            for (step in steps) {
                finished.clear()
                run(step)
                // Each outdated step still calls finishRequest exactly once, with its own version.
                assertEquals(listOf(7), finished)
            }
        }
        ResponseCallback(repo, 7, null).invoke(body, Date(), null)
        FallbackErrorHandler(repo, 7, false, "remote_config", null).invoke(PurchasesError(ErrorCode.NetworkError, "x"), ErrorBehavior.SHOULD_RETRY)
        FallbackErrorHandler(repo, 7, false, "remote_config", null).invoke(PurchasesError(ErrorCode.NetworkError, "x"), ErrorBehavior.SHOULD_NOT_RETRY)
        assertNull(f.store.load())
        assertNull(repo.lastRefresh)
        assertEquals(0, repo.version.get())
        // The only log line comes from the step given the bad body; none of the outdated steps,
        // the callback or the fallback handlers stored, refreshed or applied anything.
        assertEquals(listOf("E Failed to parse remote config response. Keeping the cached configuration."), f.log.lines)

        // The current request is finished once, by its step; the real call waits behind a busy executor.
        f.executor.execute { runCatching { Thread.sleep(60_000) } }
        runBlocking {
            // startRequest opens a request and raises requestVersion, so v is current and the
            // apply step built with it takes effect.
            val open = repo.startRequest()
            val v = repo.requestVersion.get()
            finished.clear()
            run(ApplyResponseLambda(repo, v, JsonSupport.json.decodeFromString(CONFIG), null))
            assertEquals(listOf(v), finished)
            // Applying completes the open request and raises version to 1; finishing the same
            // version again returns false.
            assertTrue(open.isCompleted)
            assertFalse(repo.finishRequest(v))
            assertEquals(1, repo.version.get())
        }
    }

    @Test
    fun cachedChecksAnswerFromStoreAndCache() = Fixture(stored = CONFIG).use { f ->
        runBlocking {
            for (enabled in listOf(true, false)) {
                val repo = f.repository(enabled)
                repo.ensureLoaded()
                @Suppress("UNCHECKED_CAST")
                val cached = withContext(repo.dispatcher, IsConfigCachedLambda(repo, null) as suspend CoroutineScope.() -> Boolean)
                val read = run(ReadCachedLambda(repo, FetchState.SdkSettings, null)) as CommittedSnapshot?
                assertEquals(enabled, cached)
                // A disabled repository reads null, while an enabled one sees the diagnostics
                // field of the default sdk_settings entry.
                assertEquals(if (enabled) true else null, read?.get("default")?.fields?.containsKey("diagnostics"))
            }
            Files.delete(f.dir.resolve("store.json"))
            assertFalse(run(IsConfigCachedLambda(f.repo, null)) as Boolean)
        }
    }

    @Test
    fun clearCacheOnlyForANewUserAndACorruptStoreIsEmpty() = Fixture(mapOf(), stored = CONFIG).use { f ->
        suspend fun clear(old: String, new: String) = suspendCoroutineUninterceptedOrReturn { ConfigRepository.clearCache(f.repo, old, new, it) }
        runBlocking {
            clear("a", "a")
            // The same user id leaves everything alone, so requestVersion stays 0.
            assertEquals(0, f.repo.requestVersion.get())
            clear("a", "b")
            assertNull(f.store.load())
            assertNull(f.repo.awaitCommitted(FetchState.SdkSettings))
            assertEquals(1, f.repo.version.get())
            // A different id clears the store, leaves nothing committed and raises version to 1
            // and requestVersion to 2.
            assertEquals(2, f.repo.requestVersion.get())
            Files.writeString(f.dir.resolve("store.json"), "{bad")
            // A corrupt store.json gives a fresh repository no committed config and logs the
            // single warning checked below.
            assertNull(f.repository().awaitCommitted(FetchState.SdkSettings))
        }
        assertEquals(1, f.log.count("W Ignoring the stored remote config"))
    }
}
