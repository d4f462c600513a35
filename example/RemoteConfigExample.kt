// README's example: a host app's part on the plain JVM. It writes a folder of backend data, serves
// it with the stand-in server, wires the repository, the settings and the audiences, and refreshes.
import app.audiences.AudienceWarmer
import app.audiences.parseAudiences
import app.logging.LogConfig
import app.logging.LogManager
import app.prefetch.ConfigRepository
import app.prefetch.FetchState
import app.prefetch.blobFetchDecode
import app.settings.SettingsManager
import app.tasks.LogLevel
import app.tasks.Logger
import app.tasks.SettingsCallbacks
import cache.ConfigStore
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import networking.Backend
import networking.BackendConfig
import server.BackendServer

fun main() {
    // Completed from the logger when a verbose message reports the warm-up, so main can wait for
    // it; completing an already completed deferred does nothing, so repeated messages are
    // harmless.
    val warmed = CompletableDeferred<Unit>()
    LogManager.setLogger(object : Logger {
        override fun verbose(tag: String, msg: String) {
            println("$tag $msg")
            if (msg.startsWith("Warmed audiences")) warmed.complete(Unit)
        }

        override fun debug(tag: String, msg: String) = println("$tag $msg")
        override fun info(tag: String, msg: String) = println("$tag $msg")
        override fun warn(tag: String, msg: String) = println("$tag $msg")
        override fun error(msg: String, throwable: Throwable?) = println("ERROR $msg ${throwable ?: ""}")
    })
    // Set before anything runs, so verbose messages, the warm-up one included, pass the level
    // check.
    LogConfig.level = LogLevel.VERBOSE

    val folder = Files.createTempDirectory("backend")
    // The audiences entry names aud-v1, the blob written below; the settings entry carries
    // diagnostics enabled = true inline, which the listener should report.
    Files.writeString(folder.resolve("remote_config.json"), """{"topics":{"sdk_settings":{"default":{"fields":{"diagnostics":{"enabled":true}}}},"audiences":{"default":{"name":"aud-v1"}}}}""")
    Files.createDirectory(folder.resolve("blobs"))
    Files.writeString(folder.resolve("blobs/aud-v1"), """["aud_a","aud_b"]""")
    // Started on port 0; the real port is read back from server.address.
    val server = BackendServer.start(folder, 0)
    val base = URL("http://127.0.0.1:${server.address.port}/")
    val executor = Executors.newSingleThreadExecutor()
    val backend = Backend(BackendConfig(base, listOf(URL(base, "fallback/"))), executor, executor)

    val repository = ConfigRepository(backend, ConfigStore(folder.resolve("config.json")), Dispatchers.IO, true, "remote_config")
    val settings = SettingsManager(repository)
    val diagnostics = CompletableDeferred<Boolean?>()
    settings.listener = SettingsCallbacks { enabled -> diagnostics.complete(enabled) }
    // Both hooks are set before refresh, because applyResponse reads them only when a response is
    // new.
    repository.settingsScheduler = settings
    val warmer = AudienceWarmer(repository)
    repository.prefetchTarget = warmer

    runBlocking {
        // Returns once the request completes; the settings and warm-up work may end later, hence
        // the timed awaits below.
        repository.refresh()
        println("Settings: diagnostics enabled = ${withTimeout(10_000) { diagnostics.await() }}")
        withTimeout(10_000) { warmed.await() }
        println("Audiences: ${blobFetchDecode(repository, FetchState.Audiences, "default", ::parseAudiences)}")
    }
    // Runs only after runBlocking returns; a timeout above throws out of main first.
    server.stop(0)
    executor.shutdown()
}
