package com.talbenia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.ad.TalbeniaAd;
import com.talbenia.ad.OnRewarded;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;

/**
 * splashImage - drawable
 * splashColor - color
 * langPrivacy - string
 * langPersonalizedAds - string
 * langNonPersonalizedAds - string
 * langWithoutAds - string
 * langAgree - string
 */
public class FlatSplash extends Layout {
	
	private TalbeniaView view;
	private TalbeniaData data;
	
	private TalbeniaAd ad;
	private TalbeniaAd.Builder adBuilder;
	
	private ButtonListeners listeners;
	
	public FlatSplash(Context context) { super(context); }
	public FlatSplash(Context context, AttributeSet attrs) { super(context, attrs); }
	public FlatSplash(Context context, int defStyleAttr) { super(context, defStyleAttr); }
	
	@Override protected void init(AttributeSet attrs, int defStyleAttr) {
		adBuilder = new TalbeniaAd.Builder();
		view = new TalbeniaView(this);
		data = new TalbeniaData(this, attrs, defStyleAttr);
		listeners = new ButtonListeners();
	}
	
	@Override protected void populate() {
		super.populate();
		
		RelativeLayout.LayoutParams params;
		SharedPreferences preferences;
		String key;
		
		// Add layout components
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view.splashWrapper, params);
		view.splashWrapper.addView(view.appIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.splashWrapper.addView(view.appWrapper, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.appWrapper.addView(view.appName, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.appWrapper.addView(view.appVersion, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view.splashImage, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// Setup splash wrapper
		view.splashWrapper.setGravity(Gravity.CENTER);
		view.splashWrapper.setOrientation(LinearLayout.HORIZONTAL);
		
		// Setup app icon
		int p = Helper.dpToPx(getContext(), 10);
		view.appIcon.setPadding(p, p, p, p);
		view.appIcon.setImageDrawable(Helper.getApplicationIcon(getContext()));
		
		// Setup app wrapper
		view.appWrapper.setOrientation(LinearLayout.VERTICAL);
		view.appWrapper.setGravity(Gravity.CENTER_VERTICAL);
		
		// Setup app name
		view.appName.setTextSize(18);
		view.appName.setTypeface(view.appName.getTypeface(), Typeface.BOLD);
		view.appName.setTextColor(Color.WHITE);
		view.appName.setText(Helper.getApplicationName(getContext()));
		
		// Setup app version
		view.appVersion.setTextSize(14);
		view.appVersion.setTextColor(Color.WHITE);
		view.appVersion.setText(Helper.getVersionName(getContext()));
		
		// Add layout components
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(view.privacyWrapper, params);
		view.privacyWrapper.setPadding(16, 16, 16, 16);
		view.privacyWrapper.setOrientation(LinearLayout.VERTICAL);
		view.privacy.setTextSize(16);
		view.privacy.setTextColor(Color.WHITE);
		view.privacyWrapper.addView(view.privacy, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.privacyWrapper.addView(view.agree, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Add layout components
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(view.adsWrapper, params);
		view.adsWrapper.setOrientation(LinearLayout.VERTICAL);
		view.adsWrapper.addView(view.personalizedAds, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.adsWrapper.addView(view.nonPersonalizedAds, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view.adsWrapper.addView(view.withoutAds, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Setup wrapper
		preferences = PreferenceManager.getDefaultSharedPreferences(
			getContext().getApplicationContext()
		);
		key = FlatSplash.class.getName() + ".first";
		view.privacyWrapper.setVisibility(preferences.getBoolean(key, true) ? VISIBLE : GONE);
		view.adsWrapper.setVisibility(preferences.getBoolean(key, true) ? GONE : VISIBLE);
		preferences.edit().putBoolean(key, false).apply();
		
		// Load ad
		ad = adBuilder.create(getContext());
		ad.loadRewarded();
		
		// Setup view
		view.agree.setOnClickListener(listeners.onShowOptions);
		view.personalizedAds.setOnClickListener(listeners.onConsentPersonalized);
		view.nonPersonalizedAds.setOnClickListener(listeners.onConsentNonPersonalized);
		view.withoutAds.setOnClickListener(listeners.onWatchRewarded);
	}
	
	public TalbeniaView view() { return view; }
	public TalbeniaData data() { return data; }
	
	@Override protected void release() {
		ad.destroy();
		super.release();
	}
	
	public static class TalbeniaView {
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     A T T R I B U T E S
		// X----------------------------------------------------------------------------X
		
		private Context context;
		
		private LinearLayout splashWrapper;
		private ImageView appIcon;
		private LinearLayout appWrapper;
		private TextView appName;
		private TextView appVersion;
		
		private ImageView splashImage;
		
		private LinearLayout privacyWrapper;
		private TextView privacy;
		private Button agree;
		private LinearLayout adsWrapper;
		private Button personalizedAds;
		private Button nonPersonalizedAds;
		private Button withoutAds;
		
		private String availableText;
		private String unavailableText;
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     C O N S T R U C T O R
		// X----------------------------------------------------------------------------X
		
		/** @hide */
		private TalbeniaView(FlatSplash parent){
			context = parent.getContext();
			
			splashWrapper = new LinearLayout(context);
			appIcon = new ImageView(context);
			appWrapper = new LinearLayout(context);
			appName = new TextView(context);
			appVersion = new TextView(context);
			
			splashImage = new ImageView(context);
			
			privacyWrapper = new LinearLayout(context);
			privacy = new TextView(context);
			agree = new Button(context);
			adsWrapper = new LinearLayout(context);
			personalizedAds = new Button(context);
			nonPersonalizedAds = new Button(context);
			withoutAds = new Button(context);
			
			// Default languages
			setLangPrivacy(context.getString(R.string.flatSplashPrivacy));
			setLangAgree(context.getString(R.string.flatSplashAgree));
			setLangPersonalizedAds(context.getString(R.string.flatSplashPersonalizedAds));
			setLangNonPersonalizedAds(context.getString(R.string.flatSplashNonPersonalizedAds));
			setLangWithoutAds(context.getString(R.string.flatSplashWithoutAds));
			setLangAvailable(context.getString(R.string.flatSplashAvailable));
			setLangUnavailable(context.getString(R.string.flatSplashUnavailable));
			
		}
		
		// X----------------------------------------------------------------------------X
		//    G E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		/** @return get LinearLayout splashWrapper property */
		public LinearLayout getSplashWrapper(){ return splashWrapper; }
		
		/** @return get ImageView appIcon property */
		public ImageView getAppIcon(){ return appIcon; }
		
		/** @return get LinearLayout appWrapper property */
		public LinearLayout getAppWrapper(){ return appWrapper; }
		
		/** @return get TextView appName property */
		public TextView getAppName(){ return appName; }
		
		/** @return get TextView appVersion property */
		public TextView getAppVersion(){ return appVersion; }
		
		/** @return get ImageView splashImage property */
		public ImageView getSplashImage(){ return splashImage; }
		
		/** @return get LinearLayout privacyWrapper property */
		public LinearLayout getPrivacyWrapper(){ return privacyWrapper; }
		
		/** @return get TextView privacy property */
		public TextView getPrivacy(){ return privacy; }
		
		/** @return get Button agree property */
		public Button getAgree(){ return agree; }
		
		/** @return get Button personalizedAds property */
		public Button getPersonalizedAds(){ return personalizedAds; }
		
		/** @return get Button nonPersonalizedAds property */
		public Button getNonPersonalizedAds(){ return nonPersonalizedAds; }
		
		/** @return get Button withoutAds property */
		public Button getWithoutAds(){ return withoutAds; }
		
		// X----------------------------------------------------------------------------X
		//    S E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		/** Set and override `langPrivacy` property */
		public void setLangPrivacy(String langPrivacy){ privacy.setText(langPrivacy); }
		
		/** Set and override `langAgree` property */
		public void setLangAgree(String langAgree){ agree.setText(langAgree); }
		
		/** Set and override `langPersonalizedAds` property */
		public void setLangPersonalizedAds(String langPersonalizedAds){ personalizedAds.setText(langPersonalizedAds); }
		
		/** Set and override `langNonPersonalizedAds` property */
		public void setLangNonPersonalizedAds(String langNonPersonalizedAds){ nonPersonalizedAds.setText(langNonPersonalizedAds); }
		
		/** Set and override `langWithoutAds` property */
		public void setLangWithoutAds(String langWithoutAds){ withoutAds.setText(langWithoutAds); }
		
		/** Set and override `langAvailable` property */
		public void setLangAvailable(String langAvailable){ availableText = langAvailable; }
		
		/** Set and override `langUnavailable` property */
		public void setLangUnavailable(String langUnavailable){ unavailableText = langUnavailable; }
		
	}
	
	public static class TalbeniaData {
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     A T T R I B U T E S
		// X----------------------------------------------------------------------------X
		
		private FlatSplash splash;
		private Context context;
		private Callback callback;
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     C O N S T R U C T O R
		// X----------------------------------------------------------------------------X
		
		/** @hide */
		private TalbeniaData(FlatSplash parent, AttributeSet attrs, int defStyleAttr){
			splash = parent;
			context = parent.getContext();
			Theme theme;
			
			// Initial value
			splash.view.splashImage.setVisibility(GONE);
			setSplashColor(Theme.getColorPrimaryDark(context));
			
			// Check if there is custom xml data or not
			if(Theme.available(attrs, defStyleAttr)){
				theme = new Theme(context, attrs, defStyleAttr, R.styleable.FlatSplash, R.styleable.FlatSplash_flatSplash);
				
				// Read the splash color, splash image and texts from xml
				if(theme.hasValue(R.styleable.FlatSplash_splashColor))
					setSplashColor(theme.getColor(R.styleable.FlatSplash_splashColor, Theme.getColorPrimaryDark(context)));
				if(theme.hasValue(R.styleable.FlatSplash_splashImage))
					setSplashImage(theme.getResourceId(R.styleable.FlatSplash_splashImage, 0));
				if(theme.hasValue(R.styleable.FlatSplash_langPrivacy))
					splash.view.setLangPrivacy(theme.getString(R.styleable.FlatSplash_langPrivacy));
				if(theme.hasValue(R.styleable.FlatSplash_langAgree))
					splash.view.setLangAgree(theme.getString(R.styleable.FlatSplash_langAgree));
				if(theme.hasValue(R.styleable.FlatSplash_langPersonalizedAds))
					splash.view.setLangPersonalizedAds(theme.getString(R.styleable.FlatSplash_langPersonalizedAds));
				if(theme.hasValue(R.styleable.FlatSplash_langNonPersonalizedAds))
					splash.view.setLangNonPersonalizedAds(theme.getString(R.styleable.FlatSplash_langNonPersonalizedAds));
				if(theme.hasValue(R.styleable.FlatSplash_langWithoutAds))
					splash.view.setLangWithoutAds(theme.getString(R.styleable.FlatSplash_langWithoutAds));
				
				theme.recycle();
			}
			splash.adBuilder.setXml(splash.getContext(), attrs, defStyleAttr);
		}
		
		// X----------------------------------------------------------------------------X
		//    S E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		public void setCallback(Callback callback) { this.callback = callback; }
		
		/** Set and override `splashImage` property */
		public void setSplashImage(Drawable splashImage){
			splash.view.splashImage.setVisibility(VISIBLE);
			splash.view.splashWrapper.setVisibility(GONE);
			splash.view.splashImage.setImageDrawable(splashImage);
		}
		
		/** Set and override `splashImage` property */
		public void setSplashImage(int splashImage){
			splash.view.splashImage.setVisibility(VISIBLE);
			splash.view.splashWrapper.setVisibility(GONE);
			splash.view.splashImage.setImageResource(splashImage);
		}
		
		/** Set and override `splashColor` property */
		public void setSplashColor(int splashColor){
			splash.setBackgroundColor(splashColor);
			splash.view.privacyWrapper.setBackgroundColor(splashColor);
		}
	
	}
	
	private class ButtonListeners {
		
		final View.OnClickListener onShowOptions = new View.OnClickListener() {
			@Override public void onClick(View v){
				view.privacyWrapper.setVisibility(GONE);
				view.adsWrapper.setVisibility(VISIBLE);
			}
		};
		
		final View.OnClickListener onConsentPersonalized = new View.OnClickListener() {
			@Override public void onClick(View v){
				TalbeniaAd.setConsent(getContext(), true);
				if(data.callback != null) data.callback.next();
			}
		};
		
		final View.OnClickListener onConsentNonPersonalized = new View.OnClickListener() {
			@Override public void onClick(View v){
				TalbeniaAd.setConsent(getContext(), false);
				if(data.callback != null) data.callback.next();
			}
		};
		
		final View.OnClickListener onWatchRewarded = new View.OnClickListener() {
			@Override public void onClick(View v){
				TalbeniaAd.setConsent(getContext(), true);
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setNegativeButton(android.R.string.cancel, null);
				if(ad.isRewardedAvailable()){
					builder.setMessage(view.availableText);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialogInterface, int i) {
							ad.showRewarded(new OnRewarded() {
								@Override public void onCompleted(){
									if(data.callback != null) data.callback.next();
								}
								@Override public void onClosed(){}
							});
						}
					});
				} else {
					builder.setMessage(view.unavailableText);
				}
				builder.show();
			}
		};
		
	}
	
	public interface Callback {
		void next();
	}
}
