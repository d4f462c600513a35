/*
 * Tests SettingsManager, which reads the sdk_settings topic through a ConfigRepository, parses it
 * into ParsedSettings and reports the diagnostics enabled flag to a SettingsCallbacks listener.
 * Every manager built by manager appends its reports to the shared list seen, so assertions on
 * seen cover all managers in a test. The version numbers given to refresh, fetch, apply and
 * invalidate decide which calls still report or return settings.
 */
package app.settings

import app.prefetch.CONFIG
import app.prefetch.ConfigCache
import app.prefetch.Fixture
import app.prefetch.eventually
import app.prefetch.privateField
import app.tasks.SettingsCallbacks
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SettingsManagerTest {
    private val seen = CopyOnWriteArrayList<Boolean?>()

    private fun manager(f: Fixture) = SettingsManager(f.repo).also { it.listener = SettingsCallbacks { enabled -> seen += enabled } }

    @Test
    fun settingsReachTheObserverOncePerChange() = Fixture().use { f ->
        val manager = manager(f)
        // With the manager set as the repository's scheduler, a refresh pushes settings to it; the
        // report arrives asynchronously, hence eventually.
        f.repo.settingsScheduler = manager
        runBlocking { f.repo.refresh() }
        eventually { seen.size == 1 }
        assertEquals(1, f.log.count("D SDK settings changed: ParsedSettings(diagnostics=Diagnostics(enabled=true))."))
        runBlocking {
            manager.refreshSettingsFromCache()
            manager.refreshSettings(1)
            assertNull(manager.fetchSettings(1))
            assertNull(manager.fetchSettings(5))
        }
        manager.applySettings(0, ParsedSettings.Empty, manager.listener!!)
        // Applying with version 0 reports nothing, so the listener still holds only true.
        assertEquals(listOf(true), seen)
        manager.applySettings(2, ParsedSettings.Empty, manager.listener!!)
        // Applying with version 2 reports null for the Empty settings.
        assertEquals(listOf(true, null), seen)

        val fetchOnly = manager(f)
        fetchOnly.scheduleFetch(1)
        // scheduleFetch fills the manager's private cache for version 1 without reporting to the
        // listener.
        eventually { fetchOnly.privateField<ConfigCache>("cache").isCached(1) }
        val invalidated = manager(f)
        invalidated.invalidateCache(2)
        // After invalidateCache(2), fetching version 1 returns null and reports nothing.
        runBlocking { assertNull(invalidated.fetchSettings(1)) }
        assertEquals(listOf(true, null), seen)
    }

    @Test
    fun fetchNeedsAStoredConfig() = Fixture().use { f ->
        runBlocking { assertNull(manager(f).fetchSettings(0)) }
        assertEquals(0, f.repo.requestVersion.get())
    }

    @Test
    fun settingsFromCacheNeedNoNetwork() = Fixture(mapOf(), stored = CONFIG).use { f ->
        runBlocking {
            manager(f).refreshSettingsFromCache()
            // The second fixture stores nothing, so its manager reports null; neither manager
            // sends a request.
            Fixture(mapOf()).use { manager(it).refreshSettingsFromCache() }
        }
        assertEquals(listOf(true, null), seen)
        assertEquals(0, f.repo.requestVersion.get())
    }

    @Test
    fun unparsableDiagnosticsIsDroppedWithAWarning() =
        Fixture(mapOf("remote_config.json" to """{"topics":{"sdk_settings":{"default":{"fields":{"diagnostics":5}}}}}""")).use { f ->
            runBlocking {
                f.repo.refresh()
                // A number in place of the diagnostics object cannot be parsed, so the settings
                // hold null and one warning is logged.
                assertEquals(ParsedSettings(null), manager(f).fetchSettings(1))
            }
            assertEquals(1, f.log.count("W Ignoring the 'diagnostics' SDK setting: it could not be parsed."))
        }
}
