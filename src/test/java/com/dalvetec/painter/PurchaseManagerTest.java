/*
 * Checks that PurchaseManager grants the pattern tools only for an owned item: hasPatternTools is
 * read after init, and unlock calls its listener only when the item is owned.
 * BillingService.setOwned decides ownership before init. tearDown resets ownership and destroys
 * the manager, so that static state does not carry into the next test.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.view.View;

import com.dalvetec.painter.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The pattern tools (the gallery's "new pattern" button) are a purchase: with the billing
 * stand-in as it comes they stay locked, even through a purchase flow; they open once the test
 * itself owns the item.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private Activity activity;
    private boolean unlocked;
    /**
     * Records whether unlock called back; each test gets a new instance, so it starts false.
     */
    private View.OnClickListener onUnlocked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unlocked = true;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BillingService.setOwned(PurchaseManager.SKU_PATTERNS, false);
        PurchaseManager.destroy();
    }

    @Test
    public void patternToolsStayLockedWithoutAPurchase() {
        PurchaseManager.init(activity);
        assertFalse(PurchaseManager.hasPatternTools());

        PurchaseManager.unlock(activity, PurchaseManager.SKU_PATTERNS, onUnlocked);

        // A purchase flow started without ownership neither calls the listener nor unlocks the
        // tools.
        assertFalse(unlocked);
        assertFalse(PurchaseManager.hasPatternTools());
    }

    @Test
    public void patternToolsOpenOnceTheItemIsOwned() {
        // Ownership is set before init, because init is where the test expects it to be read.
        BillingService.setOwned(PurchaseManager.SKU_PATTERNS, true);
        PurchaseManager.init(activity);

        assertTrue(PurchaseManager.hasPatternTools());
        PurchaseManager.unlock(activity, PurchaseManager.SKU_PATTERNS, onUnlocked);
        assertTrue(unlocked);
    }
}
