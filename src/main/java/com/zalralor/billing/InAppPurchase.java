/*
 * Shows a purchase screen for one in-app product and unlocks that product when billing reports it.
 * The product is looked up by the "url" intent extra in the configured in-app purchase table,
 * which supplies the id, description and price for the summary text and buy button. A
 * BillingService bound to this activity sends the purchase request. An InAppPurchaseObserver
 * registered with ResponseHandler receives the result on the activity's handler. Every purchase
 * state change, and a device without billing support, ends in finishActivity, which closes the
 * screen and launches the action for the same url.
 */
package com.zalralor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LockedContentManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroToast;

import java.util.Hashtable;

public class InAppPurchase extends AbstractFragmentActivity {
    
    public static final String TAG = InAppPurchase.class.getName();
    
    /**
     * Posts its callbacks through the activity's handler; registered with ResponseHandler in
     * onCreate and onStart and unregistered in onStop.
     */
    private InAppPurchaseObserver inAppPurchaseObserver;
    private BillingService mBillingService;
    private LockedContentManager lockedMan;
    private ScrollView scrollView;
    /**
     * Sent with the purchase request and also used as the key to unlock, in place of the itemId
     * reported back.
     */
    private String productId;
    /**
     * Keys the product table and is the url launched once the screen closes.
     */
    private String moroUrl;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_purchase);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();

        lockedMan = LockedContentManager.getInstance();
        
        moroUrl = extras.getString(IntentExtras.get("url"));
        // Each product entry is a table with "product", "description" and "price" keys.
        Hashtable<String, String> product = (Hashtable<String, String>) confMan.getInAppPurchase().get(moroUrl);
        productId = product.get("product");
        String productDesc = product.get("description");
        String productPrice = product.get("price");
        
        StringBuffer buyButtonBuffer = new StringBuffer(getString(R.string.BUY));
        // With a BUY text of "Buy" and a price of "0.99" the label becomes "Buy 0.99 "; an empty
        // price leaves just the BUY text.
        if (!Utils.isEmpty(productPrice)) buyButtonBuffer.append(" ").append(productPrice).append(" ");
        
        configActionBar();
        
        if (hasBackgroundImage()) {
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            // Only when a background image is set does the scroll view get a semi-transparent
            // version of the odd-row list colour.
            scrollView.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
        }

        inAppPurchaseObserver = new InAppPurchaseObserver(handler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        ResponseHandler.register(inAppPurchaseObserver);
        
        // Check if in-app billing is supported.
        if (!mBillingService.checkBillingSupported()) handler.post(finishActivity);
        
        TextView summary = (TextView) findViewById(R.id.summary);
        ViewBuilder.bodyText(summary, productDesc);
        summary.setTextSize(14);
        
        Button buyButton = (Button) findViewById(R.id.buy);
        ViewBuilder.button(buyButton, buyButtonBuffer.toString(), buyAction);    
     
       
    }


    @Override
    protected void onStart() {
        super.onStart();
        ResponseHandler.register(inAppPurchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(inAppPurchaseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getMoreBackgroundUrl();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    
    /**
     * A false return shows an error toast and leaves the screen open; the result of a request that
     * was sent arrives later in onPurchaseStateChange.
     */
    private Runnable buyAction = new Runnable() {
        @Override
        public void run() {
            if (!mBillingService.requestPurchase(productId, null)) {
            	MoroToast.makeText(R.string.error, Toast.LENGTH_LONG);
            }
        }
    };


    

    /**
     * Closes the screen first, then hands moroUrl to LaunchActionHelper with an empty second
     * argument and the activity title.
     */
    private Runnable finishActivity = new Runnable() {
        @Override
        public void run() {
            finish();
            new LaunchActionHelper(context, moroUrl, "", title);
        }
    };
    
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(InAppPurchase.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                String itemId, long purchaseTime, String developerPayload, boolean unlocked) {
            // Only an unlocked state thanks the user and unlocks the product; any other state
            // still closes the screen.
            if (unlocked) {
                MoroToast.makeText(R.string.thank_you, Toast.LENGTH_LONG);
                lockedMan.unlockInApp(productId, purchaseTime);
            }
            handler.post(finishActivity);
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        }

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		}
    }
    
    private void showGenericError(){
    	MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
    }
    
}
