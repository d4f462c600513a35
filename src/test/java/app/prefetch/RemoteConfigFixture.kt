/*
 * Shared scaffolding for the remote config tests. A Fixture writes the given files into a
 * temporary folder, serves that folder over HTTP on a free port, optionally saves a snapshot into
 * a ConfigStore, and builds a ConfigRepository over a Backend pointed at that server. Construction
 * installs a Recorder as the global logger at verbose level, and close puts back the earlier
 * logger and level, so every Fixture must be closed, usually through use. eventually polls a
 * condition until a deadline, and privateField reads a private field by reflection.
 */
package app.prefetch

import app.logging.LogConfig
import app.logging.LogManager
import app.tasks.LogLevel
import app.tasks.Logger
import cache.ConfigStore
import java.io.Closeable
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import networking.Backend
import networking.BackendConfig
import networking.JsonSupport
import server.BackendServer

const val CONFIG = """{"topics":{"sdk_settings":{"default":{"fields":{"diagnostics":{"enabled":true}}}},"audiences":{"default":{"name":"aud-v1"}}}}"""
const val AUDIENCES = """["aud_a","aud_b"]"""

class Recorder : Logger {
    /**
     * A concurrent list, because logging may happen on the backend executor or the IO dispatcher
     * while the test thread counts lines.
     */
    val lines = CopyOnWriteArrayList<String>()
    override fun verbose(tag: String, msg: String) { lines += "V $msg" }
    override fun debug(tag: String, msg: String) { lines += "D $msg" }
    override fun info(tag: String, msg: String) { lines += "I $msg" }
    override fun warn(tag: String, msg: String) { lines += "W $msg" }
    override fun error(msg: String, throwable: Throwable?) { lines += "E $msg" }
    /**
     * Matching by prefix lets a test check the start of a message without its full text.
     */
    fun count(start: String) = lines.count { it.startsWith(start) }
}

/** The stand-in server on a folder of [files], a store holding [stored], and a repository over both. */
class Fixture(
    files: Map<String, String> = mapOf("remote_config.json" to CONFIG, "blobs/aud-v1" to AUDIENCES),
    stored: String? = null,
    storedTime: Long? = null,
    mainDown: Boolean = false,
    fallback: Boolean = true,
) : Closeable {
    /**
     * Captured before the Recorder is installed on the next line, so close can restore the earlier
     * logger and level.
     */
    private val previous = Pair(LogManager.getLogger(), LogConfig.level)
    val log = Recorder().also { LogManager.setLogger(it); LogConfig.level = LogLevel.VERBOSE }
    val dir = Files.createTempDirectory("rc")!!
    init {
        files.forEach { (name, text) -> Files.createDirectories(dir.resolve(name).parent); Files.writeString(dir.resolve(name), text) }
    }
    val server = BackendServer.start(dir, 0)!!
    val base = URL("http://127.0.0.1:${server.address.port}/")
    val store = ConfigStore(dir.resolve("store.json"))
    init {
        stored?.let { store.save(ConfigSnapshot(JsonSupport.json.decodeFromString(it), storedTime)) }
    }
    val executor = Executors.newSingleThreadExecutor()!!
    /**
     * With mainDown the main URL uses a port that a ServerSocket bound and released at once, so
     * nothing listens there; the fallback URL is the fallback/ path of the live server, and the
     * trailing lambda runs callbacks on the calling thread.
     */
    val backend = Backend(BackendConfig(if (mainDown) URL("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/") else base, if (fallback) listOf(URL(base, "fallback/")) else emptyList()), executor) { it.run() }
    val repo = repository()

    fun repository(enabled: Boolean = true) = ConfigRepository(backend, store, Dispatchers.IO, enabled, "remote_config").also { it.allowRetry = false }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
        LogManager.setLogger(previous.first)
        LogConfig.level = previous.second
    }
}

fun eventually(check: () -> Boolean) {
    // Five-second deadline: check throws IllegalStateException with "timed out" once it passes,
    // and the condition is polled every 10 ms until then.
    val end = System.nanoTime() + 5_000_000_000
    while (!check()) {
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(10)
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.privateField(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
