/*
 * Robolectric tests of Payment's plan handling. Each opens a purchase screen through
 * PurchaseActivityTest.open, so that Payment has an activity, then calls the plan methods
 * directly. sitePlans gives four plans: gold with no Subscription entry, bronze with an inactive
 * subscription, silver with an active one, and free at 0.00.
 */
package com.ralvevan.flydroid;

import static com.ralvevan.flydroid.PurchaseActivityTest.open;
import static com.ralvevan.flydroid.PurchaseActivityTest.plan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    static ArrayList<HashMap<String, String>> sitePlans() {
        return new ArrayList<HashMap<String, String>>(Arrays.asList(
                plan("Key", "gold", "Price", "5.00"),
                plan("Key", "bronze", "Price", "1.00", "Subscription", "inactive"),
                plan("Key", "silver", "Price", "2.50", "Subscription", "active"),
                plan("Key", "free", "Price", "0.00")));
    }

    @Test
    public void synchronizePlansMarksProductTypes() {
        ArrayList<HashMap<String, String>> plans = sitePlans();
        // Built with false and a null plan; only synchronizePlans is under test here.
        new Payment(open(plan("Key", "gold", "plan_key", "gold")), false, null).synchronizePlans(plans);
        // Gold and the inactive bronze become inapp, silver's active subscription becomes subs,
        // and free at 0.00 gets no type at all.
        assertEquals("inapp", plans.get(0).get("product_type"));
        assertEquals("inapp", plans.get(1).get("product_type"));
        assertEquals("subs", plans.get(2).get("product_type"));
        assertNull(plans.get(3).get("product_type"));
    }

    @Test
    public void noProductsTurnBillingOff() {
        ArrayList<HashMap<String, String>> plans = sitePlans();
        Payment payment = new Payment(open(plan("Key", "gold", "plan_key", "gold")), false, null);
        // The test expects updaptPlans with these site plans to leave billing unavailable, after
        // which synchronizePlans sets no product_type, not even gold's inapp.
        payment.updaptPlans(plans);
        assertFalse(payment.isAvailalbe());
        payment.synchronizePlans(plans);
        assertNull(plans.get(0).get("product_type"));
    }
}
