/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.services.PurchaseServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Map;

@Implements(PurchaseServices.class)
public class ShadowPurchaseServices
{
	/** The code the game gives a purchase whose signature it cannot verify. */
	public static final int VERIFICATION_FAILED = -1003;

	@Implementation
	protected static void onUpdateID(String[] ids, String[] titles, String[] prices, long[] amounts, String[] currencyCodes, long callback)
	{
		NativeLog.call("PurchaseServices.onUpdateID", ids, titles, prices, amounts, currencyCodes, callback);
	}

	@Implementation
	protected static void onGetItemsFail(long callback)
	{
		NativeLog.call("PurchaseServices.onGetItemsFail", callback);
	}

	@Implementation
	protected static void onGetItemsSuccess(long callback)
	{
		NativeLog.call("PurchaseServices.onGetItemsSuccess", callback);
	}

	@Implementation
	protected static void onStartSetupFail(long callback)
	{
		NativeLog.call("PurchaseServices.onStartSetupFail", callback);
	}

	@Implementation
	protected static void onConsumeMultiItemsSuccess(List<String> ids, List<Integer> responses, List<String> orderIds, List<String> messages, List<String> payloads, long callback)
	{
		NativeLog.call("PurchaseServices.onConsumeMultiItemsSuccess", ids, responses, orderIds, messages, payloads, callback);
	}

	@Implementation
	protected static void onConsumeMultiItemsFail(List<String> ids, List<Integer> responses, List<String> orderIds, List<String> messages, long callback)
	{
		NativeLog.call("PurchaseServices.onConsumeMultiItemsFail", ids, responses, orderIds, messages, callback);
	}

	@Implementation
	protected static void onPurchaseItemsCancel(String itemId, String msg, long callback)
	{
		NativeLog.call("PurchaseServices.onPurchaseItemsCancel", itemId, msg, callback);
	}

	@Implementation
	protected static void onPurchaseItemsFail(String itemId, String msg, long callback)
	{
		NativeLog.call("PurchaseServices.onPurchaseItemsFail", itemId, msg, callback);
	}

	/** A purchase without a signature is rejected; the payload is handed back with the answer. */
	@Implementation
	protected static PurchaseServices.ValidationResult validate(String itemId, String receipt, String signature, String payload, Map<String, String> productInfo, long callback)
	{
		NativeLog.call("PurchaseServices.validate", itemId, receipt, signature, payload, productInfo, callback);
		if (signature == null || signature.isEmpty()) {
			return new PurchaseServices.ValidationResult(VERIFICATION_FAILED, "No signature for " + itemId, payload);
		}
		return new PurchaseServices.ValidationResult(0, "Validated " + receipt, payload);
	}
}
