/*
 * Shows a single advertisement full screen. It uses a random preloaded native ad from the shared
 * ad manager; if that pick is a Flurry ad, it requests a fresh Flurry ad instead, and it falls
 * back to the loaded banner when neither works. onCreate chooses the path, loadNativeFlurryAd and
 * loadMRECAd fill the same GenericViewItem, and onPause closes the screen.
 */
package ng.amebo.screens;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.Iterator;

import ng.amebo.AppActivity;
import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.ads.NativeAd;
import ng.amebo.ads.NativeAdFlurry;
import ng.amebo.ads.NativeAdRequestListener;
import ng.amebo.util.Logger;
import ng.amebo.component.GenericViewItem;
import ng.amebo.fragments.HeaderTitleBarFragment;
import ng.amebo.library.AnalyticsTracker;

public class AdvertScreen extends AppActivity {
	
    HeaderTitleBarFragment headerFragment = null;
   
    AdvertScreen self = null;
    
    GenericViewItem adItemView = null;
    
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.advert_screen);
		self = this;
		try {
			headerFragment = (HeaderTitleBarFragment) getSupportFragmentManager()
					.findFragmentById(R.id.header_title_bar);
			
			headerFragment.setTxtTitle(" ");
			
			adItemView = (GenericViewItem) findViewById(R.id.adItemLayout);
			
			if(MainActivity.adManager.nativeAdsMap != null) {
				try {
					// Randomly pick ad item view
					int random = 0 + (int) (MainActivity.adManager.nativeAdsMap.values().size() * Math.random());
					String adId = "";
					Iterator<String> adIds = MainActivity.adManager.nativeAdsMap.keySet().iterator();
					for (int i = 0; i <= random; i++) {
						adId = adIds.next();
					}
					NativeAd nativeAd = MainActivity.adManager.nativeAdsMap.get(adId);
			
					// A Flurry pick is not reused; a new Flurry request is made instead. The
					// return also skips the analytics event below.
					if(nativeAd instanceof NativeAdFlurry) {
						loadNativeFlurryAd();
						return;
					}else {
						// Remove Ad item from it's previous parent
						ViewGroup parent = (ViewGroup) nativeAd.getNativeAd().getParent();
					    if (parent != null) {
					        parent.removeView(nativeAd.getNativeAd());
					      }
					
						adItemView.setHeaderText("Advertisment");
						adItemView.setView(nativeAd.getNativeAd());
						nativeAd.registerView(adItemView);
						
						}
					} catch (Exception e) {
						Logger.err(e);
						loadMRECAd();
					}
				} else {
					loadMRECAd();
				}
			
			getAnalyticsTracker().sendActionEvent(AnalyticsTracker.TrackingCategory.appCategory,
					"Advert Screen");
		} catch (Exception e) {
			Logger.err(e);
			// Any setup failure, such as a missing header fragment, closes the screen.
			finish();
		}
	}
 	
 	public void loadNativeFlurryAd() {
	    // Results arrive through the listener: success fills the item view, and failure falls back
	    // to the banner.
	    NativeAd nativeAd = new NativeAdFlurry(this);
		nativeAd.setNativeAdRequestListener(new NativeAdRequestListener() {
			
			@Override
			public void onNativeRequestSuccess() {
				try {
					adItemView.setHeaderText("Advertisment");
					adItemView.setView(nativeAd.getNativeAd());
					nativeAd.registerView(adItemView);
					
				}catch (Exception e) {e.printStackTrace();}						
			}
			
			@Override
			public void onNativeRequestFailed() {
				loadMRECAd();
			}
			
			@Override
			public void onNativeImpressionLogged() {
				
			}
			
			@Override
			public void onNativeClick() {
				
			}
		});
		nativeAd.setNativeAdId(String.valueOf(nativeAd.hashCode()));
 	}
 	
 	public void loadMRECAd() {
 		// Nothing is shown when the banner is absent or not yet loaded. The banner view is
 		// detached from its current parent first, for the same single-parent rule.
 		if(MainActivity.adManager.bannerAd != null && MainActivity.adManager.bannerAd.isLoaded()) {
			try {
				ViewGroup bannerParent = (ViewGroup) MainActivity.adManager.bannerAd.getBanner().getParent();
				if (bannerParent != null) {
					bannerParent.removeView(MainActivity.adManager.bannerAd.getBanner());
				  }
	            adItemView.setView(MainActivity.adManager.bannerAd.getBanner());
			}catch (Exception e) {
				Logger.err(e);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause means that leaving the screen, even briefly, closes it, so it is
		// never resumed.
		finish();
	}
}
