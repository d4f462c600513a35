/*
 * Function reference object that maps an app-in-background flag to a cache lifetime. True selects
 * CacheDurations.extendedDuration and false selects defaultDuration; both are read as milliseconds
 * and wrapped in a java.time.Duration.
 */
package app.prefetch;

import timing.CacheDurations;

public final class CacheDurationFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
  public static final CacheDurationFunction CACHE_DURATION =
      new CacheDurationFunction(1, CacheDurations.class, "cacheDuration", "cacheDuration(Z)J", 1);

  public CacheDurationFunction(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }

  @Override
  public final Object invoke(Object appInBackground) {
    // Throws ClassCastException if the argument is not a Boolean.
    boolean inBackground = ((Boolean) appInBackground).booleanValue();
    long millis = inBackground ? CacheDurations.extendedDuration : CacheDurations.defaultDuration;
    return java.time.Duration.ofMillis(millis);
  }
}
