/*
 * Parses one purchase's JSON at construction and keeps the raw text and signature beside the
 * parsed fields, so both can be handed on unchanged for checking.
 */
package es.fentavex.hydra.ext.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the billing service's purchase data and its signature.
 */
public class Purchase
{
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String purchaseData, String signature) throws JSONException
    {
        JSONObject json = new JSONObject(purchaseData);
        mOriginalJson = purchaseData;
        mSignature = signature;
        // getString throws JSONException when productId is absent, so a purchase without a SKU is
        // never built; optString turns the other absent fields into empty strings instead.
        mSku = json.getString("productId");
        mOrderId = json.optString("orderId");
        mToken = json.optString("purchaseToken");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getOrderId()
    {
        return mOrderId;
    }

    public String getOriginalJson()
    {
        return mOriginalJson;
    }

    public String getSignature()
    {
        return mSignature;
    }

    String getToken()
    {
        return mToken;
    }
}
