package net.jaldanix.eLookViewerForUE;

/**
 * An item for sale. Purchase sets nameId to the normal or the cancel label before it lists the
 * entries.
 */
public class CatalogEntry {

	public enum Managed {
		MANAGED, UNMANAGED, SUBSCRIPTION
	}

	public String sku;
	public int nameId;
	public Managed managed;

	public CatalogEntry(String sku, int nameId, Managed managed) {
		this.sku = sku;
		this.nameId = nameId;
		this.managed = managed;
	}

	public static CatalogEntry[] CATALOG = new CatalogEntry[] {
			new CatalogEntry("net.jaldanix.elookviewerforue.no_ads", R.string.purchase_item_no_ad, Managed.MANAGED),
			new CatalogEntry("android.test.purchased", R.string.android_test_purchase, Managed.MANAGED) };
}
