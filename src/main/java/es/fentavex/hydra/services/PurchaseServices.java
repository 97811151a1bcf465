/*
 * Static facade for in-app purchases. Setup, purchase, consume and pending-transaction calls go to
 * a bridge, which is a no-op unless `load()` can create the extension class. Results go back to
 * native code through the `native` methods, each carrying the caller's `long` callback handle.
 * `validate` is the only call that returns a value, as a `ValidationResult`.
 */
package es.fentavex.hydra.services;

import android.content.Intent;

import es.fentavex.hydra.services.interfaces.PurchaseServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.List;
import java.util.Map;

public class PurchaseServices {

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.iap.PlatformPurchaseServices";
    private static PurchaseServicesBridge mPurchaseServices;

    static {
        mPurchaseServices = new EmptyPurchaseServicesBridge();
    }

    protected static ServiceBridge load() {
        // The current bridge is passed as the fallback, so a failed reflective load keeps the
        // empty implementation.
        mPurchaseServices = HydraServices.loadService(EXT_CLASS, mPurchaseServices);
        return mPurchaseServices;
    }

    /**
     * The five arrays are read in parallel: index i of each describes the same item.
     */
    public static native void onUpdateID(String[] ids, String[] titles, String[] prices,
                                         long[] amounts, String[] currencyCodes, long callback);

    public static native void onGetItemsFail(long callback);

    public static native void onGetItemsSuccess(long callback);

    public static native void onStartSetupFail(long callback);

    public static void startSetup(String[] items, long callback) {
        // Progress is reported later through the native callbacks, using the same `callback`
        // handle.
        mPurchaseServices.startSetup(items, callback);
    }

    /**
     * Lists are parallel by index, one entry per consumed item; the success variant also carries
     * payloads.
     */
    public static native void onConsumeMultiItemsSuccess(List<String> ids, List<Integer> responses,
                                    List<String> orderIds, List<String> messages,
                                    List<String> payloads, long callback);

    public static native void onConsumeMultiItemsFail(List<String> ids, List<Integer> responses,
                                  List<String> orderIds, List<String> messages, long callback);

    public static native void onPurchaseItemsCancel(String itemId, String msg, long callback);

    public static native void onPurchaseItemsFail(String itemId, String msg, long callback);

    public static native void onInitConsumeMultiItemsSuccess(List<String> ids, long callback);

    /**
     * Synchronous call into native code. Its answer comes back as a `ValidationResult` built
     * there.
     */
    public static native ValidationResult validate(String itemId, String receipt, String signature,
                                                   String payload, Map<String, String> productInfo, long callback);

    public static void startPurchase(String id, long callback) {
        mPurchaseServices.startPurchase(id, callback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPurchaseServices.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isPendingTransaction(String itemId) {
        return mPurchaseServices.isPendingTransaction(itemId);
    }

    public static boolean consumeProduct(String itemId, String payload) {
        return mPurchaseServices.consumeProduct(itemId, payload);
    }

    public static void forceFinishPendingTransactions() {
        mPurchaseServices.forceFinishPendingTransactions();
    }

    public static String getGateway() {
        return mPurchaseServices.getGateway();
    }

    /**
     * Holds the code, message and payload returned by `validate`; it has no setters.
     */
    public static class ValidationResult {
        private int code;
        private String message;
        private String payload;

        public ValidationResult(int code, String message, String payload) {
            this.code = code;
            this.message = message;
            this.payload = payload;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * Fallback without a store: setup reports success at once, purchases do nothing, the boolean
     * queries return false, and the gateway is `"none"`.
     */
    private static class EmptyPurchaseServicesBridge extends PurchaseServicesBridge {

        @Override
        public void startSetup(String[] items, long callback) {
            // Reported synchronously on the caller's thread, before `startSetup` returns.
            PurchaseServices.onGetItemsSuccess(callback);
        }

        @Override
        public void startPurchase(String productId, long callback) {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public boolean isPendingTransaction(String id) {
            return false;
        }

        @Override
        public boolean consumeProduct(String id, String payload) {
            return false;
        }

        @Override
        public void forceFinishPendingTransactions() {

        }

        @Override
        public String getGateway() {
            return "none";
        }
    }

}
