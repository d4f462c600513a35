/*
 * Wraps the given map without copying it, so later changes to that map show up in lookups; an
 * unknown feature gives null.
 */
package playbilling;

import java.util.Map;

/** The feature checks already answered, by feature name. */
public final class ResultCache {
    private final Map<String, BillingResult> results;

    public ResultCache(Map<String, BillingResult> results) {
        this.results = results;
    }

    /** The cached answer for the feature, or null when it was never checked. */
    public BillingResult isFeatureSupported(String feature) {
        return results.get(feature);
    }
}
