/*
 * Shows the splash screen while it records the user's active subscription and decides whether to
 * refresh the local places database, then hands off to MainActivity. onCreate starts the
 * asynchronous billing connection and then runs setupDatabase on the main thread. setupDatabase
 * either opens MainActivity at once or clears the places and downloads them again page by page
 * through a chain of RetrieveDBUpdate tasks. The last task in the chain applies the queued
 * database work and opens MainActivity. Two preference files hold the shared state:
 * "MyPreferences" for the purchase keys and the mobile-data flag, and "PYB_PREF" for the day of
 * the last update.
 */
package com.caltavio.caltavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.caltavio.caltavio.database.PlaceAdapter;
import com.caltavio.caltavio.models.RequestMethod;
import com.caltavio.caltavio.models.RestClient;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both billing listener interfaces, but the billing client is built with the
 * purchasesUpdatedListener field as its listener, not with this activity.
 */
public class SplashScreenActivity extends Activity  implements PurchasesUpdatedListener,
        PurchaseHistoryResponseListener {


    /**
     * Base address passed to RestClient for every page request made by RetrieveDBUpdate.
     */
    public static final String REST_BASE_URL       = "http://api.coachstop.example/services/rest3/";
    /**
     * Intent extra key, set to true when MainActivity is opened because no network is available.
     */
    public static final String OFFLINE_KEY         = "OFFLINE_KEY";

    /**
     * Created in setupBillingClient and used from its callbacks to query products and purchases
     * and to acknowledge purchases.
     */
    BillingClient billingClient;
    /**
     * Assigned at the end of setupBillingClient, after startConnection is called; the acknowledge
     * call reads this field when it runs inside the callback.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * The listener actually registered with the billing client; it only builds a toast.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Toast.makeText(SplashScreenActivity.this, "purchaseUpdate", Toast.LENGTH_SHORT);
        }
    };


    /**
     * The order matters: billing setup only starts an asynchronous connection, so setupDatabase
     * runs while billing is still connecting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts the thread policy so that internetWorks, called from setupDatabase on the main
        // thread, can open its HTTP connection without StrictMode rejecting network access there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_splash_screen);
        setupBillingClient();
        setupDatabase();
    }


    /**
     * Connects to the billing service. When setup succeeds it loads product details, resets and
     * rewrites the stored subscription keys from the current purchases, acknowledges purchased
     * ones, and then queries the purchase history.
     */
    private void setupBillingClient(){
        // connect
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Nothing is queried when setup fails or the service disconnects, so the stored
                // purchase keys keep whatever an earlier launch wrote.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    retrieveProduct();
                    // Reset the stored subscription, then store the active ones
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                            new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(
                                    @NonNull BillingResult billingResult,
                                    @NonNull List<Purchase> list
                            ) {

                                // "0" in both keys means no active subscription. They are written
                                // and committed before the loop, so an empty purchase list leaves
                                // them at "0".
                                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPreferences", 0);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("purchase", "0");
                                editor.putString("purchaseTitle", "0");
                                editor.commit();
                                // With several purchases or SKUs, each one overwrites the same two
                                // keys, so the last SKU of the last purchase is the one kept.
                                for (Purchase purchase : list) {
                                for(String pul : purchase.getSkus()) {
                                    editor.putString("purchase", pul);
                                }
                                editor.putString("purchaseTitle", purchase.getPackageName());
                                editor.commit();

                                // Only purchases in the PURCHASED state are acknowledged; pending
                                // ones are stored in the keys but not acknowledged.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                    // Acknowledge the purchase
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                                }

                                } // for

                                // Runs after the current purchases have been handled, because it
                                // is started from inside that callback.
                                billingClient.queryPurchaseHistoryAsync(
                                        BillingClient.SkuType.SUBS,
                                        new PurchaseHistoryResponseListener() {
                                            @Override
                                            public void onPurchaseHistoryResponse(
                                                    @NonNull BillingResult billingResult,
                                                    @Nullable List<PurchaseHistoryRecord> list
                                            ) {

                                                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPreferences", 0);
                                                SharedPreferences.Editor editor = pref.edit();

                                                // The history list is only walked when the response
                                                // is OK and the list is not null.
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                        && list != null) {
                                                    for (PurchaseHistoryRecord purchase : list) {
                                                    }
                                                }


                                            }

                                        });

                            }

                    });

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

     acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();


        }
    };


    }
    /**
     * Requests the subscription details for two fixed product ids. The price and description of
     * each result are read into locals.
     */
    private void retrieveProduct() {
        List<String> skuList = new ArrayList<> ();
        skuList.add("pyb12month");
        skuList.add("pyb6month");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {

                        // Process the result.
                        if (skuDetailsList != null && billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            for(SkuDetails d : skuDetailsList) {
                                String pri = d.getPrice();
                                String nam = d.getDescription();
                            }
                        }
                    }
                });
    }
    /**
     * For an OK result with a list, writes the last SKU and the package name of each purchase. The
     * keys are not reset first, so an empty list keeps the earlier values.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("MyPreferences", 0);
        SharedPreferences.Editor editor = pref.edit();

        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
               for(String pul : purchase.getSkus()) {
                   editor.putString("purchase", pul);
               }
                editor.putString("purchaseTitle", purchase.getPackageName());
                editor.commit();

            }
        }

    }
    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
                                          @Nullable List<PurchaseHistoryRecord> list) {

        // The history list is only walked when the response is OK and the list is not null.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
            for (PurchaseHistoryRecord purchase : list) {
            }
        }

    }



    /**
     * Makes sure the table has its newer columns, then picks one path. Offline opens MainActivity
     * in offline mode. Otherwise it either starts a full reload of the places or simply opens
     * MainActivity.
     */
    private void setupDatabase() {
        PlaceAdapter placeAdapter = new PlaceAdapter(getApplicationContext());
        placeAdapter.open();
        placeAdapter.alterTableNewFields();


        boolean mUpdateData = false;
        if (!this.isOnline()) {
            Intent offlineIntent = new Intent(this, MainActivity.class);
            offlineIntent.putExtra(OFFLINE_KEY, true);
            startActivity(offlineIntent);
            finish();
        } else { // CONNECTED

            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

            // Mobile-data updates are allowed unless the user turned them off; the flag defaults
            // to true.
            boolean enabled3G = pref.getBoolean("enable_3g4g5g", true);
            SharedPreferences mSharedPreferences = getSharedPreferences("PYB_PREF", Context.MODE_PRIVATE);
            String dataUltimoUpdate = mSharedPreferences.getString("dataUltimoUpdate", "");
            String format = "yyyy-M-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            // VERIFICA SE LA DB E' PIU' VECCHIO DI 6 GIORNI
            int differenceBetweenDates = 0;
            try {
                // An empty stored day becomes today and gives a difference of 0, so the staleness
                // check below relies on isEmpty for that case.
                Date dbDate = dataUltimoUpdate.isEmpty() ? new Date() : sdf.parse(dataUltimoUpdate);
                Date todaysDate = new Date();
                long diff = todaysDate.getTime() - dbDate.getTime();
                long divideBy = 1000 * 60 * 60 * 24;
                // Whole days, truncated. A stored day seven days back gives 7 × 86400000 ms /
                // 86400000 = 7, which is more than 6 and counts as stale. Because the parsed day
                // starts at midnight, a gap of 6 days and some hours gives 6, which is not stale.
                differenceBetweenDates = (int) (diff / divideBy);
                if (dataUltimoUpdate == null || dataUltimoUpdate != null && (dataUltimoUpdate.isEmpty() || differenceBetweenDates > 6)) {
                    mUpdateData = true;
                    // The new day is only saved when a real connection answers, either with mobile
                    // data allowed or on Wi-Fi.
                    if ((enabled3G && this.internetWorks()) || mWifi.isConnected() && this.internetWorks()) {

                        Calendar.getInstance().getTime();
                        sdf = new SimpleDateFormat(format);
                        mSharedPreferences.edit().putString("dataUltimoUpdate", sdf.format(todaysDate)).apply();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences sharedPref = getSharedPreferences("PYB_PREF", Context.MODE_PRIVATE);
            // On mobile data a reload needs a stale database. On a connected Wi-Fi network it runs
            // whenever internetWorks succeeds, whatever the age. Each internetWorks call opens a
            // new connection on the main thread.
            if ((enabled3G && this.internetWorks() && mUpdateData) || mWifi.isConnected() && this.internetWorks()) {

                // UPDATE SHARED PREFERENCE WITH CURRENT DATABASE UPLOAD TIME
                SharedPreferences.Editor editor = sharedPref.edit();
                sdf = new SimpleDateFormat(format);
                editor.putString("dataUltimoUpdate", sdf.format(new Date()));
                editor.apply();

                try {
                    PlaceAdapter adapter = new PlaceAdapter(getApplicationContext());
                    adapter.open();
                    // The delete is only queued. It is applied together with the queued inserts
                    // when the download chain ends, in executeEnqueuedOperations.
                    adapter.enqueDeleteDb();
                    this.dbUpdate(1, adapter);
                } catch (Exception e) {

                    // If the reload cannot be started, the app continues to MainActivity with the
                    // existing data.
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }

            } else {

                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(i);
                finish();


            }
        }
    }

    /**
     * Downloads one page of places per task. Each task that gets a non-empty page queues the
     * insert and starts a new task for the next page number. An empty or unreadable page ends the
     * chain.
     */
    class RetrieveDBUpdate extends AsyncTask<Object, String, String> {

        @Override
        protected String doInBackground(Object... params) {

            // params[0] is the page number, starting at 1 from setupDatabase; params[1] is the
            // adapter that collects the queued operations across the whole chain.
            int num = (Integer) params[0];
            PlaceAdapter adapter = (PlaceAdapter) params[1];
            RestClient client = new RestClient(REST_BASE_URL);
            client.AddParam("action", "updateDbAndroid");
            client.AddParam("limit", "" + num);
            client.AddHeader("Content-Type", "application/x-www-form-urlencoded");
            try {
                client.Execute(RequestMethod.POST);
                JSONObject jobj = new JSONObject(client.getResponse());
                try {
                    JSONArray mPlaceArray = new JSONArray(jobj.getString("places"));
                    // An empty page is turned into an exception so that it reaches the inner
                    // catch, which is the normal end of the download.
                    if (mPlaceArray.length() == 0)
                        throw new Exception("Place End");
                    adapter.enqueInsertData(mPlaceArray);
                    // The next page is requested before the progress label is updated, so the
                    // label trails the running request.
                    dbUpdate(num + 1, adapter);

                    Log.d("[MP]  ", "NUMERO:  " + num);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView tv = (TextView) findViewById(R.id.synch_step);
                            // Three pages make up one progress step: pages 1 to 3 show "1/10" and
                            // page 4 shows "2/10".
                            tv.setText(((int) Math.ceil(num / 3.0)) + "/10");
                        }
                    });

                } catch (Exception e) {
                    // Reached on the end marker and also on any failure while parsing or queuing a
                    // page. In both cases all operations queued so far, including the initial
                    // delete, are applied.
                    adapter.executeEnqueuedOperations();
                    Log.d("[MP]  ", "CHECK MAX FINITO");
                    e.printStackTrace();
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (Exception e) {
                // A failed request or an unreadable response skips executeEnqueuedOperations, so
                // the queued delete is never applied.
                e.printStackTrace();
                // The request failed: the places stay as they were
                Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
            return null;

        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

        }
    }


    /**
     * Builds a new task on every call, because one AsyncTask instance can only be executed once.
     */
    private void dbUpdate(int iteration, PlaceAdapter adapter) {


        RetrieveDBUpdate runUpdate = new RetrieveDBUpdate();
        runUpdate.execute(iteration, adapter);

    }

    /**
     * True when the active network is connected or connecting. No active network means a null
     * NetworkInfo, which gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Checks that the internet really answers by opening a fixed external page. Only an HTTP 200
     * gives true; a timeout after 1500 ms to connect or any other exception gives false.
     */
    private boolean internetWorks() {
        boolean result = false;
        try {
            URL url = new URL("https://www.repubblica.it");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            result = (urlc.getResponseCode() == 200);
            urlc.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports whether the app's database file with this name exists in the app's database
     * directory.
     */
    private boolean dataBaseExists() {
        File dbFile = getApplicationContext().getDatabasePath("parkyourbusV2");
        return dbFile.exists();
    }


}
