/*
 * A one-argument Kotlin function that serves as a ConfigRepository request's error callback. It
 * captures the request version when created. invoke acts only if the repository's requestVersion
 * still matches that version, so errors from superseded requests are dropped.
 */
package networking;

import app.prefetch.ConfigRepository;

import core.PurchasesError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RepositoryCallback extends Lambda implements Function1 {
    public final ConfigRepository repository;
    public final int version;
    public final int kind;

    /** The kind tells which request failed: 2 for the fallback remote config request. */
    public RepositoryCallback(ConfigRepository repository, int version, int kind) {
        // Arity 1 tells the Kotlin Lambda base class this function takes one argument.
        super(1);
        this.repository = repository;
        this.version = version;
        this.kind = kind;
    }

    /** Records the error as the repository's last one and finishes the request, if still current. */
    @Override
    public final Object invoke(Object error) {
        // Example: a callback made for version 4 arrives after requestVersion moved to 5, so it
        // returns without touching lastError.
        if (repository.requestVersion.get() == version) {
            repository.lastError = (PurchasesError) error;
            repository.finishRequest(version);
        }
        return Unit.INSTANCE;
    }
}
