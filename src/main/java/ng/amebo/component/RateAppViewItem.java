/*
 * Runs a small rating prompt across three panels: rateLayout3 is shown first, Yes switches to
 * rateLayout1 and No to rateLayout2. Rating, from the button or the stars image, hides the prompt,
 * turns off the rate-app setting and opens a store page. Sending feedback hides the prompt and
 * posts the typed message on a background thread. Both exits call setVisibility(GONE) and the
 * no-argument removeView(). That removeView() is this class's own method, not
 * ViewGroup.removeView(View).
 */
package ng.amebo.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ng.amebo.R;
import ng.amebo.api.ApiClient;
import ng.amebo.data.Settings;
import ng.amebo.util.Logger;

public class RateAppViewItem extends LinearLayout {
	private LinearLayout rootLayout;
	
	Button btnYes;
	Button btnNo;
	Button btnRateApp;
	Button btnSendFeedback;
	
	EditText txtMessage;
	
	ImageView imgRateStars;
	
	private LinearLayout rateLayout1;
	private LinearLayout rateLayout2;
	private LinearLayout rateLayout3;

	/**
	 * Same object as this, used inside the anonymous listeners and runnables.
	 */
	RateAppViewItem thisObj;
	
	public RateAppViewItem(Context context) {
		super(context);

		loadViews(context);
	}

	public RateAppViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadViews(context);
	}
	
	public void removeView() {
		
	}

	private void loadViews(Context context) {
		try {		
			LayoutInflater.from(context).inflate(R.layout.rate_app_dialog, this);

			rootLayout = this;
			thisObj = this;
			
			btnYes = (Button) findViewById(R.id.btnYes);
			btnNo = (Button) findViewById(R.id.btnNo);
			btnRateApp = (Button) findViewById(R.id.btnRateApp);
			btnSendFeedback = (Button) findViewById(R.id.btnSendFeedback);

			txtMessage = (EditText) findViewById(R.id.txtMessage);
			
			imgRateStars = (ImageView) findViewById(R.id.imgRateStars);
			
			rateLayout1 = (LinearLayout) findViewById(R.id.rateLayout1);
			rateLayout2 = (LinearLayout) findViewById(R.id.rateLayout2);
			rateLayout3 = (LinearLayout) findViewById(R.id.rateLayout3);
			
			// Only rateLayout3 is set here; the other panels start with whatever visibility the
			// layout file gives them.
			rateLayout3.setVisibility(VISIBLE);
			
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateLayout1.setVisibility(VISIBLE);
					rateLayout2.setVisibility(GONE);
					rateLayout3.setVisibility(GONE);
				}
			});
			
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateLayout1.setVisibility(GONE);
					rateLayout2.setVisibility(VISIBLE);
					rateLayout3.setVisibility(GONE);
				}
			});
			
			btnRateApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateApp();
				}
			});
			
			imgRateStars.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rateApp();
				}
			});
			
			btnSendFeedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setVisibility(GONE);
					removeView();

					// The text is read on the UI thread before the worker starts, so the thread
					// only sees the captured string.
					final String message = txtMessage.getText().toString();

					// Whitespace is trimmed first, and more than one character must remain: " ok "
					// is sent, while "a" or blanks are not.
					if(message.trim().length() > 1) {
						new Thread (new Runnable() {
							public void run() {
								// Uses the application context, and the API result is ignored.
								ApiClient client = new ApiClient(thisObj.getContext().getApplicationContext());
								client.sendUserFeedback(message);
							}
						}).start();						
					}
				}
			});

		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

	public void rateApp() {
		setVisibility(GONE);
		removeView();
		
		// Stored before the store opens, so the setting is off even when no store app can be
		// launched.
		new Settings(thisObj.getContext()).setRateApp(false);
		
		// A no-argument Handler binds to the looper of the thread calling rateApp(), which is the
		// UI thread when called from a click. The store opens 100 ms after the view is hidden.
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
				ApiClient client = new ApiClient(thisObj.getContext());
				
				final Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(client.getAppStoreURL(true)));
				
				// Uses getAppStoreURL(true) when some activity can open it. Otherwise it starts
				// getAppStoreURL(false); if nothing can open that either, nothing opens.
				if (appStoreIntent.resolveActivity(thisObj.getContext().getPackageManager()) != null) {
					thisObj.getContext().startActivity(appStoreIntent);
				} else {
				    final Intent appStoreIntent2 = new Intent(
				        Intent.ACTION_VIEW,
				        Uri.parse(client.getAppStoreURL(false)));
					try {
						thisObj.getContext().startActivity(appStoreIntent2);
					} catch (ActivityNotFoundException ex) {
						Logger.err(ex);
					}
			    }
			}
		}, 100);
	}
}
