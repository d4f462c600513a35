/*
 * Checks small value types. The cache duration is 300000 ms when passed false and 3600000 ms when
 * passed true. RemoteConfigSource compares, hashes and prints field by field. The analytics events
 * expose snake_case wire names.
 */
package app.prefetch

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class SmallTypesTest {
    @Test
    fun cacheDurationRemoteConfigSourceAndWireNames() {
        assertEquals(Duration.ofMillis(300000), CacheDurationFunction.CACHE_DURATION.invoke(false))
        assertEquals(Duration.ofMillis(3600000), CacheDurationFunction.CACHE_DURATION.invoke(true))

        val source = RemoteConfigSource("u", 1, 2)
        assertEquals(RemoteConfigSource("u", 1, 2), source)
        assertEquals(RemoteConfigSource("u", 1, 2).hashCode(), source.hashCode())
        assertNotEquals(RemoteConfigSource("u", 1, 3), source)
        assertEquals("RemoteConfigSource(url=u, priority=1, weight=2)", source.toString())

        assertEquals("identity_change", AnalyticsEvent.IdentityChange.wireName)
        assertEquals("app_start", AnalyticsEvent.AppStart.wireName)
    }
}
