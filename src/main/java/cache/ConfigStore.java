/*
 * Persists the remote config snapshot as one JSON file through JsonSupport.json. load returns null
 * for a missing or unreadable file and logs a warning in the second case, so a bad file falls back
 * to no config. save replaces the file in one move and clear deletes it. Both turn I/O failures
 * into UncheckedIOException.
 */
package cache;

import app.logging.LogConfig;
import app.logging.LogOutput;
import app.prefetch.ConfigSnapshot;
import app.tasks.LogLevel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import networking.JsonSupport;

/** The stored remote config: one JSON file, written whole. */
public final class ConfigStore {
    private final Path file;

    public ConfigStore(Path file) {
        this.file = file;
    }

    /** The stored snapshot; null when there is none or it cannot be read. */
    public ConfigSnapshot load() {
        // A missing file returns null without a warning.
        if (!Files.exists(file)) {
            return null;
        }
        try {
            // kotlinx.serialization reports bad JSON with SerializationException, a subclass of
            // IllegalArgumentException, so the catch covers it.
            return JsonSupport.json.decodeFromString(ConfigSnapshot.Companion.serializer(), Files.readString(file));
        } catch (IOException | IllegalArgumentException e) {
            // Logs only when the configured level is VERBOSE through WARN.
            if (LogConfig.level.compareTo(LogLevel.WARN) <= 0) {
                LogOutput.handler.warn("[Purchases] - WARN", "Ignoring the stored remote config: it could not be read. " + e);
            }
            return null;
        }
    }

    /** Writes a temporary file, then moves it over the stored one. */
    public void save(ConfigSnapshot snapshot) {
        try {
            // The temp file sits beside the target, for example "config.json.tmp", so the move
            // stays within one directory as ATOMIC_MOVE needs.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, JsonSupport.json.encodeToString(ConfigSnapshot.Companion.serializer(), snapshot), StandardCharsets.UTF_8);
            // Readers see either the old file or the new one, never a half-written one. A file
            // system without atomic moves throws AtomicMoveNotSupportedException, which is an
            // IOException.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void clear() {
        try {
            // No error is raised when the file is already gone.
            Files.deleteIfExists(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
