/*
 * Shows a category as a title and a toggle image button whose icon switches between two drawables
 * looked up by name. refresh() runs on construction and on setStoryCategory(). It reads both
 * icon_url and icon_pressed as exact static field names of Attrs.IconResources.
 */
package ng.amebo.component;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ng.amebo.R;
import ng.amebo.Attrs;
import ng.amebo.data.StoryCategory;
import ng.amebo.util.Logger;

public class CategoryItem2 extends LinearLayout {
	public ToggleImageButton toggleButton;
	public TextView titleView;

	StoryCategory category = null;

	public CategoryItem2(Context context, StoryCategory category) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.category_grid_item2, this);

		this.category = category;

		refresh();		
	}

	public StoryCategory getStoryCategory() {
		return category;
	}

	public void setStoryCategory(StoryCategory category) {
		this.category = category;
		refresh();
	}

	private void refresh() {
		try {
			toggleButton = (ToggleImageButton) findViewById(R.id.categoryButton);
			titleView = (TextView) findViewById(R.id.categoryText);

			if(category != null) {
				titleView.setText(category.getTitle());

				// Icons are resolved by drawable resource name
				int iconChoice = Attrs.IconResources.class.getField(category.getIcon_url()).getInt(null);
				// Unlike CategoryItem, no ".png" is stripped here, so the stored names must match
				// the field names exactly.
				int iconPressed = Attrs.IconResources.class.getField(category.getIcon_pressed()).getInt(null);

				// A StateListDrawable uses the first entry whose states match, so the empty
				// default entry must come last. Pressed, focused, checked and selected all show
				// the pressed icon.
				StateListDrawable newDrawable = new StateListDrawable();
				newDrawable.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(iconPressed));
				newDrawable.addState(new int[] {android.R.attr.state_focused}, getResources().getDrawable(iconPressed));
				newDrawable.addState(new int[] {android.R.attr.state_checked}, getResources().getDrawable(iconPressed));
				newDrawable.addState(new int[] {android.R.attr.state_selected}, getResources().getDrawable(iconPressed));
				newDrawable.addState(new int[] {}, getResources().getDrawable(iconChoice));

				toggleButton.setImageDrawable(newDrawable);
				toggleButton.invalidate();
			}

			// Reached only if both field lookups succeeded; it makes the whole cell focusable and
			// clickable, unlike CategoryItem.
			setFocusable(true);
			setClickable(true);

		} catch (Exception ex) {
			Logger.err(ex);
		}

	}	

}
