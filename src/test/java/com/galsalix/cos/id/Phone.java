/*
 * Helpers that prepare Robolectric the way a real device is set up and make the GL thread's calls
 * by hand. start gives the device a SIM, an account and a GPS fix, grants every permission the
 * manifest requests and brings GameAct to resumed. surface makes the GL thread's first two calls,
 * while idle and await let main-thread and other-thread work finish. Engine calls are logged one
 * per line to the file named by the GAMEAPP_LOG environment variable, which clearEngineLog empties
 * and engineLog reads back.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Robolectric, the host, set up as a phone has it; and the GL thread's part, played by hand. */
final class Phone {
    static final String ACCOUNT = "player@gmail.com";

    /** What the GPU was asked, as name[arguments]. */
    static final List<String> glCalls = new ArrayList<>();

    /** A GL10 stand-in: there is no GPU here. It answers glGetString and keeps each call. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> {
                // Each call is kept as its name followed by Arrays.toString of its arguments, for
                // example glBindTexture[3553, 7]. A call without arguments is kept with null.
                glCalls.add(method.getName() + Arrays.toString(args));
                // glGetString answers with one extension name, and every other call returns null.
                return method.getName().equals("glGetString") ? "GL_OES_draw_texture" : null;
            });

    /** Grants the manifest's permissions, gives the device its SIM, account and location, starts GameAct to resumed. */
    static ActivityController<GameAct> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, so no permission check fails during
        // the start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("510101234567890");
        shadowOf(tm).setSimCountryIso("id");
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2146);
        fix.setLongitude(106.8451);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The landscape qualifier applies to the activity built next.
        RuntimeEnvironment.setQualifiers("+land");
        // setup takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(GameAct.class).setup();
    }

    /** The GL thread's first calls: the surface is created, then sized as the view. */
    static void surface(GameRenderer renderer) {
        renderer.onSurfaceCreated(GL, null);
        // The view's laid-out size becomes the surface size, as the GL thread would pass it.
        renderer.onSurfaceChanged(GL, GameView.mInstance.getWidth(), GameView.mInstance.getHeight());
    }

    /** Runs what is posted to the main thread within the next second, delayed messages too. */
    static void idle() {
        // Runs the messages due within one second of the looper's clock, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits, up to five seconds, for what another thread does. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 250 tries 20 ms apart give the five-second limit. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void clearEngineLog() throws IOException {
        // Opening the file for writing truncates it, and closing it at once leaves it empty.
        new FileOutputStream(System.getenv("GAMEAPP_LOG")).close();
    }

    /** The lines the engine stand-in wrote since the log was cleared. */
    static List<String> engineLog() throws IOException {
        return Files.readAllLines(Paths.get(System.getenv("GAMEAPP_LOG")));
    }
}
