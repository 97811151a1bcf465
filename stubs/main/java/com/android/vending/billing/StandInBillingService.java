/*
 * Stand-in for the Play Store's in-app billing service (a billing service, not rebuilt). It answers
 * unpaid: nothing is owned, and a purchase screen comes back cancelled. Only a test's own call to
 * markPaid lets the next purchase of an item go through. The host binds it (never the game's code).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<>();
	private final Map<String, String> mPaid = new LinkedHashMap<>();
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<>();
	private final Map<String, String> mSignatures = new LinkedHashMap<>();
	private Intent mPurchaseScreenResult;
	private int mOrders;

	public StandInBillingService(Context context)
	{
		mContext = context;
	}

	/** Lists an item in the store's catalogue. */
	public void addProduct(String sku, String title, long priceMicros, String currencyCode)
	{
		try {
			JSONObject details = new JSONObject()
				.put("productId", sku)
				.put("type", "inapp")
				.put("title", title)
				.put("price", String.format(java.util.Locale.US, "%.2f %s", priceMicros / 1e6, currencyCode))
				.put("price_amount_micros", priceMicros)
				.put("price_currency_code", currencyCode);
			mCatalogue.put(sku, details);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** For tests only: the next purchase of sku is paid, and carries this signature. */
	public void markPaid(String sku, String signature)
	{
		mPaid.put(sku, signature);
	}

	/** What the store's purchase screen hands back for the last buy intent. */
	public Intent takePurchaseScreenResult()
	{
		Intent result = mPurchaseScreenResult;
		mPurchaseScreenResult = null;
		return result;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// The store's service also answers OK for "subs" where subscriptions are supported; this
		// one accepts only "inapp", at version 3 or above.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_ERROR;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.containsKey(sku)) {
				details.add(mCatalogue.get(sku).toString());
			}
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		// The store's service refuses an item that is already owned; here a paid mark replaces the
		// owned purchase, and otherwise the screen comes back cancelled. Either way the outcome is
		// fixed when the intent is built, not by the user on the screen.
		if (!mCatalogue.containsKey(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		if (mPaid.containsKey(sku)) {
			String signature = mPaid.remove(sku);
			try {
				JSONObject purchase = new JSONObject()
					.put("orderId", "GPA.stand-in." + (++mOrders))
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", "token." + sku + "." + mOrders);
				mOwned.put(sku, purchase);
				mSignatures.put(sku, signature);
				screen.putExtra("RESPONSE_CODE", RESULT_OK);
				screen.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
				screen.putExtra("INAPP_DATA_SIGNATURE", signature);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			screen.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		mPurchaseScreenResult = screen;
		Bundle result = response(RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		// type and continuationToken are ignored, and no continuation token is ever returned, so
		// all owned purchases come in one page.
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue().toString());
			signatures.add(mSignatures.get(owned.getKey()));
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, JSONObject> owned : mOwned.entrySet()) {
			if (owned.getValue().optString("purchaseToken").equals(purchaseToken)) {
				mOwned.remove(owned.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
