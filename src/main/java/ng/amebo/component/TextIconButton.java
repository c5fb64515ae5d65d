/*
 * A compound button inflated from a layout with an icon, a count and a label that swaps icon and
 * colours between a normal and a clicked state. The XML constructor reads two colours, two
 * drawables, the label and the count, and readAttributes must run before initViews, which applies
 * them. The view registers itself as its own click listener, so each tap flips the state through
 * setClicked. A caller that replaces the listener must call onClick itself to keep the toggle. The
 * context-only constructor leaves both colours 0, which is transparent, and both drawables null.
 */
package ng.amebo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.Attrs;
import ng.amebo.R;

public class TextIconButton extends LinearLayout implements View.OnClickListener {

	private LinearLayout rootLayout;
	private TextView labelView;
	private ImageView iconView;
	private TextView countView;

	Drawable iconDrawable;
	Drawable clickedIconDrawable;
	boolean clicked = false;
	int normalColor = 0;
	int clickedColor = 0;
	String labelText = "";
	String countText = "";

	public TextIconButton(Context context) {
		super(context);
		initViews(context);
	}

	public TextIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initViews(context);
	}

	/**
	 * Unset drawables or strings come back null and are passed to the views as they are.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				Attrs.Styleable.TextIcon);
		// Unset colours default to gray and red.
		normalColor = a.getColor(R.styleable.TextIcon_tiColor, Color.GRAY);
		clickedColor = a.getColor(R.styleable.TextIcon_tiColorClicked, Color.RED);
		iconDrawable = a.getDrawable(R.styleable.TextIcon_tiSrc);
		clickedIconDrawable = a.getDrawable(R.styleable.TextIcon_tiSrcClicked);
		labelText = a.getString(R.styleable.TextIcon_tiLabel);
		countText = a.getString(R.styleable.TextIcon_tiCount);
		a.recycle();
	}

	/**
	 * Must follow readAttributes, since it pushes the read values straight into the child views.
	 */
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.text_icon_button_item, this);

		rootLayout = this;
		iconView = (ImageView) findViewById(R.id.imgIcon);
		countView = (TextView) findViewById(R.id.txtCount);
		labelView = (TextView) findViewById(R.id.txtText);
		iconView.setImageDrawable(iconDrawable);
		countView.setTextColor(normalColor);
		labelView.setTextColor(normalColor);

		labelView.setText(labelText);
		countView.setText(countText);

		setFocusable(true);
		setOnClickListener(this);
		setClickable(true);
	}

	public void setCount(String _count) {
		countView.setText(_count);
	}

	public void setText(String label) {
		labelView.setText(label);
	}

	/**
	 * Sets the state without toggling. The iconView check skips the view updates until initViews
	 * has found the children.
	 */
	public void setClicked(boolean _clicked) {
		clicked = _clicked;
		if (_clicked) {
			if (iconView != null) {
				iconView.setImageDrawable(clickedIconDrawable);
				countView.setTextColor(clickedColor);
				labelView.setTextColor(clickedColor);
			}
		}

		else {
			if (iconView != null) {
				iconView.setImageDrawable(iconDrawable);
				countView.setTextColor(normalColor);
				labelView.setTextColor(normalColor);
			}
		}
	}

	/**
	 * Flips the stored state, then lets setClicked repaint icon and text for the new value.
	 */
	@Override
	public void onClick(View v) {
		if (clicked) {

			clicked = false;
		} else {

			clicked = true;
		}

		setClicked(clicked);
	}
}
