/*
 * Opens the URL from the intent's "url" extra in an in-app WebView with scripts, DOM storage and
 * pinch zoom enabled and the on-screen zoom buttons hidden. ProgressWebViewClient keeps navigation
 * inside the view and sends tel, sms and mms links to other apps. It also shows or hides the
 * progress bar, while the chrome client feeds that bar the load percentage. Leaving, by the header
 * button or back, goes through goBack, which may first open the advert screen.
 */
package ng.amebo.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.util.Logger;
import ng.amebo.fragments.HeaderTitleBarFragment;

public class WebviewScreen extends AppActivity {

	WebView webView;
	HeaderTitleBarFragment headerFragment;
	WebviewScreen activity = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_screen);
		activity = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Bundle extras = getIntent().getExtras();
		// Without extras the page loaded is the empty string.
		String url = "";
		if (extras != null) {
			url = extras.getString("url");
		}
		
		headerFragment = (HeaderTitleBarFragment)   getSupportFragmentManager().findFragmentById(R.id.header_title_bar);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView = (WebView) findViewById(R.id.webView);
		
		// The bridge is registered only on API 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
		}
		webView.setWebViewClient(new ProgressWebViewClient(progressBar));
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		
		// From API 11 the zoom buttons are hidden through settings. Older versions reach the zoom
		// controller by reflection, and any failure there is just logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			try
			{
				 final Method getControllerMethod = webView.getClass().getMethod("getZoomButtonsController");
				 final ZoomButtonsController controller =  (ZoomButtonsController)getControllerMethod.invoke(webView);
				 
				 controller.setVisible(false);
				 controller.getZoomControls().setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.err(e);
			}
		}
		
		webView.zoomOut();
		
		webView.setWebChromeClient(new WebChromeClient() {
			  @Override
			  public void onProgressChanged(WebView view, int progress) {
			    
				   progressBar.setProgress(progress);
			  }
			});
		webView.loadUrl(url);
		
		headerFragment.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					goBack();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history. Only when no history is left does it fall to the
		// default handling, which leads on to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		goBack();
		super.onBackPressed();
	}

	/**
	 * Opens AdvertScreen before closing when the shared ad manager holds a banner ad or a native
	 * ad map. The screen finishes in every case, including when that check throws.
	 */
	public void goBack() {
		try {
			if (MainActivity.adManager != null
					&& (MainActivity.adManager.bannerAd != null || MainActivity.adManager.nativeAdsMap != null)) {
				Intent intent = new Intent(activity, AdvertScreen.class);
				startActivity(intent);
			}

		} catch (Exception e) {
			Logger.err(e);
		}

		finish();
	}
	
	/**
	 * Holds the shared progress bar, showing it when a page starts or a link is followed and
	 * hiding it when the page finishes.
	 */
	public final class ProgressWebViewClient extends WebViewClient {
		ProgressBar progressBar;
		
		public ProgressWebViewClient(ProgressBar bar) {
			progressBar = bar;
		}
		
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);
	        progressBar.setVisibility(View.VISIBLE);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	if (url.startsWith("tel:")) {
	            // ACTION_DIAL opens the dialer with the number filled in but places no call; the
	            // current page then reloads.
	            Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));

	            startActivity(intent);

	            view.reload();
	        } else if (url.startsWith("sms:")
	                || url.startsWith("smsto:")
	                || url.startsWith("mms:")
	                || url.startsWith("mmsto:")) {

	            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	            sendIntent.setData(Uri.parse(url));
	            startActivity(sendIntent);

	        }

	        else {
	            view.loadUrl(url);//Display in this web view
	            progressBar.setVisibility(View.VISIBLE);
	        }
	    	
	        // Returning true for every URL means the WebView never navigates by itself; plain
	        // links are loaded explicitly above.
	        return true;
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	progressBar.setVisibility(View.GONE);
	    }
	}
	
	
	// Object exposed to page scripts as "Android"
	private class JavascriptBridge {
		Context context;

		JavascriptBridge (Context c) {
			context = c;
		}
	}
}
