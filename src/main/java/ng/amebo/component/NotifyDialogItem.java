/*
 * A LinearLayout subclass; its only constructor is protected and passes a null Context.
 */
package ng.amebo.component;

import android.widget.LinearLayout;

public class NotifyDialogItem extends LinearLayout {
	
	protected NotifyDialogItem() {
		super(null);
	}

}
