package app.prefetch;

import timing.CacheDurations;

public final class CacheDurationFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
  public static final CacheDurationFunction CACHE_DURATION =
      new CacheDurationFunction(1, CacheDurations.class, "cacheDuration", "cacheDuration(Z)J", 1);

  public CacheDurationFunction(int i, Class cls, String str, String str2, int i2) {
    super(i, cls, str, str2, i2);
  }

  @Override
  public final Object invoke(Object obj) {
    boolean booleanValue = ((Boolean) obj).booleanValue();
    // true selects extendedDuration, false defaultDuration; a null argument throws when unboxed.
    long j = booleanValue ? CacheDurations.extendedDuration : CacheDurations.defaultDuration;
    return java.time.Duration.ofMillis(j);
  }
}
