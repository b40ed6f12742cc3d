/*
 * Robolectric tests of the purchase screen. Each test opens PurchaseActivity with a plan map as
 * its Intent extra, finds the pay_google button and checks when it shows, what a click leads to
 * and what result the screen returns. The helpers plan, open and payGoogle are shared with
 * PaymentTest. A paid purchase is fed in through PaidStore, because the billing client's
 * launchBillingFlow answers every purchase unpaid.
 */
package com.ralvevan.flydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /**
     * Pairs the arguments as key, value, key, value; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and null values are kept, as moduleRules
     * needs for Subscription.
     */
    static HashMap<String, String> plan(String... pairs) {
        HashMap<String, String> plan = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            plan.put(pairs[i], pairs[i + 1]);
        }
        return plan;
    }

    static PurchaseActivity open(HashMap<String, String> plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("plan", plan);
        // setup runs the lifecycle through create and resume, so onCreate and the Payment it
        // builds are done when this returns.
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
    }

    static View payGoogle(Activity activity) {
        return activity.findViewById(R.id.pay_google);
    }

    @Test
    public void planWithKeyShowsPayGoogle() {
        View button = payGoogle(open(plan("Key", "gold", "plan_key", "gold", "Price", "5.00")));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.hasOnClickListeners());
    }

    @Test
    public void payWithGoogle() throws Exception {
        PurchaseActivity activity = open(plan("Key", "gold", "plan_key", "gold", "Price", "5.00"));
        // After the click nothing is paid yet, so the screen must stay open with no result set.
        payGoogle(activity).performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        // Purchase reads its purchase token from this JSON.
        String json = "{\"productId\":\"gold\",\"purchaseToken\":\"token-1\"}";
        PaidStore.deliver(new Purchase(json, "signature"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The payment extra joins the purchase JSON and its signature with "|||", giving the JSON
        // followed by "|||signature" here.
        assertEquals(json + "|||signature", result.getStringExtra("payment"));
        assertEquals("google", result.getStringExtra("gateway"));
    }

    @Test
    public void moduleRules() {
        // With the cached android_inapp_module setting at "0", the button is hidden even for a
        // plan with a key; the preferences are cleared at once so the later opens in this test see
        // no cached setting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("android_inapp_module", "0").commit();
        assertEquals(View.GONE, payGoogle(open(plan("Key", "gold", "plan_key", "gold"))).getVisibility());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();

        // A plan with no plan_key, or with an empty one, also hides the button.
        assertEquals(View.GONE, payGoogle(open(plan("Key", "gold"))).getVisibility());
        assertEquals(View.GONE, payGoogle(open(plan("Key", "gold", "plan_key", ""))).getVisibility());

        // A subs plan whose Subscription is null hides the button and shows the subs_failed toast.
        Activity activity = open(plan("Key", "silver", "plan_key", "silver", "Subscription", null, "product_type", "subs"));
        assertEquals(View.GONE, payGoogle(activity).getVisibility());
        assertEquals(activity.getString(R.string.subs_failed), ShadowToast.getTextOfLatestToast());
    }
}
