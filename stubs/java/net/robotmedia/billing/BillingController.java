/*
 * Stand-in for the robotmedia in-app billing library (not served by any registry here): no store
 * is reached. Every purchase or subscription request is answered RESULT_USER_CANCELED, so nothing
 * is ever paid; a transaction exists only where a test's own call records it.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.robotmedia.billing.model.Transaction;

public class BillingController {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}

	public interface IBillingObserver {
		void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

		void onRequestPurchaseResponse(String itemId, ResponseCode response);
	}

	private static List<Transaction> transactions = new ArrayList<Transaction>();
	private static List<IBillingObserver> observers = new ArrayList<IBillingObserver>();

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	public static List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>(transactions);
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		for (IBillingObserver observer : new ArrayList<IBillingObserver>(observers))
			observer.onRequestPurchaseResponse(itemId, ResponseCode.RESULT_USER_CANCELED);
	}

	public static void requestSubscription(Context context, String itemId, boolean confirm, String developerPayload) {
		requestPurchase(context, itemId, confirm, developerPayload);
	}

	/** For tests only: replaces the recorded transactions, as the store would report them. */
	public static void setTransactionsForTest(Transaction... recorded) {
		transactions = new ArrayList<Transaction>(Arrays.asList(recorded));
		for (Transaction t : recorded)
			for (IBillingObserver observer : new ArrayList<IBillingObserver>(observers))
				observer.onPurchaseStateChanged(t.productId, t.purchaseState);
	}
}
