/*
 * Robolectric tests for BillingLogger, each building it from a different collaborator and checking
 * one path through it. They cover log calls turned into level/message maps, and a window-layout
 * listener added to and removed from a plain object. They cover forwarding or logging a billing
 * activity result, and gathering device metadata on an executor. They also cover reading the
 * advertising ID with its null cases, choosing a cipher provider, and verifying signatures that
 * carry a prefix and a suffix. Log assertions search Robolectric's captured log lines.
 */
package app.billing.proxy;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;

import app.activity.ActivityResult;
import app.crypto.ProviderFinder;
import app.events.EventTracker;
import app.executor.TaskExecutor;
import app.logging.DefaultLogger;
import app.logging.LogConfig;
import app.logging.LogManager;
import app.signature.SignatureVerifier;
import app.tasks.LogLevel;
import com.android.billingclient.api.ProxyBillingActivityV2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installs the default logger at INFO before each test, so the logs() checks below see its
        // output.
        LogManager.setLogger(new DefaultLogger());
        LogConfig.level = LogLevel.INFO;
    }

    /**
     * Joins every captured "tag: message" line. Because the whole capture is read, a contains()
     * check passes no matter how early the line was written.
     */
    static String logs() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) sb.append(item.tag).append(": ").append(item.msg).append('\n');
        return sb.toString();
    }

    /**
     * Erasure turns the cast into a no-op, so a checked exception such as IOException can be
     * thrown from a method that declares none.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    @Test
    public void eachLevelReachesTheTrackerAsAMap() {
        List<Map> events = new ArrayList<>();
        // The method reference makes each log call append its map straight to the list.
        BillingLogger logger = new BillingLogger((EventTracker) events::add);
        logger.verbose("t", "v");
        logger.debug("t", "d");
        logger.info("t", "i");
        logger.warn("t", "w");
        logger.error("e", new IllegalStateException("boom"));
        logger.error("plain", null);
        // A non-null Throwable adds ". Throwable: " plus its toString() to the message; a null one
        // leaves the message plain.
        assertEquals("[{logLevel=VERBOSE, message=v}, {logLevel=DEBUG, message=d}, {logLevel=INFO, message=i}, {logLevel=WARN, message=w}, "
                + "{logLevel=ERROR, message=e. Throwable: java.lang.IllegalStateException: boom}, {logLevel=ERROR, message=plain}]", events.toString());
    }

    /**
     * Exposes add and remove listener methods with the shapes registerWindowLayoutListener looks
     * for. It is public static so those methods can be reached from outside the test.
     */
    public static class Window {
        public final List<Consumer<Object>> listeners = new ArrayList<>();

        public void addWindowLayoutInfoListener(Activity activity, Consumer<Object> listener) {
            listeners.add(listener);
        }

        public void removeWindowLayoutInfoListener(Consumer<Object> listener) {
            listeners.remove(listener);
        }
    }

    @Test
    public void windowLayoutListenerTranslatesReportsAndIsRemovedAlone() throws Exception {
        Window window = new Window();
        // A foreign listener is added first, to show that removal leaves it in place.
        Consumer<Object> other = info -> {};
        window.listeners.add(other);
        List<Object> got = new ArrayList<>();
        BillingLogger logger = new BillingLogger(getClass().getClassLoader());
        WindowLayoutHandle handle = logger.registerWindowLayoutListener(window, got::add, null, raw -> "info:" + raw);
        // Calling every registered listener imitates a layout report; the raw value "fold" reaches
        // got as "info:fold" after the translator runs.
        for (Consumer<Object> listener : window.listeners) listener.accept("fold");
        assertEquals(List.of("info:fold"), got);
        handle.remove();
        assertEquals(List.of(other), window.listeners);
        // An object without the listener methods fails with NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> logger.registerWindowLayoutListener(new Object(), got::add, null, raw -> raw));
    }

    @Test
    public void activityResultReachesTheReceiverAndTheActivityFinishes() {
        List<String> got = new ArrayList<>();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                got.add(code + " " + data.getString("k"));
            }
        };
        // The intent carries the receiver under "result_receiver", so the result is forwarded
        // instead of logged.
        ProxyBillingActivityV2 activity = Robolectric.buildActivity(ProxyBillingActivityV2.class, new Intent().putExtra("result_receiver", receiver)).create().get();
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("k", "v");
        new BillingLogger(activity).handleActivityResult(new ActivityResult(Activity.RESULT_OK, data));
        // The receiver gets 0, the RESPONSE_CODE extra, not RESULT_OK (-1), along with the
        // intent's extras, so "k" reads "v".
        assertEquals(List.of("0 v"), got);
        assertTrue(activity.isFinishing());
        // The "External offer" log line must be absent while a receiver handles the result.
        assertFalse(logs().contains("External offer"));
        // Without a receiver the result is only logged. RESULT_CANCELED is 0, hence "resultCode:
        // 0". The activity still finishes.
        ProxyBillingActivityV2 bare = Robolectric.buildActivity(ProxyBillingActivityV2.class).create().get();
        new BillingLogger(bare).handleActivityResult(new ActivityResult(Activity.RESULT_CANCELED, data));
        assertTrue(bare.isFinishing());
        assertTrue(logs().contains("ProxyBillingActivityV2: External offer dialog finished with resultCode: 0 and billing's responseCode: 0"));
    }

    @Test
    public void initializeHandsTheMetadataMapToTheCallbackOnTheExecutor() {
        // Robolectric's secure settings stand in for the device's advertising ID.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "ad-1");
        List<Runnable> queued = new ArrayList<>();
        List<Object> got = new ArrayList<>();
        // TaskExecutor receives queued::add, so the metadata task is captured rather than run.
        new BillingLogger(new TaskExecutor(queued::add)).initialize(app, got::add);
        // Nothing reaches the callback before the queued task runs.
        assertTrue(got.isEmpty());
        queued.get(0).run();
        // The single map holds the advertising ID and both flags as true.
        assertEquals("[{advertising_id=ad-1, primary_flag=true, secondary_flag=true}]", got.toString());
    }

    @Test
    public void installationIdIsNullWhenLimitedZeroOrUnreadable() {
        ContentResolver resolver = app.getContentResolver();
        // With no advertising ID stored, the result is null and an error about the missing service
        // is logged.
        assertNull(BillingLogger.getInstallationId(app));
        assertTrue(logs().contains("[Purchases]: [google][error] Advertising ID unavailable, services missing: No advertising ID service on this device"));
        Settings.Secure.putString(resolver, "advertising_id", "ad-1");
        assertEquals("ad-1", BillingLogger.getInstallationId(app));
        // A limit_ad_tracking value of 1 gives null even though an ID is stored.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        assertNull(BillingLogger.getInstallationId(app));
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        // Tracking is allowed again, but an all-zero ID is still reported as null, with a warning.
        Settings.Secure.putString(resolver, "advertising_id", "00000000-0000-0000-0000-000000000000");
        assertNull(BillingLogger.getInstallationId(app));
        assertTrue(logs().contains("[Purchases] - WARN: [warning] Advertising ID is all zeros; treating it as unavailable."));
        // Each row pairs an exception thrown while reading the ID with the error text expected for
        // it. Only the NullPointerException message includes the exception's toString(); the
        // NoSuchMethodError gets fixed text.
        Object[][] failures = {
                {new TimeoutException("slow"), "Advertising ID read timed out: slow"},
                {new IOException("io"), "Advertising ID read failed: io"},
                {new NullPointerException("npe"), "Advertising ID service returned nothing: java.lang.NullPointerException: npe"},
                {new NoSuchMethodError("m"), "Advertising ID library is incompatible (missing method)."}};
        for (Object[] failure : failures) {
            // getContentResolver throws the row's exception, which makes the ID read fail in that
            // particular way.
            Application failing = new Application() {
                @Override
                public ContentResolver getContentResolver() {
                    throw BillingLoggerTest.<RuntimeException>sneaky((Throwable) failure[0]);
                }
            };
            assertNull(BillingLogger.getInstallationId(failing));
            assertTrue(logs().contains("[Purchases]: [google][error] " + failure[1]));
        }
    }

    /**
     * getSecurityProvider returns the Cipher built for the finder's transformation, using the
     * first installed provider that accepts it.
     */
    @Test
    public void securityProviderIsTheFirstInstalledOneTheFinderAccepts() throws Exception {
        Cipher cipher = (Cipher) new BillingLogger(new ProviderFinder("AES/GCM/NoPadding")).getSecurityProvider();
        assertEquals("Conscrypt", cipher.getProvider().getName());
        // An unknown algorithm gives GeneralSecurityException with NoSuchAlgorithmException as its
        // cause.
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class,
                () -> new BillingLogger(new ProviderFinder("None/GCM/NoPadding")).getSecurityProvider());
        assertEquals("No good Provider found.", e.getMessage());
        assertTrue(e.getCause() instanceof NoSuchAlgorithmException);
    }

    @Test
    public void signatureBehindThePrefixIsVerifiedOverMessageAndSuffix() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(keys.getPrivate());
        // The signed bytes are "msg" plus the verifier's "!" suffix, so verifySignature must
        // append the suffix before checking.
        signer.update("msg!".getBytes());
        byte[] sig = signer.sign();
        byte[] pub = keys.getPublic().getEncoded();
        // The verifier is built with the public key, the two-byte prefix {1, 2} and the suffix
        // "!".
        BillingLogger logger = new BillingLogger(new SignatureVerifier(pub, new byte[]{1, 2}, "!".getBytes()));
        // The buffer has two spare bytes so the prefix {1, 2} can go in front of the signature.
        byte[] prefixed = ByteBuffer.allocate(sig.length + 2).put(new byte[]{1, 2}).put(sig).array();
        logger.verifySignature(prefixed, "msg".getBytes());
        // A wrong second prefix byte and an input shorter than the prefix both fail the prefix
        // check, before the signature itself is checked.
        for (byte[] bad : new byte[][]{ByteBuffer.allocate(sig.length + 2).put(new byte[]{1, 3}).put(sig).array(), {1}}) {
            assertEquals("Invalid signature (output prefix mismatch)",
                    assertThrows(GeneralSecurityException.class, () -> logger.verifySignature(bad, "msg".getBytes())).getMessage());
        }
        // Built from the key alone, the logger uses no prefix or suffix. The raw signature
        // verifies over "msg!" but not over "msg".
        new BillingLogger(pub).verifySignature(sig, "msg!".getBytes());
        assertThrows(GeneralSecurityException.class, () -> new BillingLogger(pub).verifySignature(sig, "msg".getBytes()));
    }
}
