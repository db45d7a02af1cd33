/*
 * A process-wide wrapper around BillingProcessor. The single shared instance holds the application
 * context, a BillingProcessor that init creates, and one purchase listener slot. init must run
 * first, and it creates bp only when the billing class and the billing service are both available.
 * Purchase callbacks go to the registered listener, or mark ads as removed in AppConfig when no
 * listener is set, and every purchase is logged through LogPurchaseEvent. Once billing is
 * initialized, owned purchases set the remove-ads flag, unless the application context implements
 * OnIapInitCompleted, in which case that interface is called instead.
 */
package com.appsflyer.adx.iap;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.commons.LogUtils;
import com.appsflyer.adx.commons.ToolUtils;

public class IapHelper {
    private static final String TAG = "IapHelper";
    private static IapHelper instance;
    private Context context;
    private BillingProcessor bp;
    /**
     * Holds one listener at a time; each call to addOnBillingListener replaces the previous one.
     */
    private OnPurchasedListener onPurchasedListener;
    private LogPurchaseEvent logPurchaseEvent;

    private IapHelper(Context context) {
        this.context = context.getApplicationContext();
        this.logPurchaseEvent = new LogPurchaseEvent(context);
    }
    
    /**
     * Needs bp, and is reached only from onBillingInitialized. Because && binds tighter than ||,
     * the time test applies only to the weekly SKU. A weekly purchase made at time T counts while
     * T + 604800000 is greater than the current time, and lifetime or monthly ownership counts on
     * its own.
     */
    private void checkPurchaseHistory(){
    	 bp.loadOwnedPurchasesFromGoogle();
    	 // A weekly purchase only counts for one week after its purchase time
    	 boolean flag = bp.isPurchased(VipPack.LIFETIME.getSkuId(context))
    			 ||	bp.isSubscribed(VipPack.MONTHLY.getSkuId(context)) 
    			 || bp.isPurchased(VipPack.WEEk.getSkuId(context)) && 
    			 (bp.getPurchaseTransactionDetails(VipPack.WEEk.getSkuId(context)).purchaseInfo.purchaseData.purchaseTime.getTime() + 604800000L > System.currentTimeMillis());
    			     
         AppConfig.getInstance(context).setRemoveAds(flag);
    }
    
    public static IapHelper getInstance(Context context){
        // Created on first use. It keeps the first caller's context, converted to the application
        // context.
        if(instance == null)
            instance = new IapHelper(context);
        return instance;
    }

    public void addOnBillingListener(OnPurchasedListener onPurchasedListener){
        this.onPurchasedListener = onPurchasedListener;
    }

    public void autoSubscipton(Activity activity){
        Intent intent = new Intent(activity, RemoveAdsActivity.class);
        // The activity is started through the application context, which requires
        // FLAG_ACTIVITY_NEW_TASK. The activity argument only supplies the intent's component.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out);
        context.startActivity(intent, options.toBundle());
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return bp.getSubscriptionListingDetails(productId);
    }

    public void init(){
        // Returns quietly, leaving bp null, when the billing library or the billing service is
        // missing. isSubscribed and the purchase methods check for null; the other methods assume
        // bp exists.
        if(!ToolUtils.classExists(BillingProcessor.class.getName()))
            return;

        if(!BillingProcessor.isIabServiceAvailable(context))
            return;

        bp = new BillingProcessor(context, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                if (onPurchasedListener != null){
                    onPurchasedListener.onProductPurchased(s, transactionDetails);
                }else{
                    AppConfig.getInstance(context).setRemoveAds(true);
                }

                logPurchaseEvent.logPurchased(transactionDetails);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                LogUtils.log("onPurchaseHistoryRestored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                if (onPurchasedListener != null){
                    onPurchasedListener.onBillingError(errorCode, error);
                }
                
                logPurchaseEvent.logError(errorCode);
            }

            @Override
            public void onBillingInitialized() {
                // context is always the application context, so this branch is taken only when the
                // Application class implements OnIapInitCompleted.
                if(context instanceof OnIapInitCompleted){
                    ((OnIapInitCompleted) context).onIapInitCompleted();
                }else {                	
                	checkPurchaseHistory();
                }
            }
        });

        bp.initialize();
    }

    public boolean isSubscribed(String productId){
        return bp != null && bp.isSubscribed(productId);
    }
    
    public void loadOwnedPurchasesFromGoogle(){
    	bp.loadOwnedPurchasesFromGoogle();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        bp.handleActivityResult(requestCode, resultCode, data);
    }

    public void onAutoSubscription(Activity activity){
        onAutoSubscription(activity, "You have removed the ad, you do not need to pay again.");
    }

    public void onAutoSubscription(Activity activity, String message){
        // For example, the package "com.example.app" gives the SKU "com.example.app.remove_ads".
        final String productId = activity.getPackageName() + ".remove_ads";

        // When ads are already removed, the listener is told as if the product had just been
        // bought, with null details, and no billing flow starts.
        if (AppConfig.getInstance(activity).isRemoveAds()){
            if (onPurchasedListener != null)
                onPurchasedListener.onProductPurchased(activity.getPackageName() + ".remove_ads", null);
            return;
        }

        if(bp != null){
            try{
                if(bp.isSubscribed(productId)){
                    AppConfig.getInstance(activity).setRemoveAds(true);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                else
                    bp.subscribe(activity, productId);
            }catch (NullPointerException e){
                // A NullPointerException from the subscription check falls back to starting the
                // subscription flow.
                bp.subscribe(activity, productId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onOneTimePurchase(Activity activity, String productId){
        if(bp != null){
            bp.purchase(activity, productId);
        }
    }

    public void onPurchase(Activity activity, String productId){
        if(bp != null){
            // Consuming first lets a product that was already bought be purchased again.
            bp.consumePurchase(productId);
            bp.purchase(activity, productId);
        }
    }

    public void onSubscription(Activity activity, String productId){
        if(bp != null){
            bp.subscribe(activity, productId);
        }
    }

    public void updateSubscription(Activity activity, String oldProductId, String newproductId){
        bp.updateSubscription(activity, oldProductId, newproductId);
    }
}
