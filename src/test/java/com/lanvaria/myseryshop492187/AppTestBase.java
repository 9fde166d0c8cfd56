package com.lanvaria.myseryshop492187;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendServer;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanvaria.myseryshop492187.managers.FirebaseDatabaseManager;
import com.lanvaria.myseryshop492187.utils.FormManagerSingleTone;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** Starts the backend stand-in at the app's `host` setting for each test and waits on the app's threads. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Each test starts as a new process would: the app's own singletons begin empty.
        for (Class<?> type : new Class<?>[]{Rocketpin.class, FirebaseDatabaseManager.class, FormManagerSingleTone.class,
                LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Each test has a new files directory, while FileProvider keeps the paths it first saw.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        startHost();
        backend = BackendServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.host)).getPort());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The host's part: Android starts the manifest's providers before the app runs. */
    static void startHost() throws Exception {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanvaria.myseryshop492187.firebaseinitprovider");
        }
        if (!FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(FacebookInitProvider.class, "com.lanvaria.myseryshop492187.FacebookInitProvider");
        }
        retrofitOnMainThread();
    }

    /**
     * The host's part: on a device Retrofit hands its callbacks to the main thread, which it does only when it
     * sees Android's VM, so it is shown one while it sets up (or, if set up already, given the main thread).
     */
    private static void retrofitOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class<?> platform;
        try {
            platform = Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Field executor = platform.getDeclaredField("callbackExecutor");
        executor.setAccessible(true);
        if (executor.get(null) == null) {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Handler main = new Handler(Looper.getMainLooper());
            unsafe.putObject(unsafe.staticFieldBase(executor), unsafe.staticFieldOffset(executor), (Executor) main::post);
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP calls run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Waits for the app's HTTP calls in flight (OkHttp names its thread after the URL while it runs one and hands
     * the answer to the main thread), then runs what they handed on.
     */
    protected static void settle() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
