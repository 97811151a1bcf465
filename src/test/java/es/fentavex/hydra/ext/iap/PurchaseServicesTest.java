/*
 * Exercises the in-app purchase bridge against a simulated store and checks the native callbacks
 * it records and its pending-transaction state. Each purchase test first runs setUpStore, which
 * adds products, starts the game and waits for setup request 9 to succeed. A purchase then goes
 * startPurchase, then answerPurchaseScreen, which hands the store's answer to the game. After that
 * come cancel, fail, or validate followed by consume callbacks, each ending with the request id it
 * was started with.
 */
package es.fentavex.hydra.ext.iap;

import android.app.Activity;
import android.content.Intent;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.services.PurchaseServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseServicesTest extends GameHarness
{
	private FantasyWars game;

	private void setUpStore()
	{
		// Prices go in as micro-units and come back both raw and formatted: 1990000 / 1,000,000
		// gives "1.99 EUR".
		playStore.addProduct("gems_100", "100 gems", 1990000, "EUR");
		playStore.addProduct("gems_500", "500 gems", 7990000, "EUR");
		game = startGame();
		// "not_sold" is requested but never added to the store, so onUpdateID lists only the two
		// added products. The 9 is the request id echoed at the end of the callbacks.
		PurchaseServices.startSetup(new String[]{"gems_100", "gems_500", "not_sold"}, 9L);
		// Waiting for the success callback ensures every test begins with setup finished, before
		// any purchase is started.
		awaitNative("PurchaseServices.onGetItemsSuccess(9)");
	}

	/** The store's purchase screen answers, and the answer reaches the game as the system hands it. */
	private void answerPurchaseScreen()
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
		Intent answer = playStore.takePurchaseScreenResult();
		// The result code mirrors the store's RESPONSE_CODE extra. 0 maps to RESULT_OK, and any
		// other value maps to RESULT_CANCELED, including the -1 used when the extra is missing.
		int resultCode = answer.getIntExtra("RESPONSE_CODE", -1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// Reusing the request code of the last intent sender request lets the game match this
		// answer to the purchase it started.
		game.onActivityResult(request.requestCode, resultCode, answer);
	}

	@Test
	public void setupReportsTheItemsOnSale()
	{
		setUpStore();

		assertEquals("PurchaseServices.onUpdateID([gems_100, gems_500], [100 gems, 500 gems], [1.99 EUR, 7.99 EUR], [1990000, 7990000], [EUR, EUR], 9)",
			awaitNative("PurchaseServices.onUpdateID"));
		assertEquals("google_play", PurchaseServices.getGateway());
	}

	@Test
	public void aPurchaseTheUserCancelsIsReportedAsCancelled()
	{
		setUpStore();
		// Nothing was marked paid, so the screen's answer ends as a cancel carrying the store's
		// message and request id 10.
		PurchaseServices.startPurchase("gems_100", 10L);
		answerPurchaseScreen();

		assertEquals("PurchaseServices.onPurchaseItemsCancel(gems_100, User canceled, 10)", awaitNative("PurchaseServices.onPurchaseItemsCancel"));
		assertFalse(PurchaseServices.isPendingTransaction("gems_100"));
	}

	@Test
	public void aPaidPurchaseIsValidatedThenConsumed()
	{
		setUpStore();
		playStore.markPaid("gems_100", "signature-1");
		PurchaseServices.startPurchase("gems_100", 11L);
		answerPurchaseScreen();

		// Between the screen's answer and consumption, the product counts as pending.
		assertTrue(PurchaseServices.isPendingTransaction("gems_100"));
		// The validate call carries the product id, the order id, the signature given to markPaid
		// and the purchase JSON, which must name the product.
		String validate = awaitNative("PurchaseServices.validate(gems_100, GPA.stand-in.1, signature-1, {");
		assertTrue(validate, validate.contains("\"productId\":\"gems_100\""));
		String consumed = awaitNative("PurchaseServices.onConsumeMultiItemsSuccess");
		// The consume report holds parallel arrays, one entry per item: product ids, a 0 code,
		// order ids and messages.
		assertTrue(consumed, consumed.startsWith("PurchaseServices.onConsumeMultiItemsSuccess([gems_100], [0], [GPA.stand-in.1], [Consumed gems_100]"));
		assertFalse(PurchaseServices.isPendingTransaction("gems_100"));
		// Once consumed, nothing is left for consumeProduct, so it returns false.
		assertFalse(PurchaseServices.consumeProduct("gems_100", ""));
	}

	@Test
	public void aPurchaseTheGameCannotValidateFails()
	{
		setUpStore();
		// An empty signature makes the purchase fail with "No signature for gems_500" instead of
		// reaching validation.
		playStore.markPaid("gems_500", "");
		PurchaseServices.startPurchase("gems_500", 12L);
		answerPurchaseScreen();

		assertEquals("PurchaseServices.onPurchaseItemsFail(gems_500, No signature for gems_500, 12)", awaitNative("PurchaseServices.onPurchaseItemsFail"));
		assertFalse(PurchaseServices.isPendingTransaction("gems_500"));
		// A failed purchase is never consumed, so no consume callback of any kind may appear.
		assertTrue(nativeCalls().stream().noneMatch(call -> call.startsWith("PurchaseServices.onConsumeMultiItems")));
	}

	@Test
	public void anOwnedItemIsConsumedOnRequestOrWhenForcedToFinish()
	{
		setUpStore();
		// Both are paid, but the game is gone before the store's answer arrives.
		playStore.markPaid("gems_100", "signature-2");
		PurchaseServices.startPurchase("gems_100", 13L);
		playStore.markPaid("gems_500", "signature-3");
		PurchaseServices.startPurchase("gems_500", 14L);

		// The first call finds the owned gems_100 and returns true. The second returns false
		// because that item is already consumed.
		assertTrue(PurchaseServices.consumeProduct("gems_100", ""));
		assertFalse(PurchaseServices.consumeProduct("gems_100", ""));
		// Only gems_500 is still owned, so the forced finish consumes just that item, reported in
		// one callback.
		PurchaseServices.forceFinishPendingTransactions();
		assertTrue(awaitNative("PurchaseServices.onConsumeMultiItemsSuccess").startsWith("PurchaseServices.onConsumeMultiItemsSuccess([gems_500], [0]"));
		assertFalse(PurchaseServices.consumeProduct("gems_500", ""));
	}

	@Test
	public void anItemTheStoreDoesNotSellFails()
	{
		setUpStore();
		// A product the store does not sell fails at once with request id 16, and no purchase
		// screen is opened, as the null last request shows.
		PurchaseServices.startPurchase("not_sold", 16L);

		assertEquals("PurchaseServices.onPurchaseItemsFail(not_sold, Unable to buy item, 16)", awaitNative("PurchaseServices.onPurchaseItemsFail"));
		assertEquals(null, shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void setupFailsWhenNoBillingServiceCanBeBound()
	{
		// With the billing bind action made unbindable, setup reports onStartSetupFail with its
		// own id 15 instead of listing items. No products are needed for this.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		startGame();
		PurchaseServices.startSetup(new String[]{"gems_100"}, 15L);

		assertEquals("PurchaseServices.onStartSetupFail(15)", awaitNative("PurchaseServices.onStartSetupFail"));
	}
}
