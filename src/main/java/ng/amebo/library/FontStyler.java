/*
 * Applies a typeface and text size to a Paint for tab labels, story button titles and story button
 * sources. It uses bodyTypeface or titleTypeface as the caller has set them, with larger sizes
 * when MainActivity.isTablet is true.
 */
package ng.amebo.library;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import ng.amebo.MainActivity;

public class FontStyler {
	Context context = null;
	public Typeface bodyTypeface = null;
	public Typeface titleTypeface = null;
	private FontStyler fallbackStyler = null;
	public FontStyler(Context context) {
		this.context = context;
	}
	
	public void getTabFont(Paint paint) {
		paint.setTypeface(bodyTypeface);
		// Sizes are given in sp (20 on tablets and 14 on phones here) and passed to
		// Validator.getPixels with the SP unit before the Paint receives them.
		paint.setTextSize(Validator.getPixels(TypedValue.COMPLEX_UNIT_SP, 
				(MainActivity.isTablet) ? 20 : 14));
	}
	
	public void getStoryButtonTitleFont(Paint paint) {
		paint.setTypeface(titleTypeface);
		paint.setTextSize(Validator.getPixels(TypedValue.COMPLEX_UNIT_SP, 
				(MainActivity.isTablet) ? 18 : 12));
	}
	
	public void getStoryButtonSourceFont(Paint paint) {
		paint.setTypeface(bodyTypeface);
		paint.setTextSize(Validator.getPixels(TypedValue.COMPLEX_UNIT_SP, 
				(MainActivity.isTablet) ? 13 : 10));
	}
}
