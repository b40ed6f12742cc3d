/*
 * Holds one flag for PayPal REST payments, false from the start.
 */
package com.ralvevan.flydroid;

/**
 * PayPal's REST payments. They are not part of this app, so they are never active.
 */
public class PayPalREST {

    public static boolean ppRestActive = false;
}
