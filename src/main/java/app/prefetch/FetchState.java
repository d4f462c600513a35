/*
 * Names each config topic the SDK reads and maps it to its key in ConfigResponse.topics.
 */
package app.prefetch;

/** A remote config topic that the SDK reads. */
public enum FetchState {
    SdkSettings("sdk_settings"),
    Audiences("audiences");

    private final String topicName;

    FetchState(String topicName) {
        this.topicName = topicName;
    }

    public String topicName() {
        return topicName;
    }
}
