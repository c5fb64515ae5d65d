/*
 * Fills the native_ad layout from a NativeAdvert: title, description, a Glide-loaded image and a
 * call-to-action label. The advert must be stored before initViews() runs, since that is the only
 * place it is read. There is no setter, so showing a different advert needs a new view.
 */
package ng.amebo.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ng.amebo.R;
import ng.amebo.data.NativeAdvert;
import ng.amebo.util.Logger;

public class NativeAdViewItem extends LinearLayout {

	public ImageView mainImage;
	public Button ctaButton;
	public TextView summaryText;
	TextView titleText;

	NativeAdViewItem selfView;
	NativeAdvert advert = null;	

	TextView sponsoredText;

	LinearLayout adChoicesLayout;

	public NativeAdViewItem(Context context, NativeAdvert advert) {
		super(context);
		this.advert = advert;

		initViews(context);
	}

	private void initViews(Context context) {
		try {
			LayoutInflater.from(context).inflate(R.layout.native_ad, this);

			selfView = this;

			mainImage = (ImageView) findViewById(R.id.mainImage);

			ctaButton = (Button) findViewById(R.id.btnClickAd);
			sponsoredText = (TextView) findViewById(R.id.txtSponsored);
			titleText = (TextView) findViewById(R.id.txtTitle);
			summaryText = (TextView) findViewById(R.id.txtSummary);
			adChoicesLayout = (LinearLayout) findViewById(R.id.adChoicesLayout);
			
			if(advert != null) {

				titleText.setText(advert.getTitle());
				summaryText.setText(advert.getDescription());

				// Uses the application context, so the load is tied to the application's lifecycle
				// rather than the hosting activity's.
				Glide.with(context.getApplicationContext()).load(advert.getImage_url()).into(mainImage);

				// Text longer than one character is used, so "Shop" gives "Click to Shop". Null,
				// empty or single-character text falls back to "Click to Learn more".
				if(advert.getCta_text() != null && advert.getCta_text().length() > 1) {
					ctaButton.setText("Click to " + advert.getCta_text());
				} else {
					ctaButton.setText("Click to Learn more");
				}
			}

			setFocusable(true);
			setClickable(true);
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

}
