/*
 * An image that acts as a VIP-gated link to another screen. A tap opens the activity whose fully
 * qualified class name is stored in the view's content description, but only when AppConfig
 * reports that ads are removed. Otherwise it shows an upgrade dialog. Choosing yes registers a
 * purchase listener with the shared IapHelper and opens the purchase screen, and a successful
 * purchase then opens the same target activity.
 */
package com.appsflyer.adx.custom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.adx.commons.AppConfig;
import com.appsflyer.adx.iap.IapHelper;
import com.appsflyer.adx.iap.OnPurchasedListener;

public class ImageViewVip extends ImageView{
	
	public ImageViewVip(Context context) {
		super(context);
		init();
	}
	
	public ImageViewVip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppConfig.getInstance(getContext()).isRemoveAds()){
					startActivity();
				} else {
					new AlertDialog.Builder(getContext())
			        .setTitle("Membership Feature")
			        .setMessage("Please upgrade to VIP to use this feature!")
			        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	IapHelper iapHelper = IapHelper.getInstance(getContext());
			            	// IapHelper holds only one listener, so this replaces whatever was
			            	// registered before, such as a remove-ads button.
			            	iapHelper.addOnBillingListener(new OnPurchasedListener() {
								
								@Override
								public void onProductPurchased(String productId, TransactionDetails details) {
									startActivity();
								}
								
								@Override
								public void onBillingError(int errorCode, Throwable error) {
									// On failure only a toast appears; the target activity stays
									// closed until the user taps again.
									Toast.makeText(getContext(), "Payment failed, please try again.", Toast.LENGTH_SHORT).show();
								}
							});
							iapHelper.autoSubscipton((Activity) getContext());
			            }
			         })
			        .setNegativeButton(android.R.string.no, null)
			        .show();
				}
			}
		});
	}
	
	// The content description holds the class name of the activity to open
	private void startActivity(){
		String className = (String)getContentDescription();
		try {
			// Class.forName needs the package-qualified name. A short name or a typo lands in the
			// catch below, so nothing opens and only a stack trace is printed.
			Class<?> revealerClass = Class.forName(className);
			getContext().startActivity(new Intent(getContext(), revealerClass));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
