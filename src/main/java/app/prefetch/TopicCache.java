/*
 * Holds the committed ConfigResponse and the downloaded blob bytes by name, with every member
 * except validate under the instance lock. validate checks only its argument and stores nothing,
 * and commit does not call it. read builds one topic's view with pending flags. pendingNames lists
 * what the prefetcher still needs, putBlob fills it in, and contentOf hands out bytes. clear drops
 * both the config and all blobs.
 */
package app.prefetch;

import http.DecodingException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlinx.serialization.json.JsonObject;

/** The committed config in memory, with the blobs downloaded for it by name. */
public final class TopicCache {
    /**
     * matches() needs the whole name to fit, so "a.json" passes while "a/b", "a b" or an empty
     * name fail.
     */
    private static final Pattern BLOB_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private ConfigResponse committed;
    /**
     * commit leaves this map alone, so a blob whose name survives into a new config is not
     * downloaded again.
     */
    private final Map<String, byte[]> blobs = new HashMap<>();

    /** The topic's committed entries, null when the topic is absent; a named blob not downloaded yet is pending. */
    public synchronized CommittedSnapshot read(FetchState topic) {
        // Nothing committed (or cleared) and a missing topic both give null; a present topic with
        // no entries gives an empty snapshot instead.
        Map<String, BlobRef> entries = committed == null ? null : committed.getTopics().get(topic.topicName());
        if (entries == null) {
            return null;
        }
        // Keeps the committed entry order in the snapshot.
        Map<String, BlobRef> refs = new LinkedHashMap<>();
        for (Map.Entry<String, BlobRef> entry : entries.entrySet()) {
            BlobRef ref = entry.getValue();
            // Each entry is copied so that pending reflects the blob map at this moment: a name
            // not yet put is pending, and an inline entry (null name) never is.
            refs.put(entry.getKey(), new BlobRef(ref.getName(), ref.getFields(), ref.getName() != null && !blobs.containsKey(ref.getName())));
        }
        return new CommittedSnapshot(refs);
    }

    /** Throws DecodingException for a blob name that is not a plain file name. */
    public void validate(ConfigResponse response) {
        // Runs without the lock and reads only the given response; the first bad name stops the
        // check.
        for (Map<String, BlobRef> entries : response.getTopics().values()) {
            for (BlobRef ref : entries.values()) {
                if (ref.getName() != null && !BLOB_NAME.matcher(ref.getName()).matches()) {
                    throw new DecodingException("Invalid blob name: " + ref.getName());
                }
            }
        }
    }

    /**
     * Replaces the config without validating it or touching the downloaded blobs.
     */
    public synchronized void commit(ConfigResponse response) {
        committed = response;
    }

    public synchronized void clear() {
        committed = null;
        blobs.clear();
    }

    public synchronized void putBlob(String name, byte[] content) {
        blobs.put(name, content);
    }

    /** The names of the committed blobs not downloaded yet. */
    public synchronized List<String> pendingNames() {
        // The set lists a name shared by several entries only once, in topic and then entry order.
        Set<String> names = new LinkedHashSet<>();
        if (committed != null) {
            for (Map<String, BlobRef> entries : committed.getTopics().values()) {
                for (BlobRef ref : entries.values()) {
                    if (ref.getName() != null && !blobs.containsKey(ref.getName())) {
                        names.add(ref.getName());
                    }
                }
            }
        }
        // Returns a copy, so the caller can iterate after the lock is released.
        return new ArrayList<>(names);
    }

    /** A named blob's downloaded bytes (null while absent), else the inline fields as JSON. */
    public synchronized byte[] contentOf(BlobRef ref) {
        if (ref == null) {
            return null;
        }
        if (ref.getName() != null) {
            // Null while the named blob is not downloaded; inline fields are ignored for a named
            // entry.
            return blobs.get(ref.getName());
        }
        // Inline fields are encoded as a JSON object in UTF-8; an entry with no fields gives "{}".
        return new JsonObject(ref.getFields()).toString().getBytes(StandardCharsets.UTF_8);
    }
}
