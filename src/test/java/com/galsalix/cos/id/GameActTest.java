/*
 * Starts GameAct on the device Phone prepares and checks what it does. It shows the GameView full
 * screen, copies the font asset to external storage and holds a wake lock. It answers the
 * renderer's questions about the device, SIM, account and location, and passes lifecycle steps to
 * the engine. It also opens the browser, location settings and quit dialogs. Engine calls are read
 * from the log file Phone clears, so the checks that read it clear it just before the step they
 * check.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.kingsoftplay.kotacahaya.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** GameAct's start, its dialogs and what it tells the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameActTest {
    private ActivityController<GameAct> controller;
    private GameAct act;
    private GameRenderer renderer;

    @Before
    public void start() throws Exception {
        Phone.clearEngineLog();
        controller = Phone.start();
        act = controller.get();
        renderer = GameView.mInstance.mGR;
    }

    @Test
    public void startShowsTheGameFullScreenWithTheFontCopied() throws Exception {
        // The log was cleared before Phone.start, so the launch itself reaches the engine only as
        // onResume().
        assertEquals("resumed", Collections.singletonList("onResume()"), Phone.engineLog());
        ViewGroup content = act.findViewById(android.R.id.content);
        assertSame(GameView.mInstance, content.getChildAt(0));
        assertSame(act, GameView.mGameAct);
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        File font = new File(Environment.getExternalStorageDirectory(), "gamexx_cos_id/res_data/simhei.ttf");
        // The copy is checked by size only: its length must equal the asset's length inside the
        // APK.
        assertEquals(act.getAssets().openFd("simhei.ttf").getLength(), font.length());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void engineGetsTheDeviceChannelAndAccountFacts() throws Exception {
        assertEquals("googleplay", renderer.getChannel());
        assertEquals("indonesia", renderer.getSubChannel());
        // These are the device id, subscriber id and SIM country that Phone.start gave the
        // TelephonyManager.
        assertEquals("356938035643809", renderer.getIMEI());
        assertEquals("510101234567890", renderer.getIMSI());
        assertEquals("id", renderer.getCountryIso());
        // This is the same 470 by 320 that EngineTest sees in resizeWindow.
        assertEquals("470x320", renderer.getScreen());
        assertEquals("160", renderer.getDensity());
        assertTrue(renderer.getUa().startsWith("android;VERSION/"));
        // Only the part of Phone.ACCOUNT before the at sign is returned. With no accounts left,
        // the answer is an empty string.
        assertEquals("player", renderer.getGoogleAccount());
        shadowOf(AccountManager.get(act)).removeAllAccounts();
        assertEquals("", renderer.getGoogleAccount());
        // Every server in the comma-separated list must use https.
        for (String url : renderer.getServerUrls().split(",")) {
            assertTrue(url, url.startsWith("https://"));
        }
        GameAct.kaolaopenid = new String(new char[0]);
        assertTrue("no open id", act.onExist());

        // the UUID is kept in its file and read back on the next start
        File uuid = new File(Environment.getExternalStorageDirectory(), ".gamexx/data/uuid.dat");
        try (DataInputStream in = new DataInputStream(new FileInputStream(uuid))) {
            assertEquals(renderer.getUUID(), in.readUTF());
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(uuid))) {
            out.writeUTF("kept-uuid");
        }
        Phone.start();
        assertEquals("kept-uuid", GameView.mInstance.mGR.getUUID());
    }

    @Test
    public void lifecycleReachesTheEngineAndStopsAndRestartsLocationUpdates() throws Exception {
        LocationManager lm = act.getSystemService(LocationManager.class);
        Phone.clearEngineLog();
        controller.pause();
        // Pausing removes every location listener and lets the wake lock go. Resuming registers
        // again and takes the lock back.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertFalse("screen lock let go", ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop();
        // The engine hears each step once, in the order the activity went through them.
        assertEquals(Arrays.asList("onPause()", "onResume()", "onPause()", "onStop()"), Phone.engineLog());
    }

    @Test
    public void locationFollowsTheFixesAndTheProvider() {
        // The start's fix of -6.2146, 106.8451 is reported with two decimals, after a flag that
        // the provider is on.
        assertEquals("true,-6.21,106.85", renderer.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.2999);
        fix.setLongitude(103.7871);
        LocationManager lm = act.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(fix);
        Phone.idle();
        // 1.2999 rounds to 1.30 and 103.7871 rounds to 103.79.
        assertEquals("true,1.30,103.79", renderer.getLocation());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Phone.idle();
        // With the GPS provider off, the flag turns false and both coordinates read zero.
        assertEquals("false,0.00,0.00", renderer.getLocation());

        renderer.openLocationSetting();
        Phone.idle();
        // The settings screen is started for a result, so it is looked up among the activities
        // started that way.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void vibratesOnlyWhereTheDeviceCan() {
        Vibrator vibrator = act.getSystemService(Vibrator.class);
        assertTrue(renderer.checkVibrator());
        renderer.vibrate(150);
        assertTrue(shadowOf(vibrator).isVibrating());
        // vibrate takes milliseconds and passes them on unchanged.
        assertEquals(150, shadowOf(vibrator).getMilliseconds());
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(renderer.checkVibrator());
    }

    @Test
    public void clientUpdateOpensABrowserAndEndsTheGame() {
        // this phone has another browser, not the stock one
        ComponentName other = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(other, web);
        // With checkActivities(true), starting an intent that no activity answers throws. The
        // update must therefore send a VIEW intent that the added browser's http filter accepts.
        shadowOf(act.getApplication()).checkActivities(true);
        renderer.updateClient("http://localhost/cos.apk");
        Phone.idle();
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/cos.apk", browser.getDataString());
        // Updating the client also finishes the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void backKeyReachesTheEngineAndAsksToQuit() throws Exception {
        Phone.clearEngineLog();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Only the press reaches the engine, as keycode 4, KEYCODE_BACK; the release is not passed
        // on.
        assertEquals(Collections.singletonList("onKeyDown(4)"), Phone.engineLog());
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals(act.getString(R.string.ui_quit_conment), shadowOf(quit).getMessage().toString());
        // The negative button closes the quit dialog.
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertFalse(quit.isShowing());
    }

    @Test
    public void gameExitShowsTheQuitDialogFromItsOwnThreadAndCancelClosesIt() throws Exception {
        renderer.gameExit();
        // gameExit shows its dialog from another thread, so the test polls for it instead of
        // idling the main looper. This dialog uses its own layout, with content and cancel views,
        // unlike the back key's AlertDialog.
        Phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        assertEquals(act.getString(R.string.ui_quit_conment), content.getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        Phone.await(() -> !dialog.isShowing());
    }
}
