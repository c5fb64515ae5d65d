/*
 * Shows an icon and a label taken from the pbSrc and pbLabel XML attributes. The AttributeSet
 * constructor reads them before initViews() applies them. The plain constructor skips the read, so
 * both views receive null.
 */
package ng.amebo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.R;
import ng.amebo.Attrs;

public class ProfileButtonItem extends LinearLayout {
	public ImageView iconView;
	public TextView label;

	String text;
	Drawable icon = null;

	private LinearLayout rootLayout;

	public ProfileButtonItem(Context context) {
		super(context);
		initViews(context);
	}

	public ProfileButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must come before initViews(), which copies icon and text into the views only once.
		readAttributes(attrs);
		initViews(context);
	}

	private void readAttributes(AttributeSet attrs) {
		/**
		 * Read the developer supplied attributes and use them
		 */
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Attrs.Styleable.ProfileButtonItem);

		icon = typedArray.getDrawable(R.styleable.ProfileButtonItem_pbSrc);
		text = typedArray.getString(R.styleable.ProfileButtonItem_pbLabel);

		// The TypedArray is handed back to the framework here and can't be read afterwards; icon
		// and text already hold the values.
		typedArray.recycle();
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.profile_button_item, this);

		rootLayout = this;

		iconView = (ImageView) findViewById(R.id.imgIcon);
		label = (TextView) findViewById(R.id.txtText);

		iconView.setImageDrawable(icon);
		label.setText(text);

		setFocusable(true);
		setClickable(true);
	}

}
