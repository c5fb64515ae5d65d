/*
 * Shows one story category as a title plus a small icon, and redraws both through refresh()
 * whenever the constructor or setStoryCategory() supplies a category. An icon_url beginning with
 * "http" is fetched by Glide as a bitmap sized 20 dp square. Any other value is mapped to a static
 * int field of Attrs.IconResources. Any exception during refresh is logged, and the rest of that
 * refresh is skipped.
 */
package ng.amebo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ng.amebo.Attrs;
import ng.amebo.R;
import ng.amebo.data.StoryCategory;
import ng.amebo.library.Validator;
import ng.amebo.util.Logger;

public class CategoryItem extends LinearLayout {
	public ImageView iconView;
	public TextView titleView;

	StoryCategory category = null;	
	
	public CategoryItem(Context context, StoryCategory category) {
		super(context);

		// Inflating into this must happen before refresh(), because refresh() finds its child
		// views by id.
		LayoutInflater.from(context).inflate(R.layout.category_grid_item, this);
		
		this.category = category;
		
		refresh();		
	}

	public void setStoryCategory(StoryCategory category) {
		this.category = category;
		refresh();
	}

	private void refresh() {
		try {
            iconView = (ImageView) findViewById(R.id.categoryIcon);
            titleView = (TextView) findViewById(R.id.categoryText);
            
            // With a null category the views keep whatever they showed before.
            if(category != null) {
            	titleView.setText(category.getTitle());
            	
            	int sizePx = (int) Validator.convertDpToPixel(20, getContext());
            	// A load that finishes after the cell was set to another category is dropped.
            	final StoryCategory requested = category;
            	
            	// A null icon_url throws here, and the catch logs it after the title has already
            	// been set.
            	if(category.getIcon_url().startsWith("http")) {
            		
            		Glide.with(getContext())
            		 	.load(category.getIcon_url())
            		 	.asBitmap()
						.fitCenter()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(new SimpleTarget<Bitmap>(sizePx, sizePx) {
	
							@Override
							public void onResourceReady(Bitmap imageBitmap, GlideAnimation imageAnim) {
								// Compares by reference against the category field as it stands
								// when the bitmap arrives.
								if (requested != category) return;
								Drawable drawable = new BitmapDrawable(getResources(), imageBitmap);
								iconView.setImageDrawable(drawable);
							}
						});
					
            	} else {
            		// Local icons are resolved by drawable resource name
	            	int iconChoice = Attrs.IconResources.class.getField(category.getIcon_url().replace(".png", "")).getInt(null);
	           		// The name without ".png" must match a static field, for example "sports.png"
	           		// maps to the field sports. If no such field exists, getField throws and no
	           		// icon is set.
	           		iconView.setImageDrawable(getResources().getDrawable(iconChoice));
            	}
	        }

	        // Turned off so this view itself neither takes focus nor handles clicks; these calls
	        // are skipped when an exception ends the refresh early.
	        setFocusable(false);
            setClickable(false);
            
		} catch (Exception ex) {
			Logger.err(ex);
		}
		
	}	
	
}
