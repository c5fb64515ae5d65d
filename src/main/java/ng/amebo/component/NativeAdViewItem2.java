/*
 * A LinearLayout subclass whose only constructor is protected and passes a null Context.
 */
package ng.amebo.component;

import android.widget.LinearLayout;

public class NativeAdViewItem2  extends LinearLayout {

	protected NativeAdViewItem2() {
		super(null);
	}

}
