/*
 * Drives GameRenderer as the GL thread and input would, and reads back what reached the engine. It
 * covers the setup calls when the surface appears, the pending head and text results handed over
 * by frames, and touches with pointer ids and masked actions. It also covers text drawn into a
 * given texture, image files decoded to pixels, and where an asset starts inside the APK. Engine
 * calls are read from the log Phone keeps, and GPU calls from Phone.glCalls.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine on the GL surface, touches, text, images and asset offsets. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private GameAct act;
    private GameRenderer renderer;

    @Before
    public void start() throws Exception {
        act = Phone.start().get();
        renderer = GameView.mInstance.mGR;
        // Clearing after start keeps the launch's own calls out of the log.
        Phone.clearEngineLog();
    }

    @Test
    public void surfaceSetsTheEngineUpOnceAndFramesDeliverPendingInput() throws Exception {
        Phone.surface(renderer);
        // Creating the surface first releases any earlier game. It then gives the engine the APK,
        // files, cache and external storage paths and the language, and starts the game. The size
        // change then sends the view's 470 by 320.
        assertEquals(Arrays.asList("releaseGame()", "setApkFile(" + act.getApplicationInfo().sourceDir + ")",
                "setFilesDir(" + act.getFilesDir() + ")", "setCacheDir(" + act.getCacheDir() + ")",
                "setSDCardDir(" + Environment.getExternalStorageDirectory() + ")", "setLanguage(0)",
                "initGame()", "resizeWindow(470,320)"), Phone.engineLog());
        assertSame(renderer, GameRenderer.instance);

        Phone.clearEngineLog();
        // A second surface creation adds nothing to the log, so the setup runs only the first
        // time.
        renderer.onSurfaceCreated(Phone.GL, null);
        GameRenderer.changeUserHead = true;
        GameRenderer.inputText = "halo";
        GameRenderer.isInputText = true;
        long start = System.nanoTime();
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(Phone.GL);
        }
        // Three frames must take at least 60 ms, a loose lower bound for frames capped at 30 a
        // second.
        assertTrue("at most 30 frames a second", System.nanoTime() - start >= 60_000_000L);
        // The pending head change and text are handed over together in the first frame, after its
        // render. The two later frames only render, so each result is delivered once.
        assertEquals(Arrays.asList("renderFrame()", "setUserHead()", "setEditResult(halo)", "renderFrame()",
                "renderFrame()"), Phone.engineLog());
    }

    @Test
    public void touchesReachTheEngineWithTheirPointers() throws Exception {
        GameView view = GameView.mInstance;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
        // The second pointer's index sits in the action's pointer bits. GameView masks them off,
        // so the log shows 5 for ACTION_POINTER_DOWN and 6 for ACTION_POINTER_UP, beside 0 for
        // down and 1 for up.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                0, 10, 20, 1, 30, 40));
        // A move sends both fingers at once, in pointer order.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21, 1, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 11, 21, 1, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 31, 41));
        assertEquals(Arrays.asList("onTouchDown(0,10.0,20.0,0)", "onTouchDown(1,30.0,40.0,5)",
                "onTouchMove(2,[11.0,31.0],[21.0,41.0],[0,1])", "onTouchUp(0,11.0,21.0,6)",
                "onTouchUp(1,31.0,41.0,1)"), Phone.engineLog());
    }

    /** A touch event; pointers are given as id, x, y. */
    private static MotionEvent touch(int action, float... pointers) {
        // Every three floats make one pointer, so six values give two pointers.
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void textBecomesTheGivenTexture() {
        Phone.surface(renderer);
        Phone.glCalls.clear();
        assertTrue(renderer.genTextQuad(7, "Halo\nDunia", 16f));
        // The only GL10 call seen is the bind of texture 7, the id passed in.
        assertEquals(Collections.singletonList("glBindTexture[3553, 7]"), Phone.glCalls);
        assertTrue("no text", renderer.genTextQuad(8, "", 16f));
        // Empty text and a lone line break still return true.
        assertTrue("no lines", renderer.genTextQuad(9, "\n", 16f));
    }

    @Test
    public void imageFileGoesToTheEngineAsPixels() throws Exception {
        // A missing file returns false before anything reaches the engine.
        assertFalse(renderer.nativeLoadImage(new File(act.getCacheDir(), "none.png").getPath()));
        assertTrue(Phone.engineLog().isEmpty());

        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File png = new File(act.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(renderer.nativeLoadImage(png.getPath()));
        // A 2 by 3 bitmap sends its width, its height and six pixels. Each pixel is Color.RED as a
        // signed ARGB int, -65536.
        assertEquals(Collections.singletonList("onNativeImageLoaded(2,3,[-65536,-65536,-65536,-65536,-65536,-65536])"),
                Phone.engineLog());
    }

    @Test
    public void assetOffsetPointsIntoTheApk() throws Exception {
        // The offset is checked by comparing the 64 bytes at that position in the APK with the
        // asset's first 64 bytes read through AssetManager.
        long offset = renderer.getAssetFileOffset("simhei.ttf");
        byte[] inApk = new byte[64];
        byte[] asset = new byte[64];
        try (RandomAccessFile apk = new RandomAccessFile(act.getApplicationInfo().sourceDir, "r");
                InputStream in = act.getAssets().open("simhei.ttf")) {
            apk.seek(offset);
            apk.readFully(inApk);
            assertEquals(64, in.read(asset));
        }
        assertTrue(Arrays.equals(asset, inApk));
        // An asset that does not exist gives -1.
        assertEquals(-1, renderer.getAssetFileOffset("none.ttf"));
    }
}
