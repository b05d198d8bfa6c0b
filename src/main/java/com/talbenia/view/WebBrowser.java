package com.talbenia.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbenia.web.BrowserChromeClient;
import com.talbenia.web.BrowserViewClient;
import com.talbenia.lib.Helper;
import com.talbenia.lib.R;
import com.talbenia.lib.Theme;
import com.talbenia.lib.ZipArchive;

import java.io.File;

/** Web browser with auth and download support */
public class WebBrowser extends LayoutAd {
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     A T T R I B U T E S
	// X----------------------------------------------------------------------------X
	
	private TalbeniaView view;
	private TalbeniaData data;
	private DownloadHandler downloadHandler;
	
	// X----------------------------------------------------------------------------X
	//    C L A S S     C O N S T R U C T O R
	// X----------------------------------------------------------------------------X
	
	@SuppressWarnings("UnusedDeclaration") public WebBrowser(Context context) { super(context); }
	@SuppressWarnings("UnusedDeclaration") public WebBrowser(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
	@SuppressWarnings("UnusedDeclaration") public WebBrowser(Context context, int defStyleAttr) { super(context, defStyleAttr); }
	
	// X----------------------------------------------------------------------------X
	//    O V E R R I D E     K E Y W O R D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	@Override protected void init(AttributeSet attrs, int defStyleAttr) {
		super.init(attrs, defStyleAttr);
		view = new TalbeniaView(this);
		data = new TalbeniaData(this, attrs, defStyleAttr);
		downloadHandler = new DownloadHandler(this);
	}
	
	@Override protected void populate() {
		super.setHost(new char[]{}, 5);
		super.populate();
		
		RelativeLayout refreshWrapper;
		RelativeLayout.LayoutParams params;
		int p;
		
		refreshWrapper = new RelativeLayout(getContext());
		getFrame().addView(refreshWrapper);
		refreshWrapper.addView(view.refresh, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.refresh.addView(view.webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		refreshWrapper.addView(view.progress, RelativeLayout.LayoutParams.MATCH_PARENT, Helper.dpToPx(getContext(), 2));
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		refreshWrapper.addView(view.errorWrapper, params);
		view.errorWrapper.addView(view.errorMessage);
		view.errorWrapper.addView(view.reload);
		
		view.webView.setWebViewClient(data.webViewClient);
		view.webView.setWebChromeClient(data.webChromeClient);
		view.webView.setDownloadListener(downloadHandler);
		view.webView.getSettings().setJavaScriptEnabled(true);
		view.webView.getSettings().setDomStorageEnabled(true);
		
		view.refresh.setColorSchemeColors(Theme.getColorAccent(getContext()));
		view.refresh.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) data.webViewClient);
		
		view.progress.setBackgroundColor(Theme.getColorAccent(getContext()));
		
		view.errorWrapper.setVisibility(GONE);
		view.errorWrapper.setGravity(Gravity.CENTER);
		view.errorWrapper.setOrientation(LinearLayout.VERTICAL);
		p = Helper.dpToPx(getContext(), 10);
		view.errorMessage.setPadding(p, p, p, p);
		view.errorMessage.setGravity(Gravity.CENTER);
		view.reload.setImageResource(R.drawable.webbrowser_reload);
		view.reload.setColorFilter(Theme.getColorText(getContext()));
		
		if(data.zipFile != null) ZipArchive.clone(getContext(), data.zipFile, downloadHandler);
		else if(data.zipResId != 0) ZipArchive.clone(getContext(), data.zipResId, downloadHandler);
	}
	
	@Override protected void onWindowGainedFocus() {
		super.onWindowGainedFocus();
	}
	
	@Override protected void onWindowLostFocus() {
		super.onWindowLostFocus();
	}
	
	@Override public boolean onBackPressed() {
		if(data.canGoBack()){
			data.goBack();
			return true;
		} else return super.onBackPressed();
	}
	
	@Override protected void release() {
		super.release();
		view.webView.destroy();
	}
	
	// X----------------------------------------------------------------------------X
	//    G E T T E R     M E T H O D     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	public TalbeniaView view() { return view; }
	
	public TalbeniaData data() { return data; }
	
	// X----------------------------------------------------------------------------X
	//    D E V E L O U Z     V I E W     C L A S S     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	public static class TalbeniaView {
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     A T T R I B U T E S
		// X----------------------------------------------------------------------------X
		
		private Context context;
		
		private WebView webView;
		private SwipeRefreshLayout refresh;
		private View progress;
		private LinearLayout errorWrapper;
		private TextView errorMessage;
		private ImageButton reload;
		
		private String authRequiredText;
		private String loginText;
		private String usernameText;
		private String passwordText;
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     C O N S T R U C T O R
		// X----------------------------------------------------------------------------X
		
		/** @hide */
		private TalbeniaView(WebBrowser parent) {
			context = parent.getContext();
			
			webView = new WebView(context);
			refresh = new SwipeRefreshLayout(context);
			progress = new View(context);
			errorWrapper = new LinearLayout(context);
			errorMessage = new TextView(context);
			reload = new ImageButton(context);
			
			// Default languages
			authRequiredText = context.getString(R.string.webBrowserAuthRequired);
			loginText = context.getString(R.string.webBrowserLogin);
			usernameText = context.getString(R.string.webBrowserUsername);
			passwordText = context.getString(R.string.webBrowserPassword);
			
		}
		
		// X----------------------------------------------------------------------------X
		//    G E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		/** @return get WebView webView property */
		public WebView getWebView() {
			return webView;
		}
		
		/** @return get SwipeRefreshLayout refresh property */
		public SwipeRefreshLayout getRefresh() {
			return refresh;
		}
		
		/** @return get View progress property */
		public View getProgress() {
			return progress;
		}
		
		/** @return get LinearLayout errorWrapper property */
		public LinearLayout getErrorWrapper() {
			return errorWrapper;
		}
		
		/** @return get TextView errorMessage property */
		public TextView getErrorMessage() {
			return errorMessage;
		}
		
		/** @return get ImageButton reload property */
		public ImageButton getReload() {
			return reload;
		}
		
		// X----------------------------------------------------------------------------X
		//    S E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		/** Set or override `langAuthRequired` attribute */
		public void setLangAuthRequired(String langAuthRequired) {
			authRequiredText = langAuthRequired;
		}
		
		/** Set or override `langLogin` attribute */
		public void setLangLogin(String langLogin) {
			loginText = langLogin;
		}
		
		/** Set or override `langUsername` attribute */
		public void setLangUsername(String langUsername) {
			usernameText = langUsername;
		}
		
		/** Set or override `langPassword` attribute */
		public void setLangPassword(String langPassword) {
			passwordText = langPassword;
		}
	}
	
	// X----------------------------------------------------------------------------X
	//    D E V E L O U Z     D A T A     C L A S S     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	public static class TalbeniaData {
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     A T T R I B U T E S
		// X----------------------------------------------------------------------------X
		
		private WebBrowser browser;
		
		private File zipFile;
		private int zipResId;
		private ZipArchive zipArchive;
		
		private String url;
		private boolean error;
		
		private WebViewClient webViewClient;
		private WebChromeClient webChromeClient;
		
		// X----------------------------------------------------------------------------X
		//    C L A S S     C O N S T R U C T O R
		// X----------------------------------------------------------------------------X
		
		private TalbeniaData(WebBrowser parent, AttributeSet attrs, int defStyleAttr) {
			browser = parent;
			BrowserViewClient client = new BrowserViewClient(parent){
				@Override public void onBrowsingStopped() {
					parent.getAd().showInterEvery();
				}
			};
			client.setAuthTitle(parent.view.authRequiredText);
			client.setPositiveLabel(parent.view.loginText);
			client.setUserHint(parent.view.usernameText);
			client.setPassHint(parent.view.passwordText);
			
			// Default instance
			webViewClient = client;
			webChromeClient = new BrowserChromeClient(parent);
			
			// Check if there is custom xml data or not
			if (Theme.available(attrs, defStyleAttr)) {
				Theme theme = new Theme(parent.getContext(), attrs, defStyleAttr, R.styleable.WebBrowser, R.styleable.WebBrowser_webBrowser);
				
				if(theme.hasValue(R.styleable.WebBrowser_url))
					loadUrl(theme.getString(R.styleable.WebBrowser_url));
				if(theme.hasValue(R.styleable.WebBrowser_zip))
					loadZip(theme.getResourceId(R.styleable.WebBrowser_zip, 0));
				
				theme.recycle();
			}
		}
		
		// X----------------------------------------------------------------------------X
		//    S E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		public void loadZip(File zip) { zipFile = zip; }
		public void loadZip(int zipRes) { zipResId = zipRes; }
		
		public void loadUrl(String url) {
			this.url = url;
			// Zip urls wait until the archive is ready
			if(ZipArchive.isZipUrl(url) && zipArchive == null) return;
			browser.view.webView.loadUrl(ZipArchive.isZipUrl(url) ? zipArchive.translateZipUrl(url) : url);
		}
		
		// X----------------------------------------------------------------------------X
		//    G E T T E R     M E T H O D     S E C T I O N
		// X----------------------------------------------------------------------------X
		
		public boolean isHomePage(){
			WebHistoryItem first = browser.view.webView.copyBackForwardList().getItemAtIndex(0);
			String original = first == null ? null : first.getUrl();
			String current = browser.view.webView.getUrl();
			return original != null && original.equals(current);
		}
		
		public boolean isError(){
			return error || ((BrowserViewClient) webViewClient).isErrorShown();
		}
		
		public WebViewClient getWebViewClient() { return webViewClient; }
		
		public WebChromeClient getWebChromeClient() { return webChromeClient; }
		
		public boolean canGoBack(){
			WebHistoryItem first = browser.view.webView.copyBackForwardList().getItemAtIndex(0);
			if(first == null) return false;
			return !first.getUrl().equals(browser.view.webView.getUrl()) && !first.getOriginalUrl().equals(browser.view.webView.getOriginalUrl()) && browser.view.webView.canGoBack();
		}
		
		public ZipArchive getZipArchive() { return zipArchive; }
		
		public boolean canGoForward() { return browser.view.webView.canGoForward(); }
		public void goBack() { browser.view.webView.goBack(); }
		public void goForward() { browser.view.webView.goForward(); }
	}
	
	// X----------------------------------------------------------------------------X
	//    D O W N L O A D     H A N D L E R     C L A S S     S E C T I O N
	// X----------------------------------------------------------------------------X
	
	private static class DownloadHandler implements DownloadListener, ZipArchive.Callback {
		
		private WebBrowser browser;
		
		public DownloadHandler(WebBrowser browser) { this.browser = browser; }
		
		@Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				browser.getContext().startActivity(intent);
			} catch (ActivityNotFoundException ignored) {
				// No app opens this url, so the download is not started.
			}
		}
		
		@Override public void onSuccess(ZipArchive zip) {
			browser.data.zipArchive = zip;
			browser.view.webView.loadUrl(zip.translateZipUrl(browser.data.url));
		}
		
		@Override public void onProgress(int progress) { browser.data.webChromeClient.onProgressChanged(browser.view.webView, progress); }
		
		@Override public void onError(Exception e) {
			browser.data.error = true;
			browser.view.errorMessage.setText("ERROR\n" + e.getMessage());
			browser.view.webView.setVisibility(GONE);
			browser.view.errorWrapper.setVisibility(VISIBLE);
			browser.view.reload.setVisibility(GONE);
		}
	}
}
