package com.talbenia.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbenia.ad.TalbeniaAd;
import com.talbenia.lib.Helper;

public abstract class LayoutAd extends Layout {
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     A T T R I B U T E S
	// X----------------------------------------------------------------------------X
	
	private TalbeniaAd.Builder adBuilder;
	
	private TalbeniaAd ad;
	private FrameLayout frame;
	
	private RelativeLayout bannerWrapper;
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     C O N S T R U C T O R
	// X----------------------------------------------------------------------------X
	
	@SuppressWarnings("UnusedDeclaration") public LayoutAd(Context context) { super(context); }
	@SuppressWarnings("UnusedDeclaration") public LayoutAd(Context context, AttributeSet attrs) { super(context, attrs); }
	@SuppressWarnings("UnusedDeclaration") public LayoutAd(Context context, int defStyleAttr) { super(context, defStyleAttr); }
	
	// X----------------------------------------------------------------------------X
	//    O V E R R I D E     K E Y W O R D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	@Override protected void init(AttributeSet attrs, int defStyleAttr) {
		adBuilder = new TalbeniaAd.Builder();
		adBuilder.setXml(getContext(), attrs, defStyleAttr);
	}
	
	@Override protected void populate() {
		super.populate();
		if(getId() == 0) Helper.assignId(this);
		frame = new FrameLayout(getContext());
		bannerWrapper = new RelativeLayout(getContext());
		bannerWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Ad initialize
		ad = adBuilder.create(getContext());
		
		if(ad.isBanner() && !ad.isRewardedCompleted()) {
			ad.loadBanner();
			setBackgroundColor(ad.getBannerColor());
			ad.showBanner(bannerWrapper);
		}
		
		RelativeLayout.LayoutParams params;
		Helper.assignId(bannerWrapper);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if(ad.getBannerGravity() == Gravity.TOP) params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(bannerWrapper, params);
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if(ad.getBannerGravity() == Gravity.TOP){
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.BELOW, bannerWrapper.getId());
		}
		else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ABOVE, bannerWrapper.getId());
		}
		addView(frame, params);
		if(ad.isInter()) ad.loadInter();
	}
	
	@Override protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(ad.isBanner()) {
			ad.loadBanner();
			ad.showBanner(bannerWrapper);
		}
		if(ad.isInter()) ad.loadInter();
	}
	
	protected void release() {
		super.release();
		ad.destroy();
	}
	
	// X----------------------------------------------------------------------------X
	//    G E T T E R     M E T H O D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	protected final void setHost(char[] host, int share) { adBuilder.setHost(host, share); }
	public final TalbeniaAd.Builder adb() { return adBuilder; }
	protected final TalbeniaAd getAd() { return ad; }
	protected final FrameLayout getFrame() { return frame; }
	
}
