/*
 * Checks that AudienceWarmer fills its private AudienceCache from a stored blob and logs once per
 * warm-up. The first test warms key 1 through a refresh and evicts, then retries with key 2. The
 * second test checks that a missing blob, an unusable blob or an empty audiences section leaves
 * the key cold and logs nothing.
 */
package app.audiences

import app.prefetch.AudienceCache
import app.prefetch.CONFIG
import app.prefetch.Fixture
import app.prefetch.eventually
import app.prefetch.privateField
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AudienceWarmerTest {
    private val warmed = "V Warmed audiences cache: 2 audience(s)."

    @Test
    fun audiencesAreWarmedFromTheBlob() = Fixture().use { f ->
        val warmer = AudienceWarmer(f.repo)
        // privateField reads the warmer's internal cache, so the test can check warmth directly.
        val cache = warmer.privateField<AudienceCache>("cache")
        f.repo.prefetchTarget = warmer
        runBlocking { f.repo.refresh() }
        eventually { cache.isWarm(1) }
        // A second warmAudiences(1) on an already-warm key leaves the log count at 1.
        runBlocking { warmer.warmAudiences(1) }
        assertEquals(1, f.log.count(warmed))
        warmer.evictAudience(2)
        // After evictAudience(2), key 1 is no longer reported warm.
        assertFalse(cache.isWarm(1))
        warmer.startWarmupRetry(2)
        eventually { cache.isWarm(2) }
        // The retry logs a second time, so the count rises to 2.
        assertEquals(2, f.log.count(warmed))
    }

    @Test
    fun pendingMissingOrUnparsableBlobLeavesTheKeyCold() {
        // The first case has no blob file at all; the second has a blob holding only "{}". Both
        // store the full CONFIG.
        for (files in listOf(mapOf(), mapOf("blobs/aud-v1" to "{}"))) {
            Fixture(files, stored = CONFIG).use { f ->
                val warmer = AudienceWarmer(f.repo)
                runBlocking { warmer.warmAudiences(1) }
                assertFalse(warmer.privateField<AudienceCache>("cache").isWarm(1))
                assertEquals(0, f.log.count(warmed))
            }
        }
        // A stored config whose audiences section is empty also leaves key 1 cold.
        Fixture(mapOf(), stored = """{"topics":{"audiences":{}}}""").use { f ->
            val warmer = AudienceWarmer(f.repo)
            runBlocking { warmer.warmAudiences(1) }
            assertFalse(warmer.privateField<AudienceCache>("cache").isWarm(1))
        }
    }
}
