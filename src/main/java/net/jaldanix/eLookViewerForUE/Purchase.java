/*
 * Shows the in-app purchase screen: a spinner of catalog entries with a buy button, and a list of
 * products the billing library reports as purchased. onCreate registers a receiver for two billing
 * broadcasts and sets the static context. Then setupWidgets must run before updateOwnedItems,
 * because updateOwnedItems uses mCatalogAdapter and mOwnedItemsTable, which setupWidgets creates.
 * A buy click sends a purchase or subscription request and sets isProgress. A request-response
 * broadcast shows a result dialog whose OK button can start a task that keeps a progress dialog up
 * until a state-change broadcast clears isProgress.
 */
package net.jaldanix.eLookViewerForUE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

public class Purchase extends Activity {
	
	private String TAG=new String("purchase");

	private Button mBuyButton; 	//view
	private Spinner mSelectItemSpinner;
	private ListView mOwnedItemsTable;
	private CatalogEntry mSelectedItem;
	/**
	 * Starts true and is set true again on every buy click; only a BillingStateChnage broadcast
	 * sets it false, which ends asncTaskUpdateProgress and lets a success dialog's OK skip
	 * starting it.
	 */
	private boolean isProgress = true;  //look transaction for update progress dialog
	/**
	 * Application context, assigned in onCreate before setupWidgets runs; the static
	 * getPurchaseState reads it, so it needs this set first.
	 */
	private static Context context;
	private CatalogAdapter mCatalogAdapter;
	private final ButtonBillingReceiver receiver = new ButtonBillingReceiver();
	private Button m_butBack1, m_butBack2;
	private ImageView Img_back;

	/**
	 * Local mirror of purchase states; getPurchaseState maps each Transaction.PurchaseState onto
	 * one of these, using NO_PURCHASE when no transaction matches or the state is not one of the
	 * four listed.
	 */
	public enum MapPurchase{
		NO_PURCHASE,
		PURCHASED,
		CANCELLED,
		REFUNDED,
        EXPIRED,
	} 	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_purchase);
	        
	        m_butBack1 = (Button)findViewById(R.id.butBack1);
	        m_butBack1.setOnClickListener(ButtonClickListener);

	        m_butBack2 = (Button)findViewById(R.id.butBack2);
	        m_butBack2.setOnClickListener(ButtonClickListener);
	        
	        Img_back = (ImageView)findViewById(R.id.img_back);
		    Img_back.setOnClickListener(ButtonClickListener);
	        // Both billing actions are received for the whole life of the activity; onDestroy
	        // unregisters the same receiver instance.
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(viewer.BillingStateChnage);
	        filter.addAction(viewer.BillingRequestResponse);
	        registerReceiver(receiver, filter);
	        // Must be assigned before setupWidgets, whose loops call the static getPurchaseState.
	        context=getApplicationContext();
	        setupWidgets();
	        updateOwnedItems();
	    }

	 @Override
	    public void onDestroy() {
	        unregisterReceiver(receiver);
	        super.onDestroy();
	    }

	    /**
	     * Rebuilds two lists from the billing library's stored transactions. SKUs in PURCHASED
	     * state go to the catalog adapter, and their catalog display names go to the owned-items
	     * ListView. A PURCHASED SKU missing from CatalogEntry.CATALOG still reaches the adapter
	     * but adds no row. Called from onCreate and on every BillingStateChnage broadcast.
	     */
	    private void updateOwnedItems() {
	    	List<Transaction> transactions=BillingController.getTransactions(this);
	    	ArrayList<String> ownedItems = new ArrayList<String>();
	    	ArrayList<String> ownedItemsShow = new ArrayList<String>();
	    	Log.d(TAG, "ownedItems numbers : "+transactions.size());
	    	for(Transaction t:transactions)
	    	{
	    		Log.d(TAG, "productID:"+t.productId+" product state:"+t.purchaseState.toString());
	    		if(t.purchaseState==Transaction.PurchaseState.PURCHASED)
	    		{
		    		ownedItems.add(t.productId);
		    		for(CatalogEntry cata:CatalogEntry.CATALOG)
		    		{
		    			if(t.productId.equals(cata.sku))
		    			{
		    				
				    		ownedItemsShow.add(this.getString(cata.nameId));
		    			}
		    		}
	    		}
	    	}
	        mCatalogAdapter.setOwnedItems(ownedItems);
	  
	        // With nothing owned, the list shows one placeholder row from bought_no_item instead
	        // of staying empty.
	        if(ownedItemsShow.size()==0)
	        	ownedItemsShow.add(this.getString(R.string.bought_no_item));
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_row, R.id.item_name, ownedItemsShow);
	        mOwnedItemsTable.setAdapter(adapter);
	    }

	    /**
	     * Wires the buy button and spinner, gives each catalog entry its display string, and
	     * preselects the first entry with no purchase. For example, if the first matching
	     * transaction for a SKU is CANCELLED, its name comes from findCancel_nameString; if it is
	     * PURCHASED, find_nameString is used. When no entry is in NO_PURCHASE state, both the
	     * button and the spinner are disabled.
	     */
	    private void setupWidgets() {
	    	 
	        mBuyButton = (Button)findViewById(R.id.buy_button);
	        mBuyButton.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // mSelectedItem is set only by the spinner's selection listener, so a click
					 // relies on that listener having fired first.
					 if (mSelectedItem.managed != CatalogEntry.Managed.SUBSCRIPTION) {
						 BillingController.requestPurchase(Purchase.this, mSelectedItem.sku, true, null);
				            
				      } else {
				    	  BillingController.requestSubscription(Purchase.this, mSelectedItem.sku, true, null);
				      }
					// Re-arms the flag so the dialog after a successful response waits for the
					// next state-change broadcast.
					isProgress=true;
				}
			});
	        mSelectItemSpinner = (Spinner) findViewById(R.id.item_choices);
	        for(CatalogEntry cata:CatalogEntry.CATALOG)
	        {
	        	// Names must be set here, before the adapter is built and before the setSelection
	        	// lookup below, since both use nameId; CANCELLED and REFUNDED entries get the
	        	// cancel variant.
	        	if(getPurchaseState(cata.sku)!=MapPurchase.CANCELLED&&getPurchaseState(cata.sku)!=MapPurchase.REFUNDED)
	        		cata.nameId=find_nameString(cata.sku);
	        	else
	        		cata.nameId=findCancel_nameString(cata.sku);
	        }
	        mCatalogAdapter = new CatalogAdapter(this, CatalogEntry.CATALOG);
	        mSelectItemSpinner.setAdapter(mCatalogAdapter);
	        boolean Item_buy_tag=false;
	        for(CatalogEntry cata:CatalogEntry.CATALOG)
	        {
	        	if(getPurchaseState(cata.sku)==MapPurchase.NO_PURCHASE)
	        	{
	        		// The adapter is searched by display string, which relies on nameId having
	        		// been assigned in the loop above.
	        		mSelectItemSpinner.setSelection(mCatalogAdapter.getPosition(context.getString(cata.nameId)));
	        		mBuyButton.setEnabled(true);
	        		Item_buy_tag=true;
		            break;
	        	}
	        }
	        if(!Item_buy_tag)
	        {
	        	mBuyButton.setEnabled(false);
	        	mSelectItemSpinner.setEnabled(false);
	        }
	        mSelectItemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Spinner positions match CATALOG indexes because the adapter was built from
					// that same array.
					mSelectedItem=CatalogEntry.CATALOG[position];
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	        mOwnedItemsTable = (ListView)findViewById(R.id.owned_items);
	    }
	    /**
	     * Returns the state of the first transaction in the billing library's list whose productId
	     * equals id, so later transactions for the same product are not looked at. An id with no
	     * transaction yields NO_PURCHASE.
	     */
	    public static MapPurchase getPurchaseState(String id)
	    {
	        List<Transaction> transactions=BillingController.getTransactions(context);
	        for(Transaction t:transactions)
	        	if(t.productId.equals(id))
	        		switch(t.purchaseState)
	        		{
	        		case PURCHASED:
	        			return MapPurchase.PURCHASED;
	        		case CANCELLED:
	        			return MapPurchase.CANCELLED;
	        		case REFUNDED:
	        			return MapPurchase.REFUNDED;
                    case EXPIRED:
                        return MapPurchase.EXPIRED;
	        		default:
	        			return MapPurchase.NO_PURCHASE;	
	        		}
	        return MapPurchase.NO_PURCHASE;
	    }
	    /**
	     * Maps a SKU to the string resource shown for a cancelled or refunded item; any SKU other
	     * than the two listed gets 0.
	     */
	    private int findCancel_nameString(String sku)
	    {
	    	int nameId=0;
	    	if(sku.equals("net.jaldanix.elookviewerforue.no_ads"))
	    		nameId=R.string.purchase_item_no_ad_cnacel;
	    	else if(sku.equals("android.test.purchased"))
	    		nameId=R.string.android_test_purchase;
	    	return nameId;
	    }
	    /**
	     * Same mapping for items that are not cancelled or refunded; only the no_ads SKU gets a
	     * different string than in findCancel_nameString.
	     */
	    private int find_nameString(String sku)
	    {
	    	int nameId=0;
	    	if(sku.equals("net.jaldanix.elookviewerforue.no_ads"))
	    		nameId=R.string.purchase_item_no_ad;
	    	else if(sku.equals("android.test.purchased"))
	    		nameId=R.string.android_test_purchase;
	    	return nameId;
	    }
	    /**
	     * Shows a one-button dialog. When isNagitive is false, OK starts asncTaskUpdateProgress
	     * only if isProgress is still true, so no progress dialog appears if the state-change
	     * broadcast already arrived. Otherwise OK just closes the dialog.
	     */
	    private void showAlertDialog(String Title, String message,boolean isNagitive) {
	        if(!isNagitive)
	        {    
	        	new AlertDialog.Builder(this)
		        .setTitle(Title)
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new	 DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	if(isProgress)
		            		new asncTaskUpdateProgress().execute();
		            }
		        })
		        .show();
	        }
	        else
	        {    
	        	new AlertDialog.Builder(this)
		        .setTitle(Title)
		        .setMessage(message)
		        .setPositiveButton(android.R.string.ok, new	 DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        })
		        .show();
	        }    
	    }

	    /**
	     * A state change refreshes the owned list and clears isProgress. A request response reads
	     * the itemID and ResponseCode extras and shows a thank-you dialog for RESULT_OK or a
	     * try-again dialog for RESULT_USER_CANCELED. Other codes, and ids not in the catalog, show
	     * nothing.
	     */
	    private class ButtonBillingReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	Log.d(TAG, "receive a billing action");
	            if (intent.getAction().equals(viewer.BillingStateChnage)) {
	                updateOwnedItems();
	                isProgress=false;
	            }else if (intent.getAction().equals(viewer.BillingRequestResponse)) {
	            	String id=intent.getStringExtra("itemID");
	            	String response=intent.getStringExtra("ResponseCode");
	            	Log.d(TAG, "receive a BillingRequestResponse action id: "+id+" response code: "+response);
	            	// The extras are used without a null check, so a response broadcast must carry
	            	// both itemID and ResponseCode.
	            	if(response.equals("RESULT_OK"))
	            	{
	            		for(CatalogEntry cata:CatalogEntry.CATALOG)
	            		{
	            			if(id.equals(cata.sku))
	            			{			
	            		        showAlertDialog(Purchase.this.getString(R.string.app_name),Purchase.this.getString(R.string.purchase_thanks)+" \""+Purchase.this.getString(cata.nameId)+"\", "+Purchase.this.getString(R.string.purchase_wait), false);
	            			}
	            		}
	            	}
	            	else if(response.equals("RESULT_USER_CANCELED"))
	            	{
	            		for(CatalogEntry cata:CatalogEntry.CATALOG)
	            		{
	            			if(id.equals(cata.sku))
	            			{	
	            		        showAlertDialog(Purchase.this.getString(R.string.app_name),Purchase.this.getString(R.string.purchase_sorry)+" \""+Purchase.this.getString(cata.nameId)+"\", "+Purchase.this.getString(R.string.purchase_try_again), true);
	            			}
	            		}
	            	}
	            }
	        }
	    }
	    
	    /**
	     * Holds a progress dialog on screen while the background thread loops until isProgress
	     * turns false, then dismisses it in onPostExecute on the UI thread.
	     */
	    public class asncTaskUpdateProgress extends AsyncTask<Void, Integer, Void> {
			
			ProgressDialog progressDialog;
		    
			@Override
		    protected void onPostExecute(Void result) {
		        progressDialog.dismiss();
		    }

		    @Override
		    protected void onPreExecute() {
		        progressDialog = ProgressDialog.show(Purchase.this, Purchase.this.getString(R.string.app_name) ,
		        		Purchase.this.getString(R.string.restoring_transactions));
		    }

		    @Override
		    protected Void doInBackground(Void... params) {
		        while(isProgress);//while true, and hang on
		        return null;
		    }

		}
	    /**
	     * Shared by both back buttons and the back image; any of them closes the activity.
	     */
	    private View.OnClickListener ButtonClickListener = new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if(v == m_butBack1 || v == m_butBack2|| v == Img_back)
    			{
    				finish();
    			}
    		}
    	};
}
