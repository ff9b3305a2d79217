/*
 * Tests the Purchase screen's catalogue, owned-items list and buy button under Robolectric, with
 * BillingController's transactions set per test. One test reaches Purchase from a logged-in viewer
 * and buys from a store that answers unpaid. The others open Purchase directly with recorded
 * transactions. tearDown calls setTransactionsForTest with no arguments so that no recorded
 * transaction carries into the next test.
 */
package net.jaldanix.eLookViewerForUE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import net.jaldanix.SDK.libElvSDK;
import net.jaldanix.stubs.UAServer;
import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.model.Transaction.PurchaseState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchase against the store stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private static final String NO_ADS = "net.jaldanix.elookviewerforue.no_ads";
	private static final String TEST_ITEM = "android.test.purchased";

	@After
	public void tearDown() {
		BillingController.setTransactionsForTest();
	}

	private static Purchase open() {
		return Robolectric.buildActivity(Purchase.class).setup().get();
	}

	@Test
	public void buyFromTheViewerEndsInTheSorryDialog() throws Exception {
		// try-with-resources closes the server, and so frees its fixed port, even when an
		// assertion fails.
		try (UAServer server = Support.uaServer()) {
			viewer screen = Support.viewerAfterLogin("Admin", "admin").get();
			screen.findViewById(R.id.button_NoAds).performClick();
			// Support.next builds the activity the viewer's click asked for, so Purchase starts
			// with the viewer's intent.
			Purchase purchase = Support.next(screen);
			Spinner items = (Spinner) purchase.findViewById(R.id.item_choices);
			assertEquals(2, items.getAdapter().getCount());
			assertEquals("No ads", items.getAdapter().getItem(0));
			assertEquals("Test purchase", items.getAdapter().getItem(1));

			purchase.findViewById(R.id.buy_button).performClick();
			// Runs whatever the buy click posted to the main looper before the dialog is read.
			shadowOf(purchase.getMainLooper()).idle();
			assertEquals("Sorry, you did not buy \"No ads\", please try again.", Support.dialogMessage());
			((libElvSDK) RuntimeEnvironment.getApplication()).ClearSDK();
		}
	}

	@Test
	public void ownedItemsAreListedAndCannotBeChosen() {
		// Owning No ads lists it as owned and disables its catalogue row. The selection then sits
		// on row 1, the next enabled row, and buy stays enabled.
		BillingController.setTransactionsForTest(new Transaction(NO_ADS, PurchaseState.PURCHASED));
		Purchase purchase = open();
		Adapter owned = ((ListView) purchase.findViewById(R.id.owned_items)).getAdapter();
		assertEquals("No ads", owned.getItem(0));
		Spinner items = (Spinner) purchase.findViewById(R.id.item_choices);
		assertFalse(((CatalogAdapter) items.getAdapter()).isEnabled(0));
		assertTrue(((CatalogAdapter) items.getAdapter()).isEnabled(1));
		assertEquals(1, items.getSelectedItemPosition());
		assertTrue(purchase.findViewById(R.id.buy_button).isEnabled());
	}

	@Test
	public void everyItemRecordedTurnsBuyOffAndARefundShowsTheCancelLabel() {
		// Both catalogue items are recorded, one refunded and one purchased, so no row is left to
		// buy and the button is off. The refunded item is relabelled in the catalogue, and only
		// the purchased one is listed as owned.
		BillingController.setTransactionsForTest(new Transaction(NO_ADS, PurchaseState.REFUNDED),
				new Transaction(TEST_ITEM, PurchaseState.PURCHASED));
		Purchase purchase = open();
		assertFalse(purchase.findViewById(R.id.buy_button).isEnabled());
		Spinner items = (Spinner) purchase.findViewById(R.id.item_choices);
		assertEquals("No ads (cancelled)", items.getAdapter().getItem(0));
		assertEquals("Test purchase", ((ListView) purchase.findViewById(R.id.owned_items)).getAdapter().getItem(0));
	}

	@Test
	public void nothingBoughtShowsThePlaceholder() {
		// With no transactions at all, the owned list shows a placeholder row instead of being
		// empty.
		Purchase purchase = open();
		assertEquals("Nothing bought yet", ((ListView) purchase.findViewById(R.id.owned_items)).getAdapter().getItem(0));
	}
}
