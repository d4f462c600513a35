/*
 * Models the remote config that kotlinx.serialization decodes: a map from topic name to entries by
 * key, where absent maps decode as empty. A BlobRef holds inline fields or a blob name. Its
 * pending flag is Transient, so it never appears in JSON and always decodes as false.
 * ConfigSnapshot pairs a response with its request time for storage, and CommittedSnapshot wraps
 * one topic's entries for lookup.
 */
package app.prefetch

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement

/** The remote config: per topic, its entries by key. */
@Serializable
data class ConfigResponse(val topics: Map<String, Map<String, BlobRef>> = emptyMap())

/**
 * One entry of a topic: inline [fields], or the [name] of a blob downloaded separately.
 * [pending] is set on read while a named blob is not downloaded yet.
 */
@Serializable
data class BlobRef(
    val name: String? = null,
    val fields: Map<String, JsonElement> = emptyMap(),
    @Transient val pending: Boolean = false,
)

/** The stored config with the server's request time (epoch ms) of the response. */
@Serializable
data class ConfigSnapshot(val response: ConfigResponse, val requestTime: Long? = null) {
    /**
     * Returns a copy with only requestTime replaced; a data class copy is shallow, so the same
     * response object is reused.
     */
    companion object {
        /**
         * Lets Java callers write ConfigSnapshot.withRequestTime(...) without going through
         * Companion.
         */
        @JvmStatic
        fun withRequestTime(config: ConfigSnapshot, requestTime: Long?) = config.copy(requestTime = requestTime)
    }
}

/** The committed entries of one topic. */
data class CommittedSnapshot(val blobs: Map<String, BlobRef>) {
    /**
     * Gives index syntax, snapshot["key"], returning null for a key the topic lacks.
     */
    operator fun get(name: String): BlobRef? = blobs[name]
}
