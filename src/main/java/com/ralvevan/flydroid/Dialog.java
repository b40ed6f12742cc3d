/*
 * Shows a string resource as a short toast over the purchase screen created last, so
 * PurchaseActivity.onCreate must have run first.
 */
package com.ralvevan.flydroid;

import android.widget.Toast;

/**
 * Short messages to the user on the running screen.
 */
public class Dialog {

    public static void toast(int message) {
        Toast.makeText(PurchaseActivity.activity, message, Toast.LENGTH_SHORT).show();
    }
}
