/*
 * Static store state shared by the whole app. init binds a BillingService and fills the owned set
 * by asking it about each sku; hasMaster folds in the master item and the voucher flag, and every
 * feature check goes through isUnlocked. A purchase is a two-step exchange: unlock parks the sku
 * and its callback in the pending fields and starts the billing flow, then onActivityResult, which
 * the hosting activity must forward results to, re-reads ownership and runs the callback if the
 * item is now unlocked. destroy releases the billing service and drops any pending callback.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.activities.ActivityStore;
import com.dalvetec.painter.billing.BillingService;
import com.dalvetec.painter.billing.IabResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Which of the store's items the user has. Ownership is what the billing service answers for each
 * sku, plus the master unlock a voucher grants; the master item unlocks every other one. The demo
 * state is the device's retail-demo user, not a purchase.
 */
public class PurchaseManager {

    public static final String SKU_MASTER = "master_post";
    public static final String SKU_ESSENTIALS = "essentials";
    public static final String SKU_FILTERS = "filters";
    public static final String SKU_GRADIENTS = "gradients";
    public static final String SKU_PATTERNS = "patterns";
    public static final String SKU_PERSPECTIVES = "perspectives";

    /**
     * The store lists the skus in this order, the master item first.
     */
    private static final List<String> SKUS = Arrays.asList(
            SKU_MASTER, SKU_ESSENTIALS, SKU_FILTERS, SKU_GRADIENTS, SKU_PATTERNS, SKU_PERSPECTIVES);

    /**
     * Request code of the store's purchase flow; it differs from the app's other request codes
     * (8 to 13, 8888, 9999).
     */
    private static final int REQUEST_PURCHASE = 10001;

    /** Set only when the voucher server accepted a code in this run; no setting stands for it. */
    private static boolean voucherMaster;

    /**
     * Recomputed by refresh and set by unlockFromVoucher; code that reads it directly sees the
     * value from the last of these.
     */
    public static boolean hasMaster;

    private static boolean demoUser;
    private static Context context;
    private static BillingService billing;
    /**
     * Skus the billing service reported as owned at the last refresh; it is cleared and rebuilt
     * each time, so an item no longer reported drops out.
     */
    private static Set<String> owned = new HashSet<>();

    /**
     * The item being bought and who waits for it, until the purchase flow reports back.
     */
    private static String pendingSku;
    private static View.OnClickListener pendingListener;

    /**
     * Asks the billing service again which items are owned; also run when the settings screen
     * returns.
     */
    public static void init(Activity activity) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold on to a screen after it closes.
        context = activity.getApplicationContext();
        // The billing service is made once and reused on later init calls; only destroy clears it.
        if (billing == null) {
            billing = new BillingService(context);
        }
        UserManager userManager = (UserManager) activity.getSystemService(Context.USER_SERVICE);
        // isDemoUser exists from API 25 (N_MR1), so older devices are never treated as demo users;
        // the SDK check short-circuits before the call.
        demoUser = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && userManager != null && userManager.isDemoUser();
        refresh();
    }

    private static void refresh() {
        // Rebuilding from scratch means ownership follows only the service's current answers plus
        // voucherMaster, which survives refreshes because nothing here resets it.
        owned.clear();
        for (String sku : SKUS) {
            if (billing.isOwned(sku)) {
                owned.add(sku);
            }
        }
        hasMaster = owned.contains(SKU_MASTER) || voucherMaster;
    }

    public static void destroy() {
        if (billing != null) {
            billing.dispose();
            billing = null;
        }
        // With the pending pair dropped, a purchase result arriving after destroy runs no
        // callback; onActivityResult also returns false then, because billing is null.
        pendingSku = null;
        pendingListener = null;
    }

    public static boolean isDemoUser() {
        return demoUser;
    }

    /**
     * Returns the shared fixed-size list itself, in store order.
     */
    public static List<String> getAvaliableSkus() {
        return SKUS;
    }

    private static boolean isUnlocked(String sku) {
        // The master item, whether bought or granted by voucher, unlocks every sku; otherwise the
        // sku itself must be in the owned set.
        return hasMaster || owned.contains(sku);
    }

    public static boolean hasPatternTools() {
        return isUnlocked(SKU_PATTERNS);
    }

    /**
     * Called only once the voucher server has accepted a code: the master unlock holds for this run.
     */
    public static void unlockFromVoucher() {
        voucherMaster = true;
        hasMaster = true;
    }

    /**
     * Makes the sku's features available: an owned item runs the listener at once; otherwise the
     * billing service's purchase flow starts, and the listener runs when it reports the item
     * bought (see onActivityResult).
     */
    public static void unlock(Activity activity, String sku, View.OnClickListener listener) {
        if (isUnlocked(sku)) {
            // Listeners get a null view both here and when a purchase completes, so they must not
            // rely on their argument.
            if (listener != null) listener.onClick(null);
            return;
        }
        // unlock can be reached before init or after destroy; init then rebuilds the billing
        // service and reads ownership, so context and owned are current before buying.
        if (billing == null) {
            init(activity);
        }
        // The pending pair is stored before the flow starts because its result comes back later
        // through onActivityResult; a second unlock before then replaces the first pair.
        pendingSku = sku;
        pendingListener = listener;
        IabResult result = billing.purchase(activity, sku, REQUEST_PURCHASE);
        if (!result.isSuccess()) {
            // The flow ended without a purchase; the item stays locked.
            pendingSku = null;
            pendingListener = null;
        }
    }

    /**
     * Returns true when the result is the purchase flow's; ownership is then asked again.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other screens and are left to the caller;
        // without a billing service there is nothing to query again.
        if (requestCode != REQUEST_PURCHASE || billing == null) {
            return false;
        }
        refresh();
        // The callback runs only if the re-read ownership now covers the sku, so a cancelled or
        // failed flow clears the pair without running it; the result code and intent are not
        // consulted.
        if (pendingSku != null && isUnlocked(pendingSku) && pendingListener != null) {
            pendingListener.onClick(null);
        }
        pendingSku = null;
        pendingListener = null;
        return true;
    }

    /**
     * Fills a store card: the item's picture and name, and a button that buys it, or says it is
     * unlocked.
     */
    public static void refreshView(final Activity activity, View view, final String sku, final ArrayAdapter<String> adapter) {
        ImageView preview = (ImageView) view.findViewById(R.id.preview);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView button = (TextView) view.findViewById(R.id.store_button);

        // Picks the picture and title by sku; a sku outside the six constants matches no case and
        // leaves both views as they were.
        switch (sku) {
            case SKU_MASTER:
                preview.setImageResource(R.drawable.store_master);
                title.setText(Strings.get(R.string.iap_get_everything));
                break;
            case SKU_ESSENTIALS:
                preview.setImageResource(R.drawable.store_essentials);
                title.setText(Strings.get(R.string.iap_essentials));
                break;
            case SKU_FILTERS:
                preview.setImageResource(R.drawable.store_filters);
                title.setText(Strings.get(R.string.iap_filters));
                break;
            case SKU_GRADIENTS:
                preview.setImageResource(R.drawable.store_fills);
                title.setText(Strings.get(R.string.iap_gradients));
                break;
            case SKU_PATTERNS:
                preview.setImageResource(R.drawable.store_patterns);
                title.setText(Strings.get(R.string.iap_patterns));
                break;
            case SKU_PERSPECTIVES:
                preview.setImageResource(R.drawable.store_perspectives);
                title.setText(Strings.get(R.string.iap_perspectives));
                break;
        }

        if (isUnlocked(sku)) {
            button.setText(Strings.get(R.string.unlocked));
            // Clearing the listener and disabling the button stops an owned item's card from
            // starting a purchase; the else branch re-enables it because the same card can be
            // filled again after its state changes.
            button.setOnClickListener(null);
            button.setEnabled(false);
        } else {
            button.setText(Strings.get(R.string.unlock));
            button.setEnabled(true);
            UIManager.setPressAction(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a purchase completes, notifying the adapter makes the list fill its
                    // cards again, which is how this card switches to unlocked.
                    unlock(activity, sku, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Offers the pattern tools to a user who lacks them; the button opens the store.
     */
    public static void launchPatternToolsDialog(final Activity activity) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setTitle(Strings.get(R.string.iap_patterns));
        dialog.setMessage(Strings.get(R.string.iap_patterns_message));
        dialog.setPositiveButton(Strings.get(R.string.visit_the_store), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store screen is only opened here; nothing waits for the user to come back
                // from it.
                activity.startActivity(new Intent(activity, ActivityStore.class));
            }
        });
        dialog.setNegativeButton(Strings.get(R.string.no_thanks), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
