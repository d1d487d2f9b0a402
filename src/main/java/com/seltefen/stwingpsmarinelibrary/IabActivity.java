/*
 * Shows a store screen of in-app products and runs purchase and license activation against a
 * server and the in-app billing helper. If the user is not logged in, UserAccountActivity is
 * launched first; otherwise the billing helper is set up, and then a BillingClient posts server
 * replies to a Handler. handleMessage2 decides which request a reply answers by reading the shared
 * step field, so each request sets step before it is sent. The server's product list becomes
 * ProductEntry records, the billing inventory turns these into sorted ShopItem rows drawn by
 * ProductAdapter, and buy buttons lead to a nonce request and billing purchase flow, a license
 * code dialog or an external shop page. Successful purchases and license checks are stored through
 * ActivationManager and reported in dialogs that can finish the activity with an IABResult extra.
 */
package com.seltefen.stwingpsmarinelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.seltefen.billing.BillingClient;
import com.seltefen.billing.BillingHelper;
import com.seltefen.billing.BillingResult;
import com.seltefen.billing.IabProductDetailsActivity;
import com.seltefen.billing.Inventory;
import com.seltefen.billing.NonceHelper;
import com.seltefen.billing.ProductDetails;
import com.seltefen.billing.Purchase;
import com.seltefen.billing.ShopItem;
import com.seltefen.purchase.ActivationManager;
import com.seltefen.purchase.DeviceId;
import com.seltefen.util.GeometryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences warnings for the deprecated framework classes used here, such as ProgressDialog and
 * android.app.DialogFragment.
 */
@SuppressWarnings("deprecation")
public class IabActivity extends Activity  {
	
	/**
	 * handleMessage2 branches on this value to interpret msg.what, so the matching step must be
	 * assigned before each server request is issued.
	 */
	private enum PurchaseStep {StCheckPem, StAvailProducts, StCheckLicnr, StNonce}; 	// Steps in purchase process
	
	// Data for products (product entries and shop items)
	private ArrayList<ProductEntry> products;
	/**
	 * Backing list of the adapter; handleInventoryResult clears and refills this same instance, so
	 * notifyDataSetChanged is enough to show the new rows.
	 */
	private ArrayList<ShopItem> productItems;	
	private ListView productList;
	
	/**
	 * Current server request kind; written by onBillingReady, handleMessage2, requestNonce and the
	 * license dialog, and read when the reply arrives.
	 */
	private PurchaseStep step;
	private BillingHelper billingHelper;										// Interface to IAB
	private BillingHelper.InventoryListener inventoryListener;					// IAB inventory event listener 
	private BillingHelper.PurchaseListener purchaseListener;					// IAB purchase event listener
	private BillingClient purchaseManager;										// Manager for server communication
	/**
	 * Static, so it is shared by every instance of this activity; onBillingReady replaces it with
	 * a new Handler each time billing becomes ready.
	 */
	private static Handler handler;												// Handler for process messages
	/**
	 * Static so the static showProgress helper, called from LicenseDialog, can store it; the
	 * license branch of handleMessage2 dismisses it.
	 */
	private static ProgressDialog progressDialog;								// Progress dialog during execution
	
	/**
	 * Filled from "Uid" in the product list reply and later passed to buildAuthToken when a
	 * billing purchase flow starts.
	 */
	private int userId;															// User id
	
	/**
	 * Handles results for the launches made here: 5 is the login screen, 7 the chart selection
	 * screen and 5678 a browser page; remaining request codes, such as 9999 used by the purchase
	 * flows, go to billingHelper and only reach super when the helper is absent or declines them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{		
		Log.d("IAB", "onActivityResult(" + requestCode + "," + resultCode + "," + intent);

		// Login screen result. Cancelling it closes the store, because no server request can be
		// made without credentials.
		if(requestCode == 5) {
			finishActivity(5);
			if(resultCode != RESULT_OK){
				finish();
				return;
			}
			else {
				// Closed with OK.
				String[] result = intent.getStringArrayExtra("UAResult");
				// Both user name and password must be non-empty; they are saved and billing setup
				// starts. Otherwise a toast is shown and the login screen is launched again, this
				// time without the cancelable and description extras.
				if(result.length == 2 && result[0].length() != 0 && result[1].length() != 0) {
					ActivationManager.getInstance().saveCredentials(result[0], result[1]);
					startBillingSetup();
				}
				else {
					Toast.makeText(this, getResources().getString(ResourceIds.StringIds.statuscheck_userpassempty), Toast.LENGTH_LONG).show();
					Intent ua = new Intent(this, UserAccountActivity.class);
					startActivityForResult(ua, 5);
				}								
			}
		}

		// Chart selection succeeded: its "Data" string is returned to the caller with IABResult 2
		// and the store closes. On any other outcome the store stays open.
		if(requestCode == 7){
			if(resultCode == RESULT_OK) {
				if(intent.getBooleanExtra("Success", false))  {
					String chartData = intent.getStringExtra("Data");
					Intent data = new Intent();
					data.putExtra("IABResult", 2);
					data.putExtra("chartManagerData", chartData);
					setResult(RESULT_OK, data);	
					finish();
				}
			}
		}			
		else if(requestCode == 5678) {
			// Returned from online shop. Close and return to main
			finish();		
		}
		else {
			/* Pass on the activity result to the helper for handling, returns false if not handled */ 
			if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
				/* Not handled (or no helper set up yet), pass on to super */
				super.onActivityResult(requestCode, resultCode, intent);
			}
			else {
				Log.d("IAB", "onActivityResult handled by IABUtil.");
			}
		}
	}	
	
	/**
	 * Handler callback that forwards every server reply to handleMessage2 and reports it as
	 * consumed.
	 */
	private class MessageCallback  implements Handler.Callback  {
		
		@Override
        public boolean handleMessage(Message msg) {   
			handleMessage2(msg);
	    	return true;	    	
		}
		
	}

	/**
	 * Builds the list with an empty adapter, creates the billing listeners, then either asks for a
	 * login or starts billing setup right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds.LayoutResources.activity_iab);
		
		// The field is static, so it is cleared here so that a dialog from a previous instance is
		// not reused.
		progressDialog = null;
		
		productList = (ListView) findViewById(ResourceIds.Ids.listViewBillingProducts);
		// The empty view is visible while productItems has no rows; on failure its text is
		// replaced by the no-upgrades message.
		productList.setEmptyView(findViewById(ResourceIds.Ids.empty));
		productList.setCacheColorHint(0);
		
		products = new ArrayList<IabActivity.ProductEntry>();
		productItems = new ArrayList<ShopItem>();
		
		// The adapter holds the productItems list itself, which later refreshes rely on.
		ProductAdapter adapter = new ProductAdapter(this, ResourceIds.LayoutResources.products_item, productItems);
		productList.setAdapter(adapter);
		
		// The billing helper calls this when the inventory query requested in handleMessage2
		// finishes.
		inventoryListener = new BillingHelper.InventoryListener() {
			
			@Override
			public void onInventoryFinished(BillingResult result, Inventory inventory) {
				
				handleInventoryResult(result, inventory);								
			}
		};
		
		// The billing helper calls this when a purchase flow started from the StNonce branch ends.
		purchaseListener = new BillingHelper.PurchaseListener() {
			
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase info) {
				handlePurchaseResult(result, info);				
			}
		};
		
		// ActivationManager must be initialized before isLoggedIn and the credential and
		// activation calls used throughout this class.
		ActivationManager am = ActivationManager.getInstance();
		if(!am.isInitialized())
			am.init(getApplicationContext());
		
		if(!ActivationManager.getInstance().isLoggedIn()) {
			
			launchUserAccount();
		}
		else
			startBillingSetup();
	}

	/**
	 * Cancels any pending server request and releases the billing helper when the activity goes
	 * away.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if(purchaseManager != null) {

			purchaseManager.cancel();
		}

		if(billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	/**
	 * One product as the server listed it. A JSON null read through getString arrives as the text
	 * "null", so image and link fields turn it into an empty string and later isEmpty checks treat
	 * the value as absent.
	 */
	private class ProductEntry {
		ProductEntry(String playId, boolean owned, String image1, String image2, String link, String artNr, int subType, int sortOrder) {
			this.playId = playId;
			this.owned = owned;			
			this.image1 = image1.equals("null") ? "" : image1;
			this.image2 = image2.equals("null") ? "" : image2;
			this.link = link.equals("null") ? "" : link;
			this.artNr = artNr;
			this.subType = subType;
			this.sortOrder  = sortOrder;
		}
		
		String playId;
		boolean owned;
		String image1;
		String image2;
		String link;
		String artNr;
		int subType;
		/**
		 * 9999 when the server gave no order, which places the product after all ordered ones.
		 */
		int sortOrder;
	};
 
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class ProductViewHolder {
		TextView nameText;
		ImageView icon;
		ImageView icon2;
        TextView featuresText;
        TextView priceText;
        Button   infoButton;
        Button   buyButton;          
	};	
		
	/**
	 * Draws one ShopItem per row, with three layouts: the activation code placeholder,
	 * subscriptions and one-time products.
	 */
	private class ProductAdapter extends ArrayAdapter<ShopItem> {

        private Context context;

        public ProductAdapter(Context context, int resource, ArrayList<ShopItem> items) {

            super(context, resource, items);
            this.context = context;
        }
	
        /**
         * Click listeners are attached only when a row is first inflated; they read the ShopItem
         * from the button tag, which is reset on every bind, so a recycled row acts on its current
         * item.
         */
        @SuppressWarnings("NullableProblems")
	    @Override
        public View getView(int position, View convertView, ViewGroup pParent) {   
            
	        // view lookup cache stored in tag
	        ProductViewHolder viewHolder; 

	        if (null == convertView) {
                // Inflated with no parent, so layout parameters from the row root are not applied
                // by a parent.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(ResourceIds.LayoutResources.products_item, null);
                viewHolder = new ProductViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(ResourceIds.Ids.ivProductImage);
	   		    viewHolder.icon2 = (ImageView) convertView.findViewById(ResourceIds.Ids.ivProductImage2);
	            viewHolder.nameText = (TextView) convertView.findViewById(ResourceIds.Ids.tvName);
	            viewHolder.featuresText = (TextView) convertView.findViewById(ResourceIds.Ids.tvFeatures);
	            

	            viewHolder.infoButton = (Button) convertView.findViewById(ResourceIds.Ids.btProductMoreinfo);
	            viewHolder.infoButton.setOnClickListener(new View.OnClickListener() { 
	            	public void onClick(View v)
	            	{
	            		// Open the info page for this item
	            		Button b = (Button) v;
	            		ShopItem pe = (ShopItem) b.getTag();
	            		// The info page opens only when the product has a link; the translated
	            		// extension string from resources is appended directly to the link with no
	            		// separator, and the URL is passed as a one-element list.
	            		if(!pe.getLink().isEmpty()) {
			            	Intent intent = new Intent(ProductAdapter.this.context, IabProductDetailsActivity.class);
			            	ArrayList<String> urls = new ArrayList<String>();
			            	urls.add(0, String.format("%s%s", pe.getLink(), getResources().getString(ResourceIds.StringIds.shop_translatedHtmlExtension)));
		            		intent.putExtra("ProductDetailsURL", urls);
		            		startActivity(intent);
	            		}
	            	}
                });	 
	            
	            viewHolder.buyButton = (Button) convertView.findViewById(ResourceIds.Ids.btProductBuy);
	            viewHolder.buyButton.setOnClickListener(new View.OnClickListener() { 
	            	public void onClick(View v)
	            	{
	            		// Get the item to buy from the button tag
	            		Button b = (Button) v;
	            		ShopItem pe = (ShopItem) b.getTag();
	            		
	            		// A non-zero subType marks a subscription, which goes straight to the
	            		// nonce request. For one-time items, "98765" is the placeholder row added
	            		// by handleInventoryResult and opens the license dialog; any other item
	            		// offers the choice of shop.
	            		if(pe.getSubType() != 0) {
	            			// Subscription. Request a nonce to start the purchase flow
	            			requestNonce(pe);	            				
	            		}
	            		else {
	            			// One time license. Show activation code or purchase dialog
	            			if(pe.getArtNr().equals("98765")) {
	            				// Activation code. Show the dialog to enter a code
	            				showLicenseDialog();
		            		}
		            		else {
		            			// Show the dialog the user can select which type of purchase to use
		            			showShopSelect(pe);
		            		}
	            		}
                	}
                });	 
	            
	            viewHolder.priceText = (TextView) convertView.findViewById(ResourceIds.Ids.tvProductPrice);
	            convertView.setTag(viewHolder);
            }
	        else {
             	viewHolder = (ProductViewHolder) convertView.getTag();
            }
	        
	        // Helper for loading the product image
	        AQuery aq = new AQuery(convertView);
	        
            // The row's item comes from productItems at this position.
            ShopItem item = getItem(position);           
 
            // Get the type or more info
            if(item.getArtNr().equals("98765")) {
            	// Placeholder row: fixed title and description, no info button or price, the buy
            	// button relabelled as enter code, and only the background drawable shown.
            	viewHolder.nameText.setText(getResources().getString(ResourceIds.StringIds.shop_licnr_title));
            	viewHolder.featuresText.setText(getResources().getString(ResourceIds.StringIds.shop_licart_desc));
            	viewHolder.infoButton.setVisibility(View.GONE);
            	viewHolder.priceText.setVisibility(View.GONE);           	
            	viewHolder.buyButton.setTag(item);
            	viewHolder.buyButton.setText(getResources().getString(ResourceIds.StringIds.shop_licart_enter));
            	viewHolder.buyButton.setEnabled(true);
            	viewHolder.icon.setImageDrawable(null);
                viewHolder.icon2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), ResourceIds.Drawable2.products_bg));
            }
            else {
            	// Loads the remote image when a URL exists; otherwise shows the bundled default
            	// icon.
            	if(!item.getImageUrl().isEmpty()) {            	
            		((AQuery) aq.id(viewHolder.icon)).image(item.getImageUrl(), false, false);
	            }
	            else
	                viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), ResourceIds.Drawable2.products_ic));
               
	            // Remove brackets from name string
	            final String name = item.getName();
	            // When both brackets occur, the text before '(' is kept and trimmed, for example
	            // "Chart Set (Annual)" becomes "Chart Set". The check only needs both characters
	            // present, not a particular order.
	            int p1 = name.indexOf('(');
	            int p2 = name.indexOf(')');
	            final String nameToShow;
	            if(p1 != -1 && p2 != -1)
	                nameToShow = name.substring(0, p1).trim();
	            else
	            	nameToShow = name;
            // Name and feature text are set for every non-placeholder row.
            viewHolder.nameText.setText(nameToShow);
            viewHolder.featuresText.setText(item.getFeatures());
            
            // And a reference/tag to the object so we can easily access the objects data on clicking
            viewHolder.infoButton.setTag(item);
            // The tags let the shared click listeners find the item that belongs to this row.
            viewHolder.buyButton.setTag(item);
            
            // Subscription or not?
            if(item.getSubType() != 0) {
            	// Show "Subscribe" button as buy or indication of active subscription
            	viewHolder.buyButton.setText(getResources().getString(ResourceIds.StringIds.shop_subscribe));
            	// Subscription row, labelled subscribe; it then splits into active, cancelled and
            	// not purchased.
            	Log.d("IAB", "ArtNr: " + item.getArtNr());
            	// Active auto-renewing subscription: the price is hidden, the button is restyled
            	// as a link to the Play Store subscriptions page, and the subscribed label is
            	// shown. That page is started with 5678, so returning from it closes the store.
            	if(item.isPurchased()) {
            		Log.d("IAB", "Purchased: true");
            		if(item.isAutoRenewing()){
            			// Automatically renew subscription. Hide the price and show a button
            			// to re-direct to the play store to manage subscriptions
            			Log.d("IAB", "AutoRenewing: true");
            			viewHolder.priceText.setVisibility(View.INVISIBLE);
            			viewHolder.buyButton.setTypeface(viewHolder.buyButton.getTypeface(), Typeface.NORMAL);
            			viewHolder.buyButton.setText(getResources().getString(ResourceIds.StringIds.shop_subscriptions));
            			viewHolder.buyButton.setTextColor(Color.BLACK);
            			viewHolder.buyButton.setBackgroundResource(ResourceIds.Drawable2.button_up_disabled_shop);
            			viewHolder.buyButton.setEnabled(true);
            			TextView tv = (TextView) convertView.findViewById(ResourceIds.Ids.tvSubscribed);
                        tv.setVisibility(View.VISIBLE);
                        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {

                        	public void onClick(View v)
	            			{
	            				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
	            				startActivityForResult(intent, 5678);	
	            			}
	            		});        			
            		}
            		else {
            			
            			// Purchased but no longer renewing: the price is shown in gray, the button
            			// stays enabled, and the subscribed label is switched to the cancelled
            			// text.
            			Log.d("IAB", "AutoRenewing: false");

            			// The subscription has been cancelled. Show the price and indicate that it has
                        // been purchased but has been cancelled
            			viewHolder.priceText.setText(item.getPrice());
            			viewHolder.priceText.setTextColor(Color.GRAY);
                        viewHolder.priceText.setVisibility(View.VISIBLE);
                        viewHolder.buyButton.setEnabled(true);
            			TextView tv = (TextView) convertView.findViewById(ResourceIds.Ids.tvSubscribed);
            			tv.setVisibility(View.VISIBLE);
            			tv.setText(ResourceIds.StringIds.shop_subscribedButCancelled);
            		}
            	}
            	else {
            		// Subscription not owned: the price is shown in gray and the button can start
            		// a purchase.
            		Log.d("IAB", "Purchased: false");
            		viewHolder.priceText.setText(item.getPrice());
                    viewHolder.priceText.setTextColor(Color.GRAY);
                    viewHolder.priceText.setVisibility(View.VISIBLE);
                    viewHolder.buyButton.setEnabled(true);
            	}
            } else {
	            // Set the price label text and buy button text
	            viewHolder.buyButton.setText(getResources().getString(ResourceIds.StringIds.shop_purchase));
	            // One-time product already bought: the purchased text replaces the price and the
	            // buy button is disabled.
	            if(item.isPurchased()) {
	            	viewHolder.priceText.setText(getResources().getString(ResourceIds.StringIds.shop_purchased));
	            	viewHolder.buyButton.setEnabled(false);
	            }
	            else {
	            	viewHolder.priceText.setText(item.getPrice());
	            	viewHolder.buyButton.setEnabled(true);
	            } 
	                        
	            viewHolder.priceText.setVisibility(View.VISIBLE);
            }
            
	        // The info button is made visible again for every non-placeholder row, because a
	        // recycled placeholder row may have hidden it.
	        viewHolder.infoButton.setVisibility(View.VISIBLE);
	        }

            // The price text does not take clicks or focus
            viewHolder.priceText.setClickable(false);
            // Keeps taps on the price text from being taken by that view, so they reach the row
            // instead.
            viewHolder.priceText.setFocusable(false);

            return convertView;
        }
    }
	    
	/**
	 * A billing failure goes to showBillingError. Otherwise the server's result data decides the
	 * outcome; responseCode 0 is handled by product id in the same three ways as a license check
	 * reply in handleMessage2, and other codes show an activation error without closing.
	 */
	private void handlePurchaseResult(BillingResult result, Purchase info) {
		
		if(result.isFailure()) {	
			Log.d("IAB", "Error purchasing: " + result);
			showBillingError(result);
			return;
		}

			// Server data attached to the billing result, carrying responseCode, productId, subId,
			// sku and extra.
			BillingResult.ResultData responseData = result.getResultData();
			
			// Purchase succeeded => add to in-app record
			if(responseData.responseCode == 0) {

				ActivationManager am = ActivationManager.getInstance();
				String deviceId = DeviceId.getDeviceId2(this);
				
				// These two product ids are stored as a device activation whose value has the form
				// sku_productId, for example "AB12_69632"; the write is skipped when that exact
				// value is already stored. The success dialog then closes the store with IABResult
				// 1.
				if(responseData.productId == 69632 || responseData.productId == 69633) {
					
					if(!am.getStoredValue(getPackageName(), deviceId).equals(responseData.sku + "_" + responseData.productId)) {
						// Store the activation
						am.saveEntry(getPackageName(), deviceId, responseData.sku, responseData.productId);
					}
		
					//	Show success message
					showResultDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title), getResources().getString(ResourceIds.StringIds.shop_psuc_text), true, 1);
				}
				else if(responseData.productId == 65682) {
					// Activation code product
					ActivationManager.ActivationCode ac = new ActivationManager.ActivationCode();
					ac.productId = 65682;
					ac.moduleId = 0;
					ac.code = responseData.sku;
					// The code is saved only when none exists for this product and module pair, so
					// repeated replies do not create duplicates.
					if(am.indexOfCode(ac.productId, ac.moduleId) == -1){
						// Save the entry
						ac.enabled = true;
						am.saveActivationCode(ac);
					}
					
					// Passing -1 closes the store without setting a result for the caller.
					showResultDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title), getResources().getString(ResourceIds.StringIds.shop_psuc_text2), true, -1);					
				}
				else if (ActivationManager.getInstance().isFlagSet(responseData.productId)) {
					// Add code to manager for later activation
					ActivationManager.ActivationCode ac = new ActivationManager.ActivationCode();
					ac.productId = responseData.productId;
					ac.moduleId = responseData.subId;
					ac.code = responseData.sku;
					ac.subType = responseData.extra;
					if(am.indexOfCode(ac.productId, ac.moduleId) == -1){
						// Save the entry
						ac.enabled = true;
						am.saveActivationCode(ac);
					}
				
					showPurchaseDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title_chart), getResources().getString(ResourceIds.StringIds.shop_psuc_chart), ac.productId, ac.moduleId, ac.subType != 0);
				}
			}
			else {
				// Non-zero server code: the error is shown and the store stays open.
				showActivationError(responseData.responseCode, false);
			}
	}

	/**
	 * Runs when the billing inventory query finishes. A failure only shows the no-upgrades text.
	 * On success productItems is rebuilt from the products the billing inventory has details for;
	 * products without details are dropped from the list.
	 */
	private void handleInventoryResult(BillingResult result, Inventory inventory) {
		
		if (result.isFailure()) {
			// something went wrong!
			Log.d("StBilling", "query failed: " + result.toString());
			final TextView tv = (TextView) productList.getEmptyView().findViewById(ResourceIds.Ids.empty);
			tv.setText(getResources().getString(ResourceIds.StringIds.shop_noupgrades));
			return;
		}
		
		productItems.clear();
		// For each item in the product list, determine a. if it has been purchased and b. the price
		for(ProductEntry en : products) {
			
			if(inventory.hasDetails(en.playId)) {
				
				// If details are available, then set
				ProductDetails sd = inventory.getSkuDetails(en.playId);	

				// One-time products count as owned if the server or the billing inventory says so.
				// A subscription counts only when the inventory holds a "subs" purchase for it and
				// the server also reports it as owned.
				boolean purchased = false;
				if(en.subType == 0) {
					purchased = en.owned || inventory.hasPurchase(en.playId);
				} else {
					purchased = inventory.getPurchase(en.playId) != null && inventory.getPurchase(en.playId).getItemType().toString().equals("subs") ? en.owned : false;
				}

				// Auto-renew comes from the billing purchase and is false when there is none.
				boolean autoRenew = inventory.getPurchase(en.playId) != null ? inventory.getPurchase(en.playId).isAutoRenewing() : false;

				ShopItem si = new ShopItem(sd, en.image1, en.image2, en.link, en.artNr, en.subType, en.sortOrder, purchased, autoRenew);
				productItems.add(si);			
			}				
		}
	
		// Sort the product items list, using item:name, or for sorted items the sortorder index
		Collections.sort(productItems, new Comparator<ShopItem>() {
		    // Ascending by sortOrder, with ties ordered by name ignoring case; for example
		    // (1,"b"), (9999,"C"), (1,"A") sorts to "A", "b", "C".
		    public int compare(ShopItem o1, ShopItem o2) {
		        if (o1.getSortOrder() == o2.getSortOrder())
		            return o1.getName().compareToIgnoreCase(o2.getName());
		        else
		            if (o1.getSortOrder() > o2.getSortOrder())
		                return 1;
		            else if (o1.getSortOrder() < o2.getSortOrder())
		                return -1;
		            else
		                return 0;
		    }
		});
		
		// For the DKW Nederland Binnen app, there is no option for entering an activation code
		if(this.getResources().getInteger(ResourceIds.IntegerResources.appid) != this.getResources().getInteger(ResourceIds.IntegerResources.DKW_NEDERLAND_BINNEN)) {
			// Dummy item for activation code
			ShopItem item = new ShopItem("98765");
			// The placeholder row is added after sorting, so it stays last. It is left out when
			// the appid integer resource equals the app id compared above.
			productItems.add(item);
		}
		
		// Shows the rebuilt list.
		refreshAdapter();
	}
	
	/**
	 * msg.what carries the server's return code, with 0 meaning success; its meaning depends on
	 * which step was active when the request was sent.
	 */
	private void handleMessage2(Message msg) {
		
		int returnCode = msg.what;
		
		// If purchase manager was destroyed (by back button), exit
		if(purchaseManager == null)
			return;

		// A successful check moves on to the product list request; any other code shows an error
		// and closes the store.
		if(step == PurchaseStep.StCheckPem) {
			
			if(returnCode == 0) {
				
				// Device is activated. Build URL and get list of products.
				step = PurchaseStep.StAvailProducts;
				purchaseManager.requestPurchases(ActivationManager.getInstance());
			}
			else {
				
				// Device is not activated. Show error.				
				showActivationError(returnCode, true);
			}
		}
		else if(step == PurchaseStep.StAvailProducts) {
			
			// Product list reply: stores the user id and converts each element of "Pids" into a
			// ProductEntry. Malformed JSON shows an error and closes the store.
			if(returnCode == 0) {
				
				// Got list of products. Now format list for determining owned ids
				if(billingHelper == null)
					return;
		
				// The list is cleared first so a repeated reply does not duplicate entries.
				products.clear();
				// Add each available product to the list
				try {
					userId = purchaseManager.getResult().getInt("Uid");
					
					JSONArray arr = purchaseManager.getResult().getJSONArray("Pids");
					for(int i = 0; i < arr.length(); i++) {
						
						JSONObject item = arr.getJSONObject(i);
						// A missing SortOrder or the text "null" becomes 9999, which places the
						// product after all ordered ones.
						int sortOrder = 9999;
						if(item.has("SortOrder"))
							sortOrder = item.getString("SortOrder").equals("null") ? 9999 : item.getInt("SortOrder");
						// Owned is sent as an integer and only the value 1 marks the product as
						// owned.
						ProductEntry en = new ProductEntry(item.getString("PlayId"), item.getInt("Owned") == 1, item.getString("Image1"), item.getString("Image2"), item.getString("Link"), item.getString("Artnr"), item.getInt("SubType"), sortOrder);
						products.add(en);
					}
				}
				catch(JSONException ex) {
					
					showActivationError(-1, true);				
					return;
				}
	
				// If there are products available, get list of products owned and set label
				if(products.size() > 0) {
					// Request a list of owned items
					ArrayList<String> playIds = new ArrayList<String>();
					// The billing query takes one-time and subscription ids in separate lists, so
					// entries are split by subType; the answer arrives through inventoryListener
					// in handleInventoryResult.
					ArrayList<String> playSubIds = new ArrayList<String>();
					for(ProductEntry en : products) {
						if(en.subType == 0)
							playIds.add(en.playId);
						else
							playSubIds.add(en.playId);
					}
		
					try {
						billingHelper.queryInventoryAsync(true,  playIds, playSubIds, inventoryListener);
					} catch (BillingHelper.BillingException e) {
						// When another billing operation is still running, this is only logged and
						// the list stays empty.
						Log.e("StBilling", "Error querying inventory. Another async operation in progress.");
					}
				}
				else {
					// The server offered nothing, so the empty view shows the no-upgrades message.
					final TextView tv = (TextView) productList.getEmptyView().findViewById(ResourceIds.Ids.empty);
					tv.setText(getResources().getString(ResourceIds.StringIds.shop_noupgrades));
				}
			}
			else if(returnCode == 4) {
				// Unknown user. Remove login data and relaunch user account activity
				Toast.makeText(this, getResources().getString(ResourceIds.StringIds.statuscheck_connect_unknownuser), Toast.LENGTH_LONG).show();
				// Code 4 means the stored login is not known: it is cleared and the login screen
				// opens again, and a successful login there restarts billing setup.
				ActivationManager.getInstance().logout();
				launchUserAccount();
			}
			else {
				showActivationError(returnCode, true);
			}
		}
	    else if(step == PurchaseStep.StCheckLicnr) {
	    	
	    	// Reply to a license code entered in LicenseDialog; the progress dialog shown when it
	    	// was sent is closed first.
	    	if(progressDialog != null)	{
	    		progressDialog.dismiss();
	    	}
	    	
	    	if(returnCode == 0) {
		    							
	    		ActivationManager am = ActivationManager.getInstance();
	    		String deviceId = DeviceId.getDeviceId2(this);
	    		
	    		// Device is activated. Show message.
	    		try {

	    			// "UPid" is the product and "Act" the activation string. Products are handled
	    			// like the three cases in handlePurchaseResult, except that the module id
	    			// comes from "UMod".
	    			int productId = purchaseManager.getResult().getInt("UPid");
	    			String act = purchaseManager.getResult().getString("Act");
	    			
	    			// Add code to manager for later activation
	    			if(productId == 69632 || productId == 69633) {
	    				
	    				if(!am.getStoredValue(getPackageName(), deviceId).equals(act + "_" + productId)) {
		    							    				
	    					// Store the activation
	    					am.saveEntry(getPackageName(), deviceId, act, productId);
	    				}
		    	    				
	    				// Show success message
						showResultDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title), getResources().getString(ResourceIds.StringIds.shop_psuc_text), true, 1);
	    			}
					else if(productId == 65682) {
						// Activation code product
						ActivationManager.ActivationCode ac = new ActivationManager.ActivationCode();
						ac.productId = 65682;
						ac.moduleId = 0;
						ac.code = act;
						if(am.indexOfCode(ac.productId, ac.moduleId) == -1){
							// Save the entry
							ac.enabled = true;
							am.saveActivationCode(ac);
						}
						
						showResultDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title), getResources().getString(ResourceIds.StringIds.shop_psuc_text2), true, -1);					
					}
		    	    else if (ActivationManager.getInstance().isFlagSet(productId)) {
		    				    				
		    				// Add code to manager for later activation
		    				ActivationManager.ActivationCode ac = new ActivationManager.ActivationCode();
		    				ac.productId = productId;
		    				ac.moduleId = purchaseManager.getResult().getInt("UMod");
		    				ac.code = act;
		    				if(am.indexOfCode(ac.productId, ac.moduleId) == -1){
		    					// Save the entry
		    					ac.enabled = true;
		    					am.saveActivationCode(ac);
		    				}
		    				showPurchaseDialog(getResources().getString(ResourceIds.StringIds.shop_psuc_title_chart), getResources().getString(ResourceIds.StringIds.shop_psuc_chart), ac.productId, ac.moduleId, ac.subType != 0);
		    			}    	    			
	    			
	    		}catch (JSONException e) {

	    			// This shouldn't happen.
	    			showActivationError(-1, true);
	    		}    	        			        														    					
			}
			else {				
	
				// The license was rejected or the request failed; the error dialog leaves the
				// store open so another code can be tried.
				showActivationError(returnCode, false);
			}
		}
		else if(step == PurchaseStep.StNonce) {
			
			// Stores the nonce in NonceHelper, which requestNonce prepared with the play id and
			// subType. Status 0 starts a plain purchase flow with an auth token built from userId
			// and an empty string; any other status starts a subscription flow that uses the
			// stored user id. Both use request code 9999, so the result comes back through
			// billingHelper in onActivityResult.
			if(returnCode == 0) {
				
				try {					
					
					// Start the purchase flow on activity
					NonceHelper nh = NonceHelper.getInstance();					
					
					nh.setNonce(purchaseManager.getResult().getString("Nonce"));
					
					String extra;
					
         			if(nh.getStatus() == 0) {				
         				
         				// Launch a buy flow using a simple sku string
         				extra = ActivationManager.getInstance().buildAuthToken(userId, "");
         				billingHelper.launchPurchaseFlow(this, nh.getData(), 9999, purchaseListener, extra);
         			}
	        		else {
	        			
	        			// Launch a buy flow using a special object containing the sku string and object identifiers
	        			extra = ActivationManager.getInstance().buildAuthToken(userId, ActivationManager.getInstance().getUserId());
	        			billingHelper.launchSubscriptionPurchaseFlow(this, nh.getData(), 9999, purchaseListener, extra);
	        		}
					
				}
				catch(BillingHelper.BillingException e) {
					
					// The purchase flow could not be started; the error dialog closes the store.
					showActivationError(-1, true);
				} catch (JSONException e) {

					// The nonce reply had no "Nonce" string; the error dialog closes the store.
					showActivationError(-1, true);
				}	    										
			}
			else {
				
				// Other server error
				showActivationError(returnCode, false);
			}
		}				
	}
	
	/**
	 * Creates a new billing helper on each call. Only a successful setup continues to
	 * onBillingReady; a failure is just logged and the product list stays empty.
	 */
	private void startBillingSetup() {

		billingHelper = new BillingHelper(this);

		billingHelper.startSetup(new BillingHelper.SetupListener() {
			public void onSetupFinished(BillingResult result) {

				if(!result.isSuccess()) {

					// Ooops, something went bad!
					Log.d("IAB", "Problem setting up In-app Billing: " + result);
				}
				else {
					onBillingReady();
				}
			}
		});
	}
	
	/**
	 * The Handler is created before the BillingClient because the client is given it for posting
	 * replies. If the client cannot be built, a toast is shown and no request is made.
	 */
	private void onBillingReady() {

		handler = new Handler(new MessageCallback());
	    try
	     {
	    	 purchaseManager = new BillingClient(this, handler);
	     }
	    catch (GeometryException e) {
	    	Log.e("StBilling", "Base64DecoderException: " + e.getMessage());
	    }
	    catch (IOException e) {
	    	Log.e("StBilling", "IOException: " + e.getMessage());
	    }
	    
	    // Check if manager was created
	    if(purchaseManager == null)  {
	    	Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror), Toast.LENGTH_LONG).show();
	    	return;
	    }
	    
	    // Start with requesting the available products
	    step = PurchaseStep.StAvailProducts;
	    // First server request; its reply reaches the StAvailProducts branch of handleMessage2.
	    purchaseManager.requestPurchases(ActivationManager.getInstance());
	}	
	
	/**
	 * Opens a cancelable login screen with an explanatory text; onActivityResult handles its
	 * answer under request code 5.
	 */
	private void launchUserAccount() {
		
		Intent intent = new Intent(this, UserAccountActivity.class);
		intent.putExtra("UACancelable", true);
		intent.putExtra("UADescription", getResources().getString(ResourceIds.StringIds.useraccount_description_app));
		startActivityForResult(intent, 5);
	}
			
	/**
	 * When finishOnOk is set, OK closes the activity, and a result other than -1 is first returned
	 * as IABResult with RESULT_OK. The dialog is not shown once the activity is finishing.
	 */
	private void showResultDialog(String title, String message, final boolean finishOnOk, final int result) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		
		// Ok button. On click close the Activity if requested
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				if(finishOnOk) {
					if(result != -1) {
						// Pass the result back to the caller
						Intent data = new Intent();
						data.putExtra("IABResult", result);
						setResult(RESULT_OK, data);
					}
					finish();
				}
			}
		}); 
		
		// Only show the dialog while the activity is still running
		if(!this.isFinishing()) {
			alertDialogBuilder.show();
		}
	}

	/**
	 * OK opens chart selection with "productId_moduleId", plus "_1" for a subscription; for
	 * example product 70000, module 3 with hasSub gives "70000_3_1".
	 */
	private void showPurchaseDialog(String title, String message, final int productId, final int moduleId, boolean hasSub) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		
		// Ok button. On click open the chart selection
		final String extra = hasSub ? String.valueOf(productId) + "_" + String.valueOf(moduleId) + "_1" : String.valueOf(productId) + "_" + String.valueOf(moduleId);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				launchChartSelect(extra);
			}
		}); 
		
		// Only show the dialog while the activity is still running
		if(!this.isFinishing()) {
			alertDialogBuilder.show();
		}
	}
	
	/**
	 * Shows the license code dialog under the fragment tag "LicDialog".
	 */
	private void showLicenseDialog() {
		
		DialogFragment newFragment = new LicenseDialog(this);
	    newFragment.show(getFragmentManager(), "LicDialog");		
	}
	
	/**
	 * Dialog for entering a license code. It keeps the activity given to its constructor and
	 * writes that activity's step and purchaseManager directly.
	 */
	public static class LicenseDialog extends DialogFragment {

		IabActivity activity;
		
		public LicenseDialog(IabActivity activity) {
			super();
			
			this.activity = activity;			
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	
	    	// Get the layout inflater
	    	LayoutInflater inflater = activity.getLayoutInflater();
	    	final View view = inflater.inflate(ResourceIds.LayoutResources.dialog_licnr, null);
	    	final EditText edit = (EditText) view.findViewById(ResourceIds.Ids.etDialogLicnr_Licnr);
	    	// Letters typed into the field are turned into capitals.
	    	edit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
	    	
	        // Use the Builder class for convenient dialog construction
	        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());		
	        builder.setView(view);	        
	        builder.setTitle(getResources().getString(ResourceIds.StringIds.shop_licnr_title));

	        // Add action buttons
	        builder.setPositiveButton(ResourceIds.StringIds.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	
	               // The step is set before the request so that the reply is handled by the
	               // license branch of handleMessage2, where the progress dialog shown next is
	               // dismissed.
	               activity.step = PurchaseStep.StCheckLicnr;
	               String licNr = edit.getText().toString();
	               activity.purchaseManager.requestLicense(ActivationManager.getInstance(), licNr);
	               
	               // Show the progress dialog while the license is checked
	       		   showProgress(activity);		      
	            }
	        });
	        
	        
	        // Cancel only closes the dialog; no request is sent.
	        builder.setNegativeButton(ResourceIds.StringIds.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                // User cancelled the dialog
	            }
	        });
	        
	        return builder.create();
	    }
	}
	
	/**
	 * Turns a billing response code into a message. Codes 1 and -1005 are user cancels and show
	 * nothing, and unlisted codes keep the generic unknown message. The dialog never closes the
	 * activity.
	 */
	private void showBillingError(BillingResult result) {
		
		Resources res = getResources();
		
		String message = res.getString(ResourceIds.StringIds.iab_error_unknown);
		boolean show = true;
		
		switch(result.getResponse()) {
		
		// General buy codes
		case 1:
			// Don't show anything, since canceling was by user choice
			message = res.getString(ResourceIds.StringIds.iab_error_canceled);
			show = false;
			break;
		case 3: 
			message = res.getString(ResourceIds.StringIds.iab_error_unavailable);
			break;
		case 5:
		case 6:
			message = res.getString(ResourceIds.StringIds.iab_error_unknown) + " (" + result.getResponse() + ")";
			break;
			
		// Purchase specific codes
		case 7:
			message = res.getString(ResourceIds.StringIds.iab_error_item_owned);
			break;
		case 8:
			message = res.getString(ResourceIds.StringIds.iab_error_item_notowned);
			break;	
		case 4:
			message = res.getString(ResourceIds.StringIds.iab_error_item_missing);
			break;		
			
		// IAB Helper specific codes
		case -1005:
			// Canceled by the user, don't show anything
			message = res.getString(ResourceIds.StringIds.iab_error_canceled);
			show = false;
			break;
		case -1001:
		case -1002:
		case -1003:
		case -1004:
		case -1006:
		case -1007:
		case -1008:
		case -1009:
		case -1010:
			message = res.getString(ResourceIds.StringIds.iab_error_error) + " (" + result.getResponse() + ")"; 
			break;
		}
		
		if(show) {
			showResultDialog(res.getString(ResourceIds.StringIds.iab_error_title), message, false, -1);			
		}
	}
	
	/**
	 * Turns a server return code into a message, and finish decides whether OK closes the store.
	 * Codes -8 and -5 mean an invalid license only while a license check is running; any unlisted
	 * code gets the unknown error text.
	 */
	private void showActivationError(int result, boolean finish) {
		
		Resources res = getResources();
		
		String message = res.getString(ResourceIds.StringIds.iab_error_unknown);
		switch(result)
		{
		case 4:
			message = res.getString(ResourceIds.StringIds.statuscheck_connect_unknownuser);
			break;
		case 6:
			message = res.getString(ResourceIds.StringIds.statuscheck_acterror_notactivated);
			break;
		case -10:
		case 11:
		case -6:
		case -4:
		case 16:
		case 17:
			message = res.getString(ResourceIds.StringIds.statuscheck_acterror_servererror);
			break;
		case 13:
			message = res.getString(ResourceIds.StringIds.statuscheck_acterror_actblocked);
			break;
		case -7:
			message = res.getString(ResourceIds.StringIds.statuscheck_acterror_unknownproduct);
			break;
		case -8:
		case -5:
			message = step == PurchaseStep.StCheckLicnr ? res.getString(ResourceIds.StringIds.shop_error_invalidlic) : 
														  res.getString(ResourceIds.StringIds.statuscheck_acterror_servererror);
			break;
		case 97:
			message = res.getString(ResourceIds.StringIds.shop_noconnection);
			break;
		default:
			message = res.getString(ResourceIds.StringIds.statuscheck_acterror_unknownerror);
			break;
		}
		
		showResultDialog(res.getString(ResourceIds.StringIds.iab_error_title), message, finish, -1);
	}
	
	/**
	 * Lets the user buy a one-time product either through in-app billing, which starts with a
	 * nonce request, or through the external web shop.
	 */
	private void showShopSelect(final ShopItem item) {
		
		Resources res = getResources();
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(res.getString(ResourceIds.StringIds.shop_shopselect_title));
		alertDialogBuilder.setMessage(res.getString(ResourceIds.StringIds.shop_shopselect_msg));
		
		// Button for purchase by Google Play. Start purchase flow
		alertDialogBuilder.setNegativeButton("Google Play", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				
				requestNonce(item);
		  	}
		});
			
		// Purchase through the online shop. Open shop website using default browser
		alertDialogBuilder.setPositiveButton("Example online shop", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				
				openOnlineShop(item);
			}
		}); 
			
		// Only show the dialog while the activity is still running
		if(!this.isFinishing()) {
			alertDialogBuilder.show();
		}
		
	}
	
	/**
	 * NonceHelper is prepared before the request because the StNonce branch reads its data and
	 * status to launch the purchase flow; step is set before sending for the same reason.
	 */
	private void requestNonce(ShopItem item) {
		
		NonceHelper nh = NonceHelper.getInstance();
		nh.prepare(item.getPlayId(), item.getSubType());
		step = PurchaseStep.StNonce;
		purchaseManager.requestNonce();
	}
	
	/**
	 * Uses the first four characters of the trimmed article number, for example " 1234-5 " gives
	 * "1234"; the number must have at least four characters or substring throws. The browser is
	 * started with 5678, so returning from it closes the store.
	 */
	private void openOnlineShop(ShopItem item) {
		
		Uri url = Uri.parse("http://shop.example/?option=com_onlineshop&l=" + item.getArtNr().trim().substring(0, 4) + ".html");
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		startActivityForResult(intent, 5678);		
	}
	
	/**
	 * Static so the static LicenseDialog can call it. The dialog has no title, shows an
	 * indeterminate spinner and cannot be cancelled by the user.
	 */
	private static void showProgress(IabActivity a) {
		
		progressDialog = ProgressDialog.show(a, "", a.getResources().getString(ResourceIds.StringIds.tv_pleasewait), true, false);
	}
	
	/**
	 * Opens StatusCheckActivity with the product and module string; its answer returns under
	 * request code 7.
	 */
	private void launchChartSelect(String extra) {
		
		Intent intent = new Intent(this, StatusCheckActivity.class);
		intent.putExtra("CSResult", extra);
		startActivityForResult(intent, 7);				
	}
	
	/**
	 * onCreate sets the adapter, so this normally just signals that productItems changed; a new
	 * adapter is created only if none is set.
	 */
	private void refreshAdapter() {
		
		ProductAdapter adapter = (ProductAdapter) productList.getAdapter();
		if(adapter == null) {
			adapter = new ProductAdapter(this, ResourceIds.LayoutResources.products_item, productItems);
			productList.setAdapter(adapter);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
}
