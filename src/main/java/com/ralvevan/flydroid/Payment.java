/*
 * Connects an activity to Google Play Billing. It uses a cached config flag and the incoming plan
 * map to decide whether in-app billing can run, then connects a BillingClient. Once connected, it
 * shows a pay button whose click launches the purchase flow for one product. Completed purchases
 * are consumed, and their JSON and signature are passed to PurchaseActivity.completePayment.
 * Separately, synchronizePlans asks Play for the details of paid plan keys, in an inapp pass that
 * may be followed by a subs pass, and writes each product's type back into the matching plan map.
 */
package com.ralvevan.flydroid;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Payment implements PurchasesUpdatedListener, ConsumeResponseListener {

    /**
     * Filled by synchronizedPaidPlans, keyed by product id; entries are only added, so products
     * from the inapp pass are still present when the subs pass ends.
     */
    public HashMap<String, ProductDetails> skuDetailsHash;
    /**
     * Static, so its value is shared by every instance. The constructor sets it true on the
     * no-subscription branch and the initialize branch but never sets it false, and updaptPlans
     * sets it false when Play returned no products.
     */
    public static Boolean IabAvailable = false;
    private BillingClient billingClient;
    private Activity activity;
    private Boolean buildButton = false;
    /**
     * Plan map for the button. drowButton reads plan_key and the lowercase subscription key, while
     * the constructor checks the capitalized Subscription key and product_type.
     */
    private HashMap<String, String> hash = null;

	public Payment(Activity act, Boolean buildIabButton, HashMap<String, String> incomingHash) {
        activity = act;
		buildButton = buildIabButton;
        hash = incomingHash;
        skuDetailsHash = new HashMap<String, ProductDetails>();

        // only if IAB module is active
        if (!Utils.getCacheConfig("android_inapp_module").equals("1")) {
            Log.d("FD", "IAB MODULE: module disabled by administrator");
        } else {
            // Taken only when the map holds a Subscription key with a null value, its product_type
            // is subs, and the PayPal REST flow isn't active. IabAvailable still becomes true
            // here, but no billing client is built.
            if (hash != null && hash.containsKey("Subscription") && hash.get("Subscription") == null
                    && hash.containsKey("product_type") && hash.get("product_type").equals("subs")
                    && !PayPalREST.ppRestActive) {
                Log.d("FD", "IAB MODULE: no subs, exit");
                Dialog.toast(R.string.subs_failed);
                IabAvailable = true;
            } else if (hash != null && (!hash.containsKey("plan_key")
                    || (hash.containsKey("plan_key") && hash.get("plan_key") != null
                    && hash.get("plan_key").isEmpty()))) {
                // Reached when a non-null map lacks plan_key or holds an empty one; a null map
                // skips both tests and goes on to initialize.
                Log.d("FD", "IAB MODULE: no plan key specified, exit");
            } else {
                // Also reached with a null hash, in which case setup later skips the button
                // because it needs hash.
                IabAvailable = true;
                initialize();
            }
        }
	}

	public void initialize(){
        // The button is made visible before the connection finishes; drowButton later hides it
        // only on an empty product list or an ERROR response.
        Button pay_google = activity.findViewById(R.id.pay_google);
        if(pay_google !=null)
        {
            pay_google.setVisibility(View.VISIBLE);
        }

        // The listener passed is the purchasesUpdatedListener field, not this object. Field
        // initializers run before the constructor body, so the field is already set when the
        // constructor calls initialize.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous and setup runs only on an OK result. A disconnect is not
        // retried here, so the button then gets no click handler.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    setup();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
     }

    /**
     * Only logs; the client built in initialize uses the field listener, so purchase results reach
     * handlePurchase through that listener instead.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> datalist) {
        Log.d("FD",datalist.toString());
    }

    /**
     * Consuming the purchase lets the same product be bought again. The payment is reported to
     * PurchaseActivity only after the consume succeeds, as json|||sig with provider google; a
     * failed consume reports nothing.
     */
    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.

                    String json = purchase.getOriginalJson();
                    String sig = purchase.getSignature();

                    Log.d("FD-google", json + "|||" + sig);

                    ((PurchaseActivity) PurchaseActivity.activity).completePayment(json + "|||" + sig, "google");
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Cancelled or failed results and a null list are ignored.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Runs from the connection callback, so billingClient is connected before drowButton queries
     * products.
     */
    public void setup (){
        if (buildButton && hash != null) {
            drowButton();
        }
    }

    public Boolean isAvailalbe() {
        return IabAvailable;
    }

    private void drowButton() {

        final Button pay_google = activity.findViewById(R.id.pay_google);

        QueryProductDetailsParams queryProductDetailsParams ;

        String plan_key = hash.get("plan_key");

        final ImmutableList<QueryProductDetailsParams.Product> productList;
        // A lowercase subscription value of 1 queries plan_key as a SUBS product; any other value,
        // or no key, queries it as INAPP.
        if (hash.containsKey("subscription") && hash.get("subscription") != null
                && hash.get("subscription").equals("1")){
            productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(plan_key)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build());
        } else {
            productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(plan_key)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        queryProductDetailsParams =QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // On OK with a non-empty list, the first product is wired to the button; an empty
                // list hides it as GONE, and an ERROR code makes it INVISIBLE but keeps its space.
                // Other codes or a null list leave it as initialize set it.
                if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list.size() > 0) {
                        pay_google.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    // The product is read from the captured list when the button
                                    // is clicked, not when the response arrives.
                                    ProductDetails productDetails = list.get(0);

                                    ImmutableList productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    billingClient.launchBillingFlow(activity, billingFlowParams);

                            }
                        });
                        pay_google.setVisibility(View.VISIBLE);
                    } else {
                        pay_google.setVisibility(View.GONE);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                    pay_google.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Empty; handlePurchase passes its own listener to consumeAsync instead of this one.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
    }

    public void synchronizePlans(ArrayList<HashMap<String,String>> initial_plans) {
        // do not synchronize for disabled module
        if (!IabAvailable) {
            return;
        }

        // exit without initial plans for synchronization
        if (initial_plans.size() == 0) {
            Log.d("FD", "IAB MODULE: plan synchronization, no initial plans received");
            return;
        }

        ArrayList<String> simple_plan_keys = new ArrayList<String>();
        ArrayList<String> plan_sub_keys = new ArrayList<String>();

        // generate array of plan keys
        for (HashMap<String, String> plan_details: initial_plans) {
            // Skips free plans and packages that still have listings left. For example, Price 0 is
            // skipped, and a plan with Package_ID and Listings_remains 3 is skipped, but
            // Listings_remains 0 keeps it. Non-numeric Price or Listings_remains text makes
            // parseDouble or parseInt throw NumberFormatException.
            if ((plan_details.containsKey("Price") && Double.parseDouble(plan_details.get("Price")) == 0.00)
                    || (plan_details.containsKey("Package_ID") && !plan_details.get("Listings_remains").isEmpty()
                    && Integer.parseInt(plan_details.get("Listings_remains")) > 0)) {
                continue;
            }

            // Only Subscription equal to active makes a subscription key: Key gold with
            // Subscription active goes to plan_sub_keys, while any other value or no Subscription
            // key goes to simple_plan_keys.
            if (plan_details.containsKey("Subscription")) {
                if (plan_details.get("Subscription").equals("active")) {
                    plan_sub_keys.add(plan_details.get("Key"));
                } else {
                    simple_plan_keys.add(plan_details.get("Key"));
                }
            } else {
                simple_plan_keys.add(plan_details.get("Key"));
            }

        }

        if (simple_plan_keys.size() == 0 && plan_sub_keys.size() == 0) {
            Log.d("FD", "IAB MODULE: plan synchronization, no paied plans found");
            return;
        }

        // The inapp pass chains into a subs pass when there are subscription keys. When there are
        // only subscription keys, the subs pass runs directly.
        if (!simple_plan_keys.isEmpty()) {
            synchronizedPaidPlans(simple_plan_keys, plan_sub_keys, initial_plans, "inapp");
        } else {
            synchronizedPaidPlans(simple_plan_keys, plan_sub_keys, initial_plans, "subs");
        }
    }

    /**
     * Product details from each pass accumulate in skuDetailsHash, keyed by product id. Mode
     * "inapp" asks for all simple plan keys as INAPP products and continues with a "subs" pass when
     * there are subscription keys; mode "subs" asks for all of them as SUBS products. The last pass
     * ends in updaptPlans.
     */
    public void synchronizedPaidPlans(ArrayList<String> simple_plan_keys, ArrayList<String> plan_sub_keys, final ArrayList<HashMap<String,String>> initial_plans, final String mode) {
        QueryProductDetailsParams queryProductDetailsParams ;

        ImmutableList.Builder<QueryProductDetailsParams.Product> productList = ImmutableList.builder();

        // In the subs pass simple_plan_keys may be null, which is harmless because the ternary
        // then reads only plan_sub_keys.
        for (final String plan_key: mode.equals("inapp") ? simple_plan_keys : plan_sub_keys) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(plan_key)
                            .setProductType(mode.equals("inapp") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS)
                            .build());
        }

        queryProductDetailsParams =QueryProductDetailsParams.newBuilder().setProductList(productList.build()).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // A non-OK result or a null list stops the chain, so there is no subs pass and no
                // updaptPlans call, and the plans get no product_type.
                if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(final ProductDetails productDetails: list) {

                        skuDetailsHash.put(productDetails.getProductId(), productDetails);
                    }

                    // Example: with gold as a simple key and silver as a subscription key, the
                    // inapp pass queries gold, then the subs pass queries silver, then updaptPlans
                    // runs with both in skuDetailsHash.
                    if (mode.equals("inapp") && !plan_sub_keys.isEmpty()) {
                        synchronizedPaidPlans(null, plan_sub_keys, initial_plans, "subs");
                    } else {
                        updaptPlans(initial_plans);
                    }
                }
            }
        });
    }

    public void updaptPlans(ArrayList<HashMap<String,String>> initial_plans) {
        // exit if no products received
        if (skuDetailsHash.size() == 0) {
            // Empty only when every pass returned no products; clearing the flag makes later
            // synchronizePlans calls return early.
            IabAvailable = false;
            Log.d("FD", "IAB MODULE: plan synchronization, no IAP products received");
            return;
        }

        // insert product_type into plans
        for (HashMap<String, String> plan_details: initial_plans) {
            // Writes the Play product type, inapp or subs, into the caller's own plan maps, so
            // initial_plans changes in place; plans without a matching product stay unchanged.
            // This is the same product_type key the constructor compares with subs.
            if (skuDetailsHash.get(plan_details.get("Key")) != null) {
                plan_details.put("product_type", skuDetailsHash.get(plan_details.get("Key")).getProductType());
            }
        }
    }
}
