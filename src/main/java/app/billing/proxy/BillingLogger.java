/*
 * Routes every call through one untyped delegate, which each method casts to the type it needs, so
 * an instance works only for the methods that match the object it was built with. The four leveled
 * logging methods and error all end in log, which turns a level and message into a two-entry map
 * for the event tracker. The remaining methods are independent paths: reflective window-layout
 * listener registration, forwarding a billing dialog result and closing its activity, scheduling
 * initialization on an executor, choosing a usable security provider, and checking a signature's
 * prefix before verifying the rest. getInstallationId is static and touches no instance state; it
 * reports the failures it catches through the shared logger and returns null instead of throwing
 * them.
 */
package app.billing.proxy;

import app.text.LogFormat;

import app.offerings.LazyMessage;
import app.tasks.LogLevel;
import app.tasks.Logger;
import core.ResultCallback;

import app.products.ProductSource;
import app.logging.ErrorSourceMapping;
import app.logging.LogConfig;
import app.logging.LogManager;

import app.errors.ErrorMessage;

import app.activity.ActivityResult;
import app.activity.ActivityResultHandler;
import app.ads.AdvertisingIdInfo;
import app.ads.AdvertisingIdReader;
import app.billing.BillingInitializer;
import app.collections.MapUtils;
import app.crypto.ProviderFinder;
import app.events.EventTracker;
import app.executor.TaskExecutor;
import app.platform.PlatformInfo;
import app.runtime.WindowLayoutCallback;
import app.services.BillingServiceException;
import app.sink.LogSink;
import kotlin.Pair;
import app.window.WindowLayoutInfoHandler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.play_billing.w;

import app.signature.SignatureVerifier;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import billing.BillingTaskRunnable;

/**
 * Adapter whose behaviour depends on the wrapped delegate: a logger forwarding to an event
 * tracker, a window layout listener registrar, a billing activity result handler, a security
 * provider lookup and a signature verifier.
 */
public final class BillingLogger implements BillingInitializer, Logger, ActivityResultHandler, LogSink {
	/**
	 * The only state, set once by a constructor. Its runtime type decides which methods can
	 * succeed, since a mismatched cast throws ClassCastException on first use.
	 */
	public final Object delegate;

	public BillingLogger(Object delegate) {
		this.delegate = delegate;
	}

	/**
	 * The tag argument is ignored here and in info, verbose and debug; only the level and message
	 * reach log.
	 */
	@Override
	public void warn(String tag, String msg) {
		log(LogLevel.WARN, msg);
	}

	/**
	 * The throwable is folded into the text rather than passed on: for msg "Sync failed" and an
	 * IOException with message "closed", the logged text is "Sync failed. Throwable:
	 * java.io.IOException: closed". A null throwable leaves msg unchanged.
	 */
	@Override
	public void error(String msg, Throwable throwable) {
		if (throwable != null) {
			msg = msg + ". Throwable: " + throwable;
		}
		log(LogLevel.ERROR, msg);
	}

	@Override
	public void info(String tag, String msg) {
		log(LogLevel.INFO, msg);
	}

	@Override
	public void verbose(String tag, String msg) {
		log(LogLevel.VERBOSE, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		log(LogLevel.DEBUG, msg);
	}

	/**
	 * Loads the Consumer interface through the class loader held in delegate, so the delegate must
	 * be a ClassLoader; a loader that cannot see the class makes this throw
	 * ClassNotFoundException.
	 */
	public Class getConsumerClass() throws ClassNotFoundException {
		ClassLoader loader = (ClassLoader) delegate;
		Class<?> cls = loader.loadClass("java.util.function.Consumer");
		return cls;
	}

	/**
	 * Registers a dynamic proxy as a window layout listener on the given window object. It returns
	 * a handle carrying the matching remove method, the window and the same listener instance, so
	 * a later removal can target exactly that proxy.
	 */
	public WindowLayoutHandle registerWindowLayoutListener(Object window, WindowLayoutCallback callback, Activity activity, WindowLayoutInfoHandler infoProvider) {
		try {
			// The handler receives the proxy's calls and passes them on to callback and
			// infoProvider.
			WindowLayoutProxyHandler handler = new WindowLayoutProxyHandler(callback, infoProvider);
			ClassLoader loader = (ClassLoader) delegate;
			Class<?>[] ifaces = new Class[]{ getConsumerClass() };
			// The proxy implements Consumer as loaded by the delegate loader, so it matches the
			// parameter type used for the method lookups below.
			Object listener = Proxy.newProxyInstance(loader, ifaces, handler);
			Class<?> windowClass = window.getClass();
			Class<?> activityClass = Activity.class;
			Class<?> consumerClass = getConsumerClass();
			// Looked up by name on the window's runtime class with an (Activity, Consumer)
			// signature. A window without such a public method throws NoSuchMethodException, which
			// lands in the catch below.
			Method addMethod = windowClass.getMethod("addWindowLayoutInfoListener", activityClass, consumerClass);
			addMethod.invoke(window, activity, listener);
			Class<?> windowClass2 = window.getClass();
			Class<?> consumerClass2 = getConsumerClass();
			// Resolved here so the returned handle already holds the method it needs for removal.
			Method removeMethod = windowClass2.getMethod("removeWindowLayoutInfoListener", consumerClass2);
			return new WindowLayoutHandle(removeMethod, window, listener);
		} catch (Throwable throwable) {
			// Any failure, checked or not, including reflective and class-loading errors, is
			// rethrown as it is without wrapping. The throw keyword only ends the branch, since
			// rethrow never returns normally.
			throw rethrow(throwable);
		}
	}

	/**
	 * Handles the result of the external offer dialog for the billing activity held in delegate.
	 * It forwards the billing response to the activity's result receiver if there is one, logs
	 * outcomes that are not a success, and then finishes the activity.
	 */
	@Override
	public void handleActivityResult(Object result) {
		ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) delegate;
		ActivityResult activityResult = (ActivityResult) result;
		Intent intent = activityResult.data;
		int responseCode = w.e(intent, "ProxyBillingActivityV2").a;
		ResultReceiver receiver = activity.y;
		// With no receiver the response is delivered nowhere, but the logging and finish below
		// still run.
		if (receiver != null) {
			int resultCode = responseCode;
			// The receiver gets the billing response code, not the activity result code. It also
			// gets the intent's extras, or a null bundle when the dialog returned no intent.
			Bundle resultData = intent == null ? null : intent.getExtras();
			receiver.send(resultCode, resultData);
		}
		// The message is logged when either the activity result or
		// the response code reports anything but success.
		if (activityResult.resultCode != Activity.RESULT_OK || responseCode != 0) {
			String resultMessage = "External offer dialog finished with resultCode: " + activityResult.resultCode + " and billing's responseCode: " + responseCode;
			w.h("ProxyBillingActivityV2", resultMessage);
		}
		// Runs on every path, so the activity closes whether or not the result was delivered.
		activity.finish();
	}

	/**
	 * Hands the work to the executor in delegate instead of running it on the caller's thread; the
	 * task keeps a reference to this instance along with the application and callback.
	 */
	@Override
	public void initialize(Application application, ResultCallback callback) {
		TaskExecutor executor = (TaskExecutor) delegate;
		BillingTaskRunnable task = new BillingTaskRunnable(this, application, callback);
		TaskExecutor.execute(executor, task);
	}

	/**
	 * Builds a map with exactly two keys, logLevel and message, and passes it to the tracker held
	 * in delegate. For example, LogLevel.WARN with "low disk" becomes {logLevel=WARN, message=low
	 * disk}.
	 */
	public void log(LogLevel level, String message) {
		EventTracker tracker = (EventTracker) delegate;
		String name = level.name();
		Locale locale = Locale.ROOT;
		// Locale.ROOT keeps the upper-casing independent of the device's default locale.
		name = name.toUpperCase(locale);
		Pair[] entries = new Pair[2];
		entries[0] = new Pair("logLevel", name);
		entries[1] = new Pair("message", message);
		Map map = MapUtils.mapOf(entries);
		tracker.track(map);
	}

	/**
	 * Reads the advertising ID and returns it only when ad tracking is not limited and the ID
	 * passes the check below. Every other outcome, including each caught failure, yields null, in
	 * most cases after a log line.
	 */
	public static String getInstallationId(Application application) {
		try {
			AdvertisingIdInfo advertisingInfo = AdvertisingIdReader.getInfo(application);
			String id = advertisingInfo.id;
			boolean limitAdTracking = advertisingInfo.isLimitAdTrackingEnabled();
			// Limited tracking returns null before the ID is compared, and nothing is logged.
			if (limitAdTracking) {
				return null;
			}
			// An all-zero ID is logged and treated as missing.
			if ("00000000-0000-0000-0000-000000000000".equals(id)) {
				ProductSource source = ProductSource.WARNING;
				LazyMessage warning = new LazyMessage(source, 24);
				// The source's ordinal picks an entry in ErrorSourceMapping.CASES, and that number
				// picks the log level; values outside the listed cases, such as 0, log nothing.
				switch (ErrorSourceMapping.CASES[source.ordinal()]) {
					case 1:
					case 5:
					case 8:
					case 9: {
						LogLevel level = LogLevel.DEBUG;
						Logger logger = LogManager.getLogger();
						// Enums compare by declaration order, so the line is emitted only when the
						// configured level is declared no later than DEBUG. warning.get() is
						// called only inside this check, so the message text is never requested
						// when the line is filtered out.
						if (LogConfig.getLogLevel().compareTo(level) <= 0) {
							logger.debug("[Purchases] - " + level.name(), (String) warning.get());
						}
						break;
					}
					case 2:
					case 6:
					case 12:
					case 14:
						// The error branch has no level check, so it is written whatever level is
						// configured.
						LogManager.getLogger().error((String) warning.get(), null);
						break;
					case 3:
					case 10:
					case 11:
					case 13: {
						LogLevel level = LogLevel.WARN;
						Logger logger = LogManager.getLogger();
						if (LogConfig.getLogLevel().compareTo(level) <= 0) {
							logger.warn("[Purchases] - " + level.name(), (String) warning.get());
						}
						break;
					}
					case 4:
					case 7: {
						LogLevel level = LogLevel.INFO;
						Logger logger = LogManager.getLogger();
						if (LogConfig.getLogLevel().compareTo(level) <= 0) {
							logger.info("[Purchases] - " + level.name(), (String) warning.get());
						}
						break;
					}
					default:
						break;
				}
				// The warning is logged, not thrown, and the caller receives null.
				return null;
			}
			return id;
		} catch (BillingServiceException e) {
			// This catch block and the next three follow the same level dispatch as above. They
			// differ only in the ErrorMessage they build and the exception they attach to it.
			ProductSource source = ProductSource.GOOGLE_ERROR;
			ErrorMessage error = new ErrorMessage(15, source, e);
			switch (ErrorSourceMapping.CASES[source.ordinal()]) {
				case 1:
				case 5:
				case 8:
				case 9: {
					LogLevel level = LogLevel.DEBUG;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 2:
				case 6:
				case 12:
				case 14:
					// Error-level output ignores the configured log level.
					LogManager.getLogger().error((String) error.get(), null);
					break;
				case 3:
				case 10:
				case 11:
				case 13: {
					LogLevel level = LogLevel.WARN;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 4:
				case 7: {
					LogLevel level = LogLevel.INFO;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				// After this or any other catch block, control reaches the final return null, so
				// none of the five caught failures reaches the caller.
				default:
					break;
			}
		} catch (TimeoutException e) {
			ProductSource source = ProductSource.GOOGLE_ERROR;
			ErrorMessage error = new ErrorMessage(16, source, e);
			switch (ErrorSourceMapping.CASES[source.ordinal()]) {
				case 1:
				case 5:
				case 8:
				case 9: {
					LogLevel level = LogLevel.DEBUG;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 2:
				case 6:
				case 12:
				case 14:
					LogManager.getLogger().error((String) error.get(), null);
					break;
				case 3:
				case 10:
				case 11:
				case 13: {
					LogLevel level = LogLevel.WARN;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 4:
				case 7: {
					LogLevel level = LogLevel.INFO;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				default:
					break;
			}
		} catch (IOException e) {
			ProductSource source = ProductSource.GOOGLE_ERROR;
			ErrorMessage error = new ErrorMessage(17, source, e);
			switch (ErrorSourceMapping.CASES[source.ordinal()]) {
				case 1:
				case 5:
				case 8:
				case 9: {
					LogLevel level = LogLevel.DEBUG;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 2:
				case 6:
				case 12:
				case 14:
					LogManager.getLogger().error((String) error.get(), null);
					break;
				case 3:
				case 10:
				case 11:
				case 13: {
					LogLevel level = LogLevel.WARN;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 4:
				case 7: {
					LogLevel level = LogLevel.INFO;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				default:
					break;
			}
		} catch (NullPointerException e) {
			ProductSource source = ProductSource.GOOGLE_ERROR;
			ErrorMessage error = new ErrorMessage(18, source, e);
			switch (ErrorSourceMapping.CASES[source.ordinal()]) {
				case 1:
				case 5:
				case 8:
				case 9: {
					LogLevel level = LogLevel.DEBUG;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 2:
				case 6:
				case 12:
				case 14:
					LogManager.getLogger().error((String) error.get(), null);
					break;
				case 3:
				case 10:
				case 11:
				case 13: {
					LogLevel level = LogLevel.WARN;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 4:
				case 7: {
					LogLevel level = LogLevel.INFO;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				default:
					break;
			}
		} catch (NoSuchMethodError e) {
			// NoSuchMethodError is an Error and is caught alongside the exceptions; the message
			// object built here has no throwable attached.
			ProductSource source = ProductSource.GOOGLE_ERROR;
			LazyMessage error = new LazyMessage(source, 25);
			switch (ErrorSourceMapping.CASES[source.ordinal()]) {
				case 1:
				case 5:
				case 8:
				case 9: {
					LogLevel level = LogLevel.DEBUG;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.debug(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 2:
				case 6:
				case 12:
				case 14:
					LogManager.getLogger().error((String) error.get(), null);
					break;
				case 3:
				case 10:
				case 11:
				case 13: {
					LogLevel level = LogLevel.WARN;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.warn(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				case 4:
				case 7: {
					LogLevel level = LogLevel.INFO;
					Logger logger = LogManager.getLogger();
					if (LogConfig.getLogLevel().compareTo(level) <= 0) {
						logger.info(LogFormat.appendLevel(level, new StringBuilder("[Purchases] - ")), (String) error.get());
					}
					break;
				}
				default:
					break;
			}
		}
		// Reached only after one of the catch blocks has run; the success paths return earlier.
		return null;
	}

	/**
	 * Collects the installed providers among three names, in the array's order, and returns the
	 * result for the first one the delegate's ProviderFinder accepts.
	 */
	@Override
	public Object getSecurityProvider() throws GeneralSecurityException {
		Provider provider;
		Exception e;
		String[] names = new String[]{"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
		ArrayList providers = new ArrayList();
		for (String name : names) {
			// A name that is not installed gives null and is skipped, so the list may end up
			// empty.
			provider = Security.getProvider(name);
			if (provider == null) continue;
			providers.add(provider);
		}
		Iterator it = providers.iterator();
		e = null;
		while (true) {
			boolean hasNext = it.hasNext();
			if (!hasNext) break;
			Object provider2 = it.next();
			Provider provider3 = (Provider) provider2;
			try {
				// The first provider for which creation succeeds wins, and the later ones are
				// never tried.
				Object result = ((ProviderFinder) delegate).createSecurityProvider(provider3);
				return result;
			} catch (Exception exception) {
				// Only the first failure is kept as the cause; later ones are dropped.
				if (e == null) {
					e = exception;
				}
			}
		}
		// The cause is null when none of the names is installed. If only AndroidOpenSSL is
		// installed and creation with it throws, that exception becomes the cause here.
		throw new GeneralSecurityException("No good Provider found.", e);
	}

	/**
	 * Checks that the signature starts with the verifier's output prefix and strips it. If there
	 * is a message suffix, it appends it to the message, then hands both to the verifier. A prefix
	 * mismatch or a failed verification surfaces as GeneralSecurityException.
	 */
	public void verifySignature(byte[] signature, byte[] message) throws GeneralSecurityException {
		SignatureVerifier verifier = (SignatureVerifier) delegate;
		byte[] signatureRest = (byte[]) verifier.messageSuffix;
		byte[] sigPrefix = (byte[]) verifier.outputPrefix;
		// With neither prefix nor suffix configured there is nothing to strip or append, so both
		// arrays go to the verifier unchanged.
		if (sigPrefix.length == 0 && signatureRest.length == 0) {
			verifier.verify(signature, message);
			return;
		}
		int sdkVersion = PlatformInfo.sdkVersion;
		// A signature shorter than the prefix cannot contain it and is rejected below without its
		// bytes being read.
		boolean hasPrefix = signature.length >= sigPrefix.length;
		if (hasPrefix) {
			// The byte-by-byte comparison stops at the first difference.
			for (int i = 0; i < sigPrefix.length; i++) {
				if (signature[i] != sigPrefix[i]) {
					hasPrefix = false;
					break;
				}
			}
		}
		if (hasPrefix) {
			if (signatureRest.length != 0) {
				byte[][] parts = new byte[][]{message, signatureRest};
				int totalLength = 0;
				for (int index = 0; index < 2; index++) {
					byte[] part = parts[index];
					// Written as a subtraction so the check itself cannot overflow; a total past
					// Integer.MAX_VALUE is rejected before any array is allocated.
					if (totalLength > Integer.MAX_VALUE - part.length) {
						throw new GeneralSecurityException("exceeded size limit");
					}
					totalLength += part.length;
				}
				// Only the local reference is replaced, so the caller's message array is left
				// untouched. A 10-byte message and a 1-byte suffix give an 11-byte array, with the
				// message first.
				message = new byte[totalLength];
				int offset = 0;
				for (int index = 0; index < 2; index++) {
					byte[] part = parts[index];
					System.arraycopy(part, 0, message, offset, part.length);
					offset += part.length;
				}
			}
			// Drops the prefix bytes: with a 5-byte prefix and a 69-byte signature, bytes 5
			// through 68 (64 bytes) are verified.
			byte[] signatureValue = Arrays.copyOfRange(signature, sigPrefix.length, signature.length);
			verifier.verify(signatureValue, message);
			return;
		}
		throw new GeneralSecurityException("Invalid signature (output prefix mismatch)");
	}

	/**
	 * Wraps the key in a SignatureVerifier built with zero-length prefix and suffix arrays, so
	 * verifySignature on such an instance takes the direct path at its top.
	 */
	public BillingLogger(byte[] publicKey) {
		this.delegate = new SignatureVerifier(publicKey, new byte[0], new byte[0]);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the throwable leaves as its own type even when it is a
		// checked exception. The RuntimeException return type only lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}
}
