/*
 * Parses an item's details JSON once at construction into final fields, of which only productId is
 * required.
 */
package es.fentavex.hydra.ext.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details, read from the billing service's item details.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    private final long mPriceMicros;
    private final String mCurrencyCode;

    public SkuDetails(String details) throws JSONException
    {
        JSONObject json = new JSONObject(details);
        // A missing productId throws JSONException; for the other absent fields optString gives an
        // empty string and optLong gives 0.
        mSku = json.getString("productId");
        mTitle = json.optString("title");
        mPrice = json.optString("price");
        // Kept as a long because micros soon pass the int range: a price of 3,000.00 is already
        // 3,000,000,000 micros.
        mPriceMicros = json.optLong("price_amount_micros");
        mCurrencyCode = json.optString("price_currency_code");
    }

    public String getSku()
    {
        return mSku;
    }

    public String getTitle()
    {
        return mTitle;
    }

    /**
     * The price as the store formats it.
     */
    public String getPrice()
    {
        return mPrice;
    }

    /**
     * The price in micros: 1990000 for 1.99.
     */
    public long getVPrice()
    {
        return mPriceMicros;
    }

    public String getPriceCurrencyCode()
    {
        return mCurrencyCode;
    }
}
