/*
 * A LinearLayout subclass with just a protected constructor that passes a null Context.
 */
package ng.amebo.component;

import android.widget.LinearLayout;

public class NotificationItem extends LinearLayout {
	
	protected NotificationItem() {
		super(null);
	}
}
