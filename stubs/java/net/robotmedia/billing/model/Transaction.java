/*
 * Stand-in for the robotmedia in-app billing library: a transaction as the store reports it.
 */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED, EXPIRED
	}

	public String productId;
	public PurchaseState purchaseState;

	public Transaction(String productId, PurchaseState purchaseState) {
		this.productId = productId;
		this.purchaseState = purchaseState;
	}
}
