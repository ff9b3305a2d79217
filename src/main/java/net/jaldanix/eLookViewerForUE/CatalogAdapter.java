/*
 * Fills a spinner with one label per catalog entry, read from its nameId string resource, and
 * greys out each entry whose sku is in the owned list. Positions match catalog indices, so
 * isEnabled looks the sku up by position.
 */
package net.jaldanix.eLookViewerForUE;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the catalog entries, in catalog order. Owned entries can't be chosen.
 */
public class CatalogAdapter extends ArrayAdapter<String> {

	private CatalogEntry[] mCatalog;
	private List<String> mOwnedItems = new ArrayList<String>();

	public CatalogAdapter(Context context, CatalogEntry[] catalog) {
		super(context, android.R.layout.simple_spinner_item);
		mCatalog = catalog;
		for (CatalogEntry entry : catalog)
			add(context.getString(entry.nameId));
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public void setOwnedItems(List<String> ownedItems) {
		mOwnedItems = ownedItems;
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports all items enabled only while nothing is owned.
		return mOwnedItems.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return !mOwnedItems.contains(mCatalog[position].sku);
	}
}
