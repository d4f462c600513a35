/*
 * Value object for a remote config source: a URL with an integer priority and weight, compared and
 * hashed by all three fields.
 */
package app.prefetch;

public final class RemoteConfigSource {
    public final int priority;
    public final String url;
    public final int weight;

    public RemoteConfigSource(String url, int priority, int weight) {
        this.url = url;
        this.priority = priority;
        this.weight = weight;
    }

    /**
     * Compares the URL with Intrinsics.areEqual, then priority, then weight. Any mismatch returns
     * false.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteConfigSource)) {
            return false;
        } else {
            RemoteConfigSource source = (RemoteConfigSource) other;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(this.url, source.url)) {
                return false;
            } else if (this.priority != source.priority) {
                return false;
            } else {
                return this.weight == source.weight;
            }
        }
    }

    /**
     * Combines the fields with multiplier 31. For example, a URL hash h with priority 1 and weight
     * 2 gives (h*31+1)*31+2, which is 961h+33.
     */
    @Override
    public final int hashCode() {
        return (this.url.hashCode() * 31 + Integer.hashCode(this.priority)) * 31 + Integer.hashCode(this.weight);
    }

    @Override
    public final String toString() {
        return "RemoteConfigSource(url=" + this.url + ", priority=" + this.priority + ", weight=" + this.weight + ")";
    }
}
