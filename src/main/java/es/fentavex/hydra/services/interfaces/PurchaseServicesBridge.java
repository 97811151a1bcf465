/*
 * Declares abstract in-app purchase operations. It covers setup with an array of product keys,
 * purchase and consumption by key, pending-transaction handling, and a String naming the gateway.
 */
package es.fentavex.hydra.services.interfaces;

public abstract class PurchaseServicesBridge extends ServiceBridge
{
    public abstract void startSetup(String[] productKeys, long callbackContext);

    public abstract boolean isPendingTransaction(String productKey);

    public abstract boolean consumeProduct(String productKey, String payload);

    public abstract void startPurchase(String productKey, long callbackContext);

    public abstract void forceFinishPendingTransactions();

    public abstract String getGateway();
}
