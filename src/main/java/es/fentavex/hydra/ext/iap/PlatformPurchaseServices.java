/*
 * Connects the engine's purchase bridge to Google Play billing through IabHelper, reporting each
 * outcome to native code through PurchaseServices with the stored cppPointer. The first startSetup
 * runs the helper's asynchronous setup; its listener marks setup done and queries item details,
 * which updateSkus forwards, and any owned purchases are marked pending and consumed. Later
 * startSetup calls query synchronously instead. A completed purchase is also consumed at once.
 * mPendingTransactions holds SKUs awaiting consumption, and the multi-consume listener clears them
 * and reports successes and failures separately. onCreate must run first, since it creates the
 * helper.
 */
package es.fentavex.hydra.ext.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.hydra.services.PurchaseServices;
import es.fentavex.hydra.services.interfaces.PurchaseServicesBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Extension to support In App Purchases
 */
public class PlatformPurchaseServices extends PurchaseServicesBridge implements IabHelper.IPurchaseValidator
{
    // Definitions
    private static final String GATEWAY_NAME = "google_play";

    private static final String TAG = "IAP";

    // Members
    private IabHelper mIabHelper;


    /**
     * Copy of the SKUs from the last startSetup; the async setup listener reads it to build its
     * query.
     */
    private String[] skus;
    private Activity mActivity;
    /**
     * Set by the setup listener after a successful async setup and cleared when a later
     * synchronous query throws, which sends the next startSetup back through the async setup.
     */
    private boolean mSetupDone = false;
    /**
     * Native handle passed to every PurchaseServices callback. startSetup and startPurchase
     * overwrite it, so a callback that finishes after a newer call reports to the newer handle.
     */
    private long cppPointer;

    /**
     * SKUs bought or found owned but not yet consumed; startPurchase does not launch a purchase
     * flow for these.
     */
    private HashSet<String> mPendingTransactions = new HashSet<String>();

    // Interface methods
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
        // The helper receives this object as its purchase validator, which makes validate below
        // its hook.
        mIabHelper = new IabHelper(activity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startSetup(String[] skusToCheck, long cppPointer)
    {
        this.cppPointer = cppPointer;
        // Cloning copies the array, so later changes to the caller's array do not affect the
        // stored list.
        skus = skusToCheck.clone();

        if(mSetupDone)
        {
            List<String> skusToQuery = new ArrayList<String>();
            for (int i = 0; i < skus.length; i++)
            {
                skusToQuery.add(skus[i]);
            }

            try
            {
                // Synchronous query with item details. Unlike the async listener, this path
                // reports success without consuming owned purchases.
                Inventory inventory = mIabHelper.queryInventory(true, skusToQuery);
                if(inventory == null)
                {
                    PurchaseServices.onStartSetupFail(cppPointer);
                }
                else
                {
                    updateSkus(inventory.getAllSkuDetails());
                    PurchaseServices.onGetItemsSuccess(cppPointer);
                }

            }
            catch (IabException ex)
            {
                mSetupDone = false;
                PurchaseServices.onStartSetupFail(cppPointer);
            }
        }
        else
        {
            mIabHelper.startSetup(mSetupFinished);
        }
    }

    private void updateSkus(List<SkuDetails> skuDetailsList)
    {
        // An empty list produces no onUpdateID call.
        if (skuDetailsList.isEmpty())
            return;

        int numOfItems = skuDetailsList.size();
        String[] ids = new String[numOfItems];
        String[] titles = new String[numOfItems];
        String[] prices = new String[numOfItems];
        long[] vPrices = new long[numOfItems];
        String[] priceCurrencies = new String[numOfItems];
        for (int i = 0; i < numOfItems; i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            ids[i] = skuDetails.getSku();
            titles[i] = skuDetails.getTitle();
            prices[i] = skuDetails.getPrice();
            vPrices[i] = skuDetails.getVPrice();
            priceCurrencies[i] = skuDetails.getPriceCurrencyCode();
        }

        // The five arrays are parallel: index i of each describes the same SKU.
        PurchaseServices.onUpdateID(ids, titles, prices, vPrices, priceCurrencies, cppPointer);
    }

    @Override
    public void startPurchase(String sku, long cppPointer)
    {
        this.cppPointer = cppPointer;

        // A SKU still awaiting consumption is not bought again; instead, re-querying lets the
        // inventory listener retry consuming owned purchases.
        if(isPendingTransaction(sku))
        {
            mIabHelper.queryInventoryAsync(false, null, mGotInventoryListener);
            return;
        }

        // 123 is the request code the purchase result comes back under in onActivityResult.
        mIabHelper.launchPurchaseFlow(mActivity, sku, 123, new PurchaseFinishedListener(sku));
    }

    @Override
    public boolean isPendingTransaction(String sku)
    {
        return mPendingTransactions.contains(sku);
    }

    @Override
    public boolean consumeProduct(String id, String payload)
    {
        boolean success = false;
        String sku = id;
        try
        {
            // Synchronous query without item details. success becomes true only if the SKU is
            // owned and consume returns without an IabException.
            Inventory inventory = mIabHelper.queryInventory(false, null);

            Purchase purchase = inventory.getPurchase(sku);
            if (purchase != null)
            {
                mIabHelper.consume(purchase);
                success = true;
            }
        }
        catch (IabException e)
        {
           e.printStackTrace();
        }

        return success;
    }

    @Override
    public void forceFinishPendingTransactions()
    {
        Log.w(TAG, "IAP - Forcefull Finishing All Transactions");

        if(!isHelperReady())
            return;

        try
        {
            // Cleared before the query, so the pending set stays empty even if the query or the
            // consume then fails.
            mPendingTransactions.clear();

            Inventory inventory = mIabHelper.queryInventory(false, null);
            List<Purchase> allPurchases = inventory.getAllPurchases();

            // Consumes every owned purchase, not only those tracked as pending; results arrive in
            // mConsumeMultiFinishedListener.
            mIabHelper.consumeAsync(allPurchases, mConsumeMultiFinishedListener);
        }
        catch(Exception e)
        {
            Log.e(TAG, "IAP - Error Finishing All Transactions: " + e.toString());
        }
    }

    @Override
    public String getGateway()
    {
        return GATEWAY_NAME;
    }



    // Purchase validation
    @Override
    public IabResult validate(Purchase purchaseResult)
    {
        final  String sku = purchaseResult.getSku();
        final  String orderId = purchaseResult.getOrderId();
        final  String payload = purchaseResult.getOriginalJson();
        final  String signature = purchaseResult.getSignature();

        HashMap<String, String> hash = new HashMap<>();

        // The empty map is passed as is, and the native result's code, message and payload become
        // the returned IabResult.
        PurchaseServices.ValidationResult validationResult = PurchaseServices.validate(sku, orderId, signature, payload, hash, cppPointer);

        return new IabResult(validationResult.getCode(), validationResult.getMessage(), validationResult.getPayload());
    }


    // Internal Data
    IabHelper.OnIabSetupFinishedListener mSetupFinished = new IabHelper.OnIabSetupFinishedListener()
    {
        public void onIabSetupFinished(IabResult result)
        {
            // On failure, setup stays not done, so the next startSetup tries the async setup
            // again.
            if(result.isSuccess() == false)
            {
                PurchaseServices.onStartSetupFail(cppPointer);
                return;
            }

            List<String> skusToQuery = new ArrayList<String>();
            for (int i = 0; i < skus.length; i++)
            {
                skusToQuery.add(skus[i]);
            }

            mSetupDone = true;
            // true requests item details for these SKUs so that updateSkus can report titles and
            // prices.
            mIabHelper.queryInventoryAsync(true, skusToQuery, mGotInventoryListener);
        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if(!result.isFailure() && inventory != null)
            {
                List<SkuDetails> skuDetailsList = inventory.getAllSkuDetails();
                updateSkus(skuDetailsList);
                // Owned purchases are marked pending before consuming. This path sends no
                // onGetItemsSuccess; the consume listener reports instead.
                if(!inventory.getAllPurchases().isEmpty())
                {
                    for (Purchase p : inventory.getAllPurchases())
                    {
                        mPendingTransactions.add(p.getSku());
                    }

                    mIabHelper.consumeAsync(inventory.getAllPurchases(), mConsumeMultiFinishedListener);
                }
                else
                {
                    PurchaseServices.onGetItemsSuccess(cppPointer);
                }
            }
            else
            {
                PurchaseServices.onGetItemsFail(cppPointer);
            }
        }
    };

    private boolean isHelperReady()
    {
        return mSetupDone && mIabHelper != null;
    }


    /**
     * Five parallel lists with one entry per purchase, matching the argument lists the multi-item
     * callbacks take.
     */
    private class ConsumedItemsData
    {
        public List<String> skus;
        public List<Integer> responseCodes;
        public List<String> orderIds;
        public List<String> payloads;
        public List<String> messages;

        public ConsumedItemsData()
        {
            skus = new ArrayList<String>();
            responseCodes = new ArrayList<Integer>();
            orderIds  = new ArrayList<String>();
            payloads = new ArrayList<String>();
            messages = new ArrayList<String>();
        }

        public void add(Purchase purchase, IabResult result)
        {
            skus.add(purchase.getSku());
            orderIds.add(purchase.getOrderId());
            responseCodes.add(result.getResponse());
            payloads.add(result.getPayload());
            messages.add(result.getMessage());
        }

        public boolean isEmpty()
        {
            return skus.isEmpty();
        }

    }

    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
    {
        @Override
        public void onConsumeMultiFinished(List<Purchase> consumedPurchases, List<IabResult> results)
        {
            ConsumedItemsData successResults = new ConsumedItemsData();
            ConsumedItemsData failResults = new ConsumedItemsData();

            Iterator<IabResult> resultIterator = results.iterator();
            Iterator<Purchase> consumedPurchaseIterator = consumedPurchases.iterator();
            // Walks results and purchases in step, which assumes both lists have the same length
            // and order. For example, three purchases with two successes give one success call
            // with two entries and one fail call with one.
            while(resultIterator.hasNext())
            {
                IabResult result = resultIterator.next();
                Purchase purchase = consumedPurchaseIterator.next();
                if (result.isSuccess())
                {
                    // Only a successful consume ends the pending state; a SKU whose consume failed
                    // stays pending and keeps startPurchase from buying it.
                    mPendingTransactions.remove(purchase.getSku());

                    successResults.add(purchase, result);
                }
                else
                {
                    failResults.add(purchase, result);
                }
            }

            if(!successResults.isEmpty())
            {
                PurchaseServices.onConsumeMultiItemsSuccess(successResults.skus, successResults.responseCodes, successResults.orderIds, successResults.messages, successResults.payloads, cppPointer);
            }

            if (!failResults.isEmpty())
            {
                // Failures are reported without payloads; only the success call receives them.
                PurchaseServices.onConsumeMultiItemsFail(failResults.skus, failResults.responseCodes, failResults.orderIds, failResults.messages, cppPointer);
            }

        }
    };

    private class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener
    {
        private String targetSku;

        public PurchaseFinishedListener(String id)
        {
            targetSku = id;
        }

        public void onIabPurchaseFinished(IabResult result, String sku, Purchase info)
        {
            // An empty SKU from the helper falls back to the one this listener was created for.
            if (sku.isEmpty())
            {
                sku = targetSku;
            }

            if (result.isFailure())
            {
                // Both the helper's own cancel code and the billing service's cancel code count as
                // a user cancel.
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED)
                {
                    PurchaseServices.onPurchaseItemsCancel(sku, result.getMessage(), cppPointer);
                }
                else
                {
                    PurchaseServices.onPurchaseItemsFail(sku, result.getMessage(), cppPointer);
                }
            }
            else
            {
                final List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(info);

                // Marked pending before consuming, so a repeat startPurchase for this SKU
                // re-queries instead of buying again until the consume succeeds.
                mPendingTransactions.add(sku);
                mIabHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            }
        }
    }
}
