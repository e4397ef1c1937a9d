/*
 * Shows the subscription store screen and records a completed subscription in the "MyPreferences"
 * store. onCreate reads the saved "purchase" string to choose between the product list and the
 * already-subscribed panel. It also starts the billing connection and warns when there is no
 * network. Once setup succeeds, retrieveProduct queries the two subscription products and hands
 * them to PaymentAdapter, whose buy buttons call payNow. The billing client then reports the
 * outcome to onPurchasesUpdated, which saves the product id, acknowledges unacknowledged purchased
 * items and switches to the subscribed panel.
 */
package com.caltavio.caltavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the billing client's listener through setListener(this), so purchase outcomes
 * arrive in onPurchasesUpdated on this activity.
 */
public class PaymentActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Built in setupBillingClient; payNow and the acknowledge call in onPurchasesUpdated use it,
     * so both rely on onCreate having run setupBillingClient first.
     */
    BillingClient billingClient;
    RecyclerView recyclerView;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Assigned in setupBillingClient and passed to every acknowledgePurchase call made in
     * onPurchasesUpdated.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        recyclerView = findViewById(R.id.recyclerview);
        // A RecyclerView lays out nothing without a layout manager, so this must be set before
        // retrieveProduct attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        //connect to play billing
        setupBillingClient();

        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollviewcontent);
        LinearLayout infoLayout = (LinearLayout)findViewById(R.id.info_payment_view);

        // Starts hidden; one of the two branches below decides which of the two panels becomes
        // visible.
        scrollview.setVisibility(View.INVISIBLE);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // A stored "purchase" shorter than 5 characters counts as no subscription. The default "0"
        // has length 1, so a fresh install shows the product list, while a saved id such as
        // "pyb6month" (9 characters) shows the subscribed panel.
        if (preferences.getString("purchase", "0").length() < 5) {
            scrollview.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);

        } else {
            scrollview.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.VISIBLE);

            //MODIFICO la label
            TextView txtVw = (TextView) findViewById(R.id.title_subscription);
            String purchaseName = preferences.getString("purchase", "0");
            // The two known ids get a localized period string appended to the label's current
            // text; any other stored id is appended as it is. Unlike onPurchasesUpdated, the
            // suffix here is not upper-cased.
            if (purchaseName.equals("pyb12month")) {
                String freso = getString(R.string.payment_annuale);
                final String sourceText = txtVw.getText().toString();
                final String freseFinale = sourceText + freso;
                txtVw.setText(freseFinale);
            } else if (purchaseName.equals("pyb6month")) {
                String freso = getString(R.string.payment_semestrale);
                final String sourceText = txtVw.getText().toString();
                final String freseFinale = sourceText + freso;
                txtVw.setText(freseFinale);
            } else {
                final String sourceText = txtVw.getText().toString();
                final String freseFinale = sourceText + purchaseName;
                txtVw.setText(freseFinale);
            }
        }


        // The dialog appears only when the device is offline; the billing connection above has
        // already been started either way.
        if (isOnline()) {
            //do nothing
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(PaymentActivity.this).create();
            alertDialog.setTitle("Attenzione");
            alertDialog.setMessage("Controlla la tua connessione e aggiorna la pagina");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Chiudi",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * NetworkInfo, meaning no active network, gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Builds the client with pending purchases enabled and this activity as listener, then
     * connects asynchronously. Products are queried only from the setup callback and only on an OK
     * code, so a failed setup leaves the list without an adapter.
     */
    private void setupBillingClient() {
         billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    retrieveProduct();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };
    }

    /**
     * Called from PaymentAdapter's buy button with that row's SkuDetails. It opens the store
     * purchase flow on this activity, and the result comes back later through onPurchasesUpdated,
     * not as a return value.
     */
    public void payNow(SkuDetails skuDetail) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Asks for subscription-type details of the two product ids; the ids must match the products
     * configured in the store.
     */
    private void retrieveProduct() {
        List<String> productList = new ArrayList<>();
        productList.add("pyb6month"); //product id in the play console
        productList.add("pyb12month"); //product id in the play console

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        //process the result
                        if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            List<String> titles = new ArrayList<>();
                            String item1 = "Item 0";
                            String item2 = "Item 1";
                            titles.add(item1);
                            titles.add(item2);

                            recyclerView = findViewById(R.id.recyclerview);
                            // Reverses the returned list in place before display, so rows appear
                            // in the opposite order to the query result; the same list object then
                            // backs the adapter.
                            Collections.reverse(skuDetailsList);
                            recyclerView.setAdapter(new PaymentAdapter(PaymentActivity.this, skuDetailsList));
                            for (SkuDetails skudetail : skuDetailsList) {
                                String price = skudetail.getPrice();
                                String description = skudetail.getDescription();

                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.scrollToPosition(0);
                        }

                    }
                }
        );
    }

    /**
     * Called by the billing client with the result of a purchase flow. Only an OK code with a
     * non-null list is processed, so any other result changes neither preferences nor the screen.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {

                // Every SKU of a purchase is written to the same "purchase" key, so when there are
                // several, the last one in the list is the one kept.
                List<String> skus = purchase.getSkus();
                for (String singola: skus
                     ) {
                    editor.putString("purchase", singola);

                }
                // "purchaseTitle" receives the purchase's package name, not a product title.
                editor.putString("purchaseTitle", purchase.getPackageName());

                // Only PURCHASED items that are not yet acknowledged are acknowledged with their
                // token. PENDING and other states are still saved to preferences below.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                acknowledgePurchaseResponseListener);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    getString(R.string.payment_to_confimr);
                }

                // commit applies the edits before the read below, so purchaseName holds the SKU
                // just stored.
                editor.commit();


                ScrollView scrollview = (ScrollView) findViewById(R.id.scrollviewcontent);
                LinearLayout infoLayout = (LinearLayout)findViewById(R.id.info_payment_view);

                // The subscribed panel is shown for every processed purchase, whatever its state.
                scrollview.setVisibility(View.INVISIBLE);
                infoLayout.setVisibility(View.VISIBLE);

                //MODIFICO la label
                   TextView txtVw = (TextView) findViewById(R.id.title_subscription);
                String purchaseName = prefs.getString("purchase", "0");
                // Uses the same suffix choice as onCreate but upper-cases the period strings; each
                // call appends to whatever text the label currently shows.
                if(purchaseName.equals("pyb12month")) {
                    String freso = getString(R.string.payment_annuale).toUpperCase();
                    final String sourceText = txtVw.getText().toString();
                    final String freseFinale =  sourceText + freso;
                    txtVw.setText(freseFinale);
                } else if (purchaseName.equals("pyb6month")) {
                    String freso = getString(R.string.payment_semestrale).toUpperCase();
                    final String sourceText = txtVw.getText().toString();
                    final String freseFinale =  sourceText + freso;
                    txtVw.setText(freseFinale);
                } else {
                    final String sourceText = txtVw.getText().toString();
                    final String freseFinale =  sourceText + prefs.getString("purchase", "0");
                    txtVw.setText(freseFinale);
                }



            }
        }
    }
}
