/*
 * Shared JSON codec that skips keys the target class doesn't declare.
 */
package networking

import kotlinx.serialization.json.Json

object JsonSupport {
    @JvmField
    val json = Json { ignoreUnknownKeys = true }
}
