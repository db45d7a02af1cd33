/*
 * A frame layout that fills an inflated native-ad layout from a loaded NativeAd and registers its
 * views for clicks. onFinishInflate looks up the child views by id, so bindAd and
 * setActionCallSize depend on the layout being inflated first. bindAd sizes the cover to half the
 * screen width and splits long body text over two lines. It also attaches an options view and
 * picks the clickable views from the button-only flag cached by MixAdIntentService.
 */
package com.garnolia.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.garnolia.ad.R;
import com.garnolia.ad.service.MixAdIntentService;

import java.util.ArrayList;
import java.util.List;

public class MixNativeAdView extends FrameLayout{

	private MImageView coverImage;
	private MImageView iconImage;
	private MTextView titleText;
	private MTextView summaryText;
	private MTextView summaryTextOne;
	private MTextView summaryTextTwo;
	private MTextView socialText = null;
	private MTextView callToActionText;
	private MTextView callToActionSmall;
	private TextView sponsoredText;
	private LinearLayout adParent;
	private NativeAd nativeAd;
	private Rect bounds = new Rect();
	private OnClickListener clickListener;

	
	public MixNativeAdView(Context context) {
		super(context);
	}

	public MixNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MixNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 设置外边距
	 */
	public void setAdMargins(int left, int top, int right, int bottom) {
		// Writes into the container's existing FrameLayout params; before inflation adParent is
		// null and the call is ignored.
		if(adParent != null) {
			FrameLayout.LayoutParams lp = (LayoutParams) adParent.getLayoutParams();
			lp.leftMargin = left;
			lp.rightMargin = right;
			lp.topMargin = top;
			lp.bottomMargin = bottom;
		}
	}
	/**
	 * 为界面绑定广告
	 */
	public void bindAd(NativeAd ad) {
		this.nativeAd = ad;
		// Binds nothing unless the ad is non-null and isAdLoaded() returns true. Note that nativeAd is
		// replaced even when the new ad is null.
		if(nativeAd != null && nativeAd.isAdLoaded()) {
			
			// Cover height is half the display width, e.g. 540 px on a 1080 px screen.
			int coverHeight = getContext().getResources().getDisplayMetrics().widthPixels / 2;
			ViewGroup.LayoutParams params = coverImage.getLayoutParams();
			params.height = coverHeight;
			titleText.setText(nativeAd.getAdvertiserName());
			String adSummary = nativeAd.getAdBodyText();
			List<View> listViews = new ArrayList<View>();
			//分割广告信息文本
			if(summaryText != null && !TextUtils.isEmpty(adSummary)) {
				// The one-line summary is made visible again and both split lines are cleared, so
				// a rebind starts from the one-line state.
				summaryText.setVisibility(View.VISIBLE);
				if(summaryTextOne != null) {
					summaryTextOne.setText("");
				}
				if(summaryTextTwo != null) {
					summaryTextTwo.setText("");
				}
				final char LF = '\n';
				// Newlines become spaces so the text measures as a single line.
				adSummary = adSummary.replace(LF, ' ');
				int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.ad_summary_padding));
				float textWidth = summaryText.getPaint().measureText(adSummary);
				if(textWidth > maxWidth) {
					//广告信息的文本较长
					int cWidth = (int) (maxWidth/textWidth * adSummary.length()) - 1;
					// A negative or out-of-range split falls back to the single summary view.
					if(cWidth >= 0 && cWidth < adSummary.length()) {
						//分两行显示广告信息
						summaryText.setVisibility(View.GONE);
						String firstLine = adSummary.substring(0, cWidth);
						if(summaryTextOne != null) {
							summaryTextOne.setText(firstLine);
						}
						String secondLine = adSummary.substring(cWidth, adSummary.length());
						if(summaryTextTwo != null) {
							summaryTextTwo.setText(secondLine);
						}
					}else {
						summaryText.setText(adSummary);
					}
				}else {
					summaryText.setText(adSummary);
				}
			}
			if(!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
				socialText.setText(nativeAd.getAdSocialContext());
				socialText.setVisibility(View.VISIBLE);
				// When the summary is shown, the social text is placed below it in the relative
				// layout.
				if(summaryText.getVisibility() == View.VISIBLE) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) socialText.getLayoutParams();
					lp.addRule(RelativeLayout.BELOW, R.id.fb_ad_summary_textview);
				}
			}
			callToActionText.setText(nativeAd.getAdCallToAction());
			callToActionSmall.setText(nativeAd.getAdCallToAction());
			sponsoredText.setText(nativeAd.getSponsoredTranslation());
			
			adParent.setVisibility(View.VISIBLE);
			// The options view is added to the title's parent, aligned to the right.
			AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, null);
			ViewGroup parent = (ViewGroup) titleText.getParent();
			RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			_params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.fb_ad_title);
			parent.addView(adOptionsView, _params);
			
			listViews.add(coverImage);
			listViews.add(iconImage);
			// With the button-only flag set, which is also the default when nothing is cached, the
			// cover and icon are removed from the clickable list, leaving only the two
			// call-to-action views in it.
			if(MixAdIntentService.isClickAreaButtonOnly(getContext())) {
				listViews.clear();
			}
			listViews.add(callToActionSmall);
			listViews.add(callToActionText);
			nativeAd.registerViewForInteraction(this, coverImage, iconImage, listViews);
		}
	}
	
	/**
	 * 获取广告所在的View
	 */
	public LinearLayout getAdParent() {
		if(adParent != null) {
			return adParent;
		}
		return null;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		adParent = (LinearLayout) findViewById(R.id.fb_recommend_container);
		coverImage = (MImageView) findViewById(R.id.cover_image);
		iconImage = (MImageView) findViewById(R.id.fb_detail_icon);
		titleText = (MTextView) findViewById(R.id.fb_ad_title);
		summaryText = (MTextView) findViewById(R.id.fb_ad_summary_textview);
		callToActionText = (MTextView) findViewById(R.id.fb_ad_action_call);
		callToActionSmall = (MTextView) findViewById(R.id.fb_ad_action_call_small);
		sponsoredText = (TextView) findViewById(R.id.cover_ad_sponsored);
		summaryTextOne = (MTextView) findViewById(R.id.fb_ad_summary_textview_1);
		summaryTextTwo = (MTextView) findViewById(R.id.fb_ad_summary_textview_2);
		socialText = (MTextView) findViewById(R.id.fb_ad_social);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	
	
	@Override
	public boolean performClick() {
		// Calls the listener before the default click handling, whose result is returned.
		if(clickListener != null) {
			clickListener.onClick(this);
		}
		return super.performClick();
	}
	
	public void setActionCallSize(int num) {
		// A positive count shows the full call-to-action and hides the small one; zero or a
		// negative count does the opposite.
		if(num > 0) {
			callToActionText.setVisibility(View.VISIBLE);
			callToActionSmall.setVisibility(View.GONE);
		}else {
			callToActionText.setVisibility(View.GONE);
			callToActionSmall.setVisibility(View.VISIBLE);
		}
	}
	
	public void setAdParentVisible(int visible) {
		if(adParent != null) {
			adParent.setVisibility(visible);
		}
	}
}
