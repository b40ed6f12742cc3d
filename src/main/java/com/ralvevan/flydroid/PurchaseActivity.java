/*
 * Runs the purchase screen. onCreate publishes itself in the static activity field, which Utils
 * and Dialog read as their Context, shows the purchase layout and hands the plan map from the
 * Intent to a new Payment. completePayment is the way out: it returns the payment and gateway as
 * extras with RESULT_OK and closes the screen.
 */
package com.ralvevan.flydroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * The purchase screen. The plan to buy comes as the Intent's extra "plan"; Payment decides whether
 * the pay_google button applies to it, and the paid purchase comes back through completePayment.
 */
public class PurchaseActivity extends Activity {

    /** The running purchase screen, for Payment, Utils and Dialog. */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before Payment is built below, so that anything reaching Utils or Dialog from it
        // already finds this screen.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);

        // The extra is cast without a check, so a missing "plan" extra reaches Payment as null.
        @SuppressWarnings("unchecked")
        HashMap<String, String> plan = (HashMap<String, String>) getIntent().getSerializableExtra("plan");
        new Payment(this, true, plan);
    }

    /**
     * Returns the payment to the caller as this screen's result and closes the screen.
     */
    public void completePayment(String payment, String gateway) {
        Intent result = new Intent();
        result.putExtra("payment", payment);
        result.putExtra("gateway", gateway);
        setResult(RESULT_OK, result);
        finish();
    }
}
