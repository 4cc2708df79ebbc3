/*
 * Checks the purchase flow GameAct runs for the renderer's pay calls. An unpaid purchase ends in
 * an error alert, a paid one is consumed, and items still owned are consumed both before a
 * purchase and on a resend. act.mHelper is told in advance whether the next purchase is paid, and
 * owned items are read back through its inventory query. Each step is followed by Phone.idle, so
 * the posted billing callbacks run before anything is checked.
 */
package com.galsalix.cos.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.galsalix.cos.id.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Google Play purchase flow, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private GameAct act;
    private GameRenderer renderer;

    @Before
    public void start() throws Exception {
        // This is set true before each start, since the static keeps whatever an earlier test left
        // in it.
        GameAct.bIsQueryCompleted = true; // a static of the app: not reset between tests by the host
        act = Phone.start().get();
        renderer = GameView.mInstance.mGR;
        Phone.idle(); // billing set up
    }

    private void pay() {
        renderer.payForEnGg("gem100", "order-1", "http://localhost/gg", 15000, "gg");
        Phone.idle();
    }

    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        // The callback fills the list only when Phone.idle runs it, so the list is read after the
        // idle.
        act.mHelper.queryInventoryAsync((result, inventory) -> owned.addAll(inventory.getAllPurchases()));
        Phone.idle();
        return owned;
    }

    /** An item bought earlier and not yet consumed. */
    private void own(String sku) {
        act.mHelper.setNextPurchasePaid(sku);
        act.mHelper.launchPurchaseFlow(act, sku, 1, (result, purchase) -> { }, "");
        Phone.idle();
    }

    private static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void unpaidPurchaseFailsAndAllowsANewQuery() {
        pay();
        // The alert text is the assertion message, so a failure shows which alert appeared.
        assertTrue(alert(), alert().startsWith("Error: Purchase failed:"));
        assertTrue(GameAct.bIsQueryCompleted);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        renderer.payForRusGg("gem100", "order-2", "http://localhost/gg", 15000, "gg"); // the same flow
        Phone.idle();
        // A new alert object shows the flag let the second flow run instead of being skipped.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(alert().startsWith("Error: Purchase failed:"));
    }

    @Test
    public void paidPurchaseIsConsumed() {
        act.mHelper.setNextPurchasePaid("gem100");
        pay();
        assertNull(alert());
        assertTrue(GameAct.bIsQueryCompleted);
        // An empty inventory means the paid item was consumed, not left owned.
        assertEquals(0, owned().size());

        own("gem50");
        renderer.reSendPayForRusGg(); // the same resend
        Phone.idle();
        assertEquals(0, owned().size());
    }

    @Test
    public void ownedItemsAreConsumedBeforeBuyingAndOnResend() {
        own("gem50");
        renderer.reSendPayForEnGg();
        Phone.idle();
        assertEquals(0, owned().size());
        // A resend only consumes what is owned, so no purchase is attempted and no alert appears.
        assertNull("a resend buys nothing", alert());

        own("gem50");
        pay();
        assertEquals(0, owned().size());
        // The owned item is consumed first; then the new purchase, not marked paid, fails.
        assertTrue(alert().startsWith("Error: Purchase failed:"));
    }
}
