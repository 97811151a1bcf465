/*
 * Wraps the billing service binder. startSetup binds it and stores it in mService, which every
 * other call reads through requireService, so nothing works until setup has reported success.
 * queryInventory pages through owned items, keeps those the validator accepts and can fetch their
 * item details; consume spends a purchase token. A purchase is split between launchPurchaseFlow,
 * which remembers the request code, item and listener, and handleActivityResult, which matches the
 * activity result against them and validates the returned data. The async variants queue the
 * blocking calls on mWorker and report back through mMainHandler.
 */
package es.fentavex.hydra.ext.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the Play Store's in-app billing service (version 3) for one-time items. A purchase
 * counts only once the validator has accepted its data and signature. Asynchronous calls run in
 * order on one background thread and answer their listeners on the main thread.
 */
public class IabHelper
{
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Item details are requested in groups of this size; with 45 items the loop sends groups of
     * 20, 20 and then 5.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    // Billing service response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    public interface IPurchaseValidator
    {
        IabResult validate(Purchase purchase);
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, String sku, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final IPurchaseValidator mValidator;
    /**
     * Every async listener is invoked through this, on the main thread, whatever thread did the
     * work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so queued inventory queries and consumes run one after another in the order
     * they were submitted, never overlapping.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Set when the service connects and cleared on disconnect; calls see it only through
     * requireService.
     */
    private IInAppBillingService mService;

    // The purchase flow in progress
    private int mRequestCode;
    private String mPurchasingSku;
    /**
     * Only one flow is tracked. A second launch replaces these fields, and handleActivityResult
     * clears the listener when it answers, which marks the flow as finished.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, IPurchaseValidator validator)
    {
        // The application context is kept, so binding and package lookups do not depend on the
        // lifetime of one activity.
        mContext = context.getApplicationContext();
        mValidator = validator;
    }

    /**
     * Binds the billing service and checks that it sells one-time items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        ServiceConnection connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                // Runs on the main thread when the service connects; the listener is answered from
                // here, not from startSetup.
                mService = IInAppBillingService.Stub.asInterface(binder);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No billing service", ""));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // The service's own code becomes the result's code, so setup succeeds only
                    // when isBillingSupported returns 0.
                    listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Billing not supported", ""));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup", ""));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // After this, every call that needs the service fails with IABHELPER_NOT_SET_UP
                // until the service connects again.
                mService = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When binding is refused, the listener is called at once on the caller's thread, before
        // startSetup returns.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device", ""));
        }
    }

    /**
     * The owned purchases that the validator accepts and, when querySkuDetails is set, the
     * details of moreSkus and of the owned items.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
    {
        // Makes blocking binder calls, so a caller not on the worker thread waits until the store
        // answers.
        IInAppBillingService service = requireService();
        Inventory inventory = new Inventory();
        try {
            String continuation = null;
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuation);
                // A nonzero code on any page throws, which discards the pages already read.
                checkResponse(owned, "Error refreshing inventory");
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists are parallel: the signature at index i belongs to the purchase
                // data at index i.
                for (int i = 0; i < data.size(); i++) {
                    Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                    IabResult validation = mValidator.validate(purchase);
                    if (validation.isSuccess()) {
                        inventory.addPurchase(purchase);
                    } else {
                        // A rejected purchase is left out of the inventory and only logged; it is
                        // not consumed here.
                        Log.w(TAG, "Owned " + purchase.getSku() + " not accepted: " + validation);
                    }
                }
                // The service returns a token while more pages remain; a missing or empty token
                // ends the loop.
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuation != null && !continuation.isEmpty());

            if (querySkuDetails) {
                List<String> skus = new ArrayList<>();
                if (moreSkus != null) {
                    skus.addAll(moreSkus);
                }
                for (Purchase purchase : inventory.getAllPurchases()) {
                    // Owned items already named in moreSkus are not added twice, but repeats
                    // within moreSkus itself are kept.
                    if (!skus.contains(purchase.getSku())) {
                        skus.add(purchase.getSku());
                    }
                }
                for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
                    Bundle query = new Bundle();
                    // subList is copied into a new ArrayList because the bundle takes an
                    // ArrayList. Math.min keeps the last group in range; for example, starting at
                    // 40 of 45 items takes items 40 to 44.
                    query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
                    Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                    checkResponse(details, "Error querying item details");
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inventory.addSkuDetails(new SkuDetails(json));
                    }
                }
            }
        } catch (RemoteException e) {
            // Both failure types become an IabException carrying one of the helper's own codes, so
            // callers handle a single exception type.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Bad data while refreshing inventory");
        }
        return inventory;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
    {
        mWorker.execute(new Runnable()
        {
            @Override
            public void run()
            {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful", "");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    // On failure the listener gets the exception's result and a null inventory; on
                    // success it gets the preset OK result.
                    result = e.getResult();
                }
                // Copies into final locals so the posted Runnable can capture them.
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    /**
     * Opens the store's purchase screen; its result must be handed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
    {
        try {
            // When setup has not completed, requireService throws and the listener is answered
            // through the IabException branch.
            Bundle buy = requireService().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            checkResponse(buy, "Unable to buy item");
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Flow state is recorded only after a buy intent is obtained. An earlier failure
            // therefore goes straight to the listener and leaves any previous flow's state
            // untouched.
            mRequestCode = requestCode;
            mPurchasingSku = sku;
            mPurchaseListener = listener;
            // The request code given here must reach handleActivityResult along with the
            // activity's result, or the listener is never called.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IabException e) {
            listener.onIabPurchaseFinished(e.getResult(), sku, null);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent", ""), sku, null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow", ""), sku, null);
        }
    }

    /**
     * False when the result is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes, or results arriving when no flow is pending, are left
        // for the caller to handle.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String sku = mPurchasingSku;
        // Cleared before any callback, so a repeated result is ignored and a listener that starts
        // a new purchase keeps its fresh state.
        mPurchaseListener = null;

        // Checked before the data, so a cancel reports IABHELPER_USER_CANCELLED whether or not an
        // intent came back.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled", ""), sku, null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response", ""), sku, null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK through getResponseCode. For example, RESULT_OK
        // with RESPONSE_CODE 1 reports code 1 together with the requested item.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item", ""), sku, null);
            return true;
        }
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result", ""), sku, null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data", ""), sku, null);
            return true;
        }
        IabResult validation = mValidator.validate(purchase);
        if (validation.isFailure()) {
            // A rejected purchase is still handed over, with the validator's own result. From here
            // on, the item reported is the purchase's, not the one requested.
            listener.onIabPurchaseFinished(validation, purchase.getSku(), purchase);
        } else {
            // A fresh OK result carries the validator's payload on to the listener.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success", validation.getPayload()), purchase.getSku(), purchase);
        }
        return true;
    }

    public void consume(Purchase purchase) throws IabException
    {
        String token = purchase.getToken();
        // Checked before any service call, so a purchase without a token fails even when billing
        // is not set up.
        if (token == null || token.isEmpty()) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "No token for " + purchase.getSku());
        }
        try {
            int response = requireService().consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /**
     * Answers with one result per purchase, in the same order.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
    {
        mWorker.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<IabResult> results = new ArrayList<>();
                // Each purchase is consumed on its own, so one failure does not stop the rest; the
                // results line up by index with the purchases.
                for (Purchase purchase : purchases) {
                    try {
                        consume(purchase);
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku(), purchase.getOriginalJson()));
                    } catch (IabException e) {
                        results.add(e.getResult());
                    }
                }
                mMainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The caller's list is handed back as given, so it must not be changed
                        // until this callback runs.
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    private IInAppBillingService requireService() throws IabException
    {
        // Reads the field once, so the null check and the returned service come from the same read
        // even if a disconnect clears the field meanwhile.
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(IABHELPER_NOT_SET_UP, "Billing is not set up");
        }
        return service;
    }

    private static void checkResponse(Bundle bundle, String message) throws IabException
    {
        // Anything other than a number, such as a String code, maps to IABHELPER_BAD_RESPONSE,
        // which is nonzero and so throws.
        int response = getResponseCode(bundle.get("RESPONSE_CODE"));
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, message);
        }
    }

    /**
     * The service gives the code as an int or a long; no code means OK.
     */
    private static int getResponseCode(Object code)
    {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            // A Long 0L from the service gives 0 here, the same as an Integer 0.
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }
}
