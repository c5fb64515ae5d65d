/*
 * Wraps one arbitrary child view under an optional header inside the generic_view_item layout.
 * Every setter and constructor stores its value and calls refresh(), which rebuilds visibility
 * from headerText and contentView. Without content, the whole item is hidden.
 */
package ng.amebo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.R;
import ng.amebo.util.Logger;

public class GenericViewItem extends LinearLayout {
	public LinearLayout contentLayout;
	public TextView headerView;
	
	Context context = null;
	
	String headerText = null;
	View contentView = null;
	
	/**
	 * This constructor and the AttributeSet one leave header and content null, so the item starts
	 * hidden until setView() supplies a view.
	 */
	public GenericViewItem(Context context) {
		super(context);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.generic_view_item, this);
		
		refresh();
	}

	public GenericViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.generic_view_item, this);
		
		refresh();
	}
	
	public GenericViewItem(Context context, String header, View contentView) {
		super(context);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.generic_view_item, this);
		
		this.headerText = header;
		this.contentView = contentView;
		
		refresh();
	}
	
	public void setView(View view) {
		this.contentView = view;
		refresh();
	}
	
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
		refresh();
	}

	private void refresh() {
		try {
            contentLayout = (LinearLayout) findViewById(R.id.viewLayout);
            headerView = (TextView) findViewById(R.id.txtHeader);
            
            // A null header hides the header row; an empty string still shows it.
            if(this.headerText == null) {
            	headerView.setVisibility(GONE);
			} else {
				headerView.setText(this.headerText);
				headerView.setVisibility(VISIBLE);
			}

            if(this.contentView != null) {
            	// Any earlier child is removed so the container holds a single view. If the view
            	// already has another parent, addView throws, and the catch logs it.
            	contentLayout.removeAllViews();
                contentLayout.addView(contentView);
                contentLayout.setVisibility(VISIBLE);
                
                // getRootView() is the topmost ancestor, or this view itself when it has no
                // parent; its visibility is set along with this one.
                getRootView().setVisibility(VISIBLE);
                setVisibility(VISIBLE);
			} else {
				// Without content the header is hidden too, even when headerText is set.
				headerView.setVisibility(GONE);
				contentLayout.setVisibility(GONE);
				
				setVisibility(GONE);
				getRootView().setVisibility(GONE);
			}

	        setFocusable(false);
            setClickable(false);
            
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
	}

}
