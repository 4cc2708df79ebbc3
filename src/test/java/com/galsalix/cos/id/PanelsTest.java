/*
 * Opens each panel the renderer can put over the game and checks what comes back: the text input
 * and chat panels added to the content view, the web page dialog and the avatar camera activity. A
 * panel's result is held and handed to the engine during the next frame, right after
 * renderFrame(). Tests therefore draw frames by hand and read the engine log. The surface is made
 * before the log is cleared, so its setup calls never appear.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.gamexx.AvatarGen.AvatarGenLibActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens the engine opens over the game. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    private GameAct act;
    private GameRenderer renderer;
    private ViewGroup content;

    @Before
    public void start() throws Exception {
        act = Phone.start().get();
        renderer = GameView.mInstance.mGR;
        Phone.surface(renderer);
        content = act.findViewById(android.R.id.content);
        Phone.clearEngineLog();
    }

    /** The panel last added over the game: a label, a text field, then a row of buttons. */
    private ViewGroup panel() {
        // Panels are added on top, so the last child of the content view is the newest one.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Clicks a button by its index in the button row, which is the panel's third child.
     */
    private void press(int button) {
        ((ViewGroup) panel().getChildAt(2)).getChildAt(button).performClick();
    }

    @Test
    public void inputPanelHandsTheTypedTextOnTheNextFrame() throws Exception {
        renderer.addTextField("nama", 20, 0, 0, 200, 40);
        Phone.idle();
        assertEquals(View.VISIBLE, panel().getVisibility());
        ((EditText) panel().getChildAt(1)).setText("batal");
        press(0); // Cancel
        assertEquals(View.GONE, panel().getVisibility());
        // Cancel hides the panel, and the next frame logs only renderFrame(), so the typed text
        // never reaches the engine.
        renderer.onDrawFrame(Phone.GL);

        renderer.addTextField("nama", 20, 0, 0, 200, 40);
        Phone.idle();
        ((EditText) panel().getChildAt(1)).setText("Budi");
        press(1); // OK
        assertEquals(View.GONE, panel().getVisibility());
        renderer.onDrawFrame(Phone.GL);
        renderer.onDrawFrame(Phone.GL);
        // Of the three frames, the one after Cancel only renders, the one after OK renders and
        // then hands over the text, and the last only renders again.
        assertEquals(Arrays.asList("renderFrame()", "renderFrame()", "setEditResult(Budi)", "renderFrame()"),
                Phone.engineLog());
    }

    @Test
    public void chatPanelSendsTheMessageWithEmoticonsOrTheEditResult() throws Exception {
        renderer.openChatUI("Obrolan", "");
        Phone.idle();
        EditText text = (EditText) panel().getChildAt(1);
        // The emoticon grid sits in the panel's fourth child, two containers down, with its rows
        // as TableRows.
        TableLayout emoticons = (TableLayout) ((ViewGroup) ((ViewGroup) panel().getChildAt(3)).getChildAt(0)).getChildAt(0);
        TableRow second = (TableRow) emoticons.getChildAt(1);
        assertEquals(14, ((TableRow) emoticons.getChildAt(0)).getChildCount() + second.getChildCount());
        text.setText("halo");
        // The second button clears the field.
        press(1); // hapus
        assertEquals("", text.getText().toString());
        text.setText("hai ");
        // This emoticon appends [GIF10] to the text, as the sent message shows.
        second.getChildAt(2).performClick();
        press(2); // OK
        // Sending closes the chat.
        assertFalse(GameAct.isShowChat);

        renderer.openChatUI("Obrolan", "");
        Phone.idle();
        // The reopened panel reuses the same EditText. Text set through the earlier reference is
        // what Cancel discards here and what OK sends below.
        text.setText("tidak terkirim");
        press(0); // Cancel
        assertEquals(View.GONE, panel().getVisibility());

        renderer.openChatUI("Pesan", "leaveMessage");
        Phone.idle();
        text.setText("sampai jumpa");
        press(2);
        // In the leaveMessage mode the text comes back as an edit result instead of a chat
        // message, and the cancelled text appears nowhere.
        assertEquals(Arrays.asList("sendChatMsg(hai [GIF10])", "setEditResult(sampai jumpa)"), Phone.engineLog());
    }

    @Test
    public void webPageOpensInTheBrowserDialogAndKeepsItsLinks() {
        renderer.openWebView("http://localhost/x");
        Phone.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebBrowser && dialog.isShowing());
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The page is loaded with an r query parameter appended to the given URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/x?r="));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client instanceof CosWebViewClient);
        // Returning true after loading the link in the same WebView keeps navigation inside the
        // dialog.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/y"));
        assertEquals("http://localhost/y", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cameraHeadReachesTheEngineOnceAfterAPicture() throws Exception {
        renderer.openCamera();
        Phone.idle();
        Intent avatar = shadowOf(act).getNextStartedActivity();
        // openCamera starts AvatarGenLibActivity, which in turn asks for an image capture.
        assertEquals(AvatarGenLibActivity.class.getName(), avatar.getComponent().getClassName());

        takePicture(avatar, Activity.RESULT_CANCELED);
        // The sleep waits in real time, because Phone.idle advances only the main looper's clock.
        Thread.sleep(2300);
        Phone.idle();
        // A cancelled picture leaves the head unchanged.
        assertFalse(GameRenderer.changeUserHead);

        takePicture(avatar, Activity.RESULT_OK);
        Thread.sleep(2300);
        Phone.idle();
        renderer.onDrawFrame(Phone.GL);
        renderer.onDrawFrame(Phone.GL);
        // After a picture, setUserHead() comes once, in the first frame after the render.
        assertEquals(Arrays.asList("renderFrame()", "setUserHead()", "renderFrame()"), Phone.engineLog());
    }

    private static void takePicture(Intent avatar, int resultCode) {
        // The avatar activity is built from the intent openCamera sent, and the capture result is
        // fed back to it. It must finish after either result.
        Activity camera = Robolectric.buildActivity(AvatarGenLibActivity.class, avatar).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        assertTrue(camera.isFinishing());
    }
}
