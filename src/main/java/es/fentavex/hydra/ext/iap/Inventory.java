/*
 * Collects the item details and owned purchases from one query into two maps keyed by SKU, filled
 * through the package-private add methods and read back as lists. LinkedHashMap keeps the order in
 * which SKUs were first added, and a second entry with the same SKU replaces the first in place.
 */
package es.fentavex.hydra.ext.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items' details and the owned purchases that one query found.
 */
public class Inventory
{
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<>();

    void addSkuDetails(SkuDetails details)
    {
        mSkuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase)
    {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public List<SkuDetails> getAllSkuDetails()
    {
        // A fresh list on each call, so callers may change it without touching the inventory.
        return new ArrayList<>(mSkuDetails.values());
    }

    /**
     * Null when the item is not owned.
     */
    public Purchase getPurchase(String sku)
    {
        return mPurchases.get(sku);
    }

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<>(mPurchases.values());
    }
}
