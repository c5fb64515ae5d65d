/*
 * Lists story categories from the Sugar table in Priority order for an AdapterView, in one of two
 * looks chosen by category_item_type. With "onboard", each row is a CategoryItem2, and a tap
 * toggles that category in selectedCategories (keyed by category id) and recolors the title. Any
 * other value shows plain CategoryItem rows with no selection. getSelectedCategories hands out a
 * copy of the current picks, and an Onboard3Screen host is told after every tap so it can refresh
 * its button.
 */
package ng.amebo.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ng.amebo.util.Logger;
import ng.amebo.component.CategoryItem;
import ng.amebo.component.CategoryItem2;
import ng.amebo.screens.Onboard3Screen;

public class StoryCategoryAdapter extends BaseAdapter {
    List allCategories = null;
    private Context mContext = null;
    String category_item_type = "";
    /**
     * Selection lives here rather than in the views, so it survives view reuse; a category id maps
     * to a single entry, so a repeated id is never held twice.
     */
    HashMap<String, StoryCategory> selectedCategories = new HashMap<String, StoryCategory>();

    public StoryCategoryAdapter(Context c) {
        mContext = c;
        reload();
    }

    public StoryCategoryAdapter(Context c, String category_item_type) {
        // Delegates to the one-argument constructor, which loads categories before the type is
        // set; reload does not read the type, so loading first changes nothing.
        this(c);
        this.category_item_type = category_item_type;
    }

    public int getCount() {
        return (allCategories != null) ? allCategories.size() : 0;
    }

    public Object getItem(int position) {
        return (allCategories != null && allCategories.size() > position) ? allCategories.get(position) : null;
    }

    public long getItemId(int position) {
        return (allCategories != null && allCategories.size() > position) ? ((StoryCategory) allCategories.get(position)).getId() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void reload() {
        clear();
        allCategories = StoryCategory.listAll(StoryCategory.class, "Priority ASC");

        notifyDataSetChanged();
    }

    public void clear() {
        if (allCategories != null) {
            allCategories.clear();
        }
        notifyDataSetChanged();
    }

    public List getSelectedCategories() {
        // Returns a new list, so changing it does not touch the selection; its order follows the
        // HashMap, not Priority.
        return new ArrayList<>(this.selectedCategories.values());
    }

    public List getItemList() {
        return this.allCategories;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        StoryCategory sc = (StoryCategory) allCategories.get(position);

        View view;
        try {

            if (category_item_type.equals("onboard")) {
                CategoryItem2 storyCategoryView;
                // A non-null convertView is cast to CategoryItem2 and rebound to the current
                // category instead of building a new row.
                if (convertView == null) {
                    storyCategoryView = new CategoryItem2(mContext, sc);
                } else {
                    storyCategoryView = (CategoryItem2) convertView;
                    storyCategoryView.setStoryCategory(sc);
                }

                final CategoryItem2 categoryItemView = storyCategoryView;

                // A reused view may still show the toggle state of its last category.
                boolean selected = selectedCategories.containsKey(sc.getCategory_id());
                // toggle only flips the state, so it is called just when the view's state differs
                // from the map.
                if (storyCategoryView.toggleButton.isSelected() != selected) {
                    storyCategoryView.toggleButton.toggle();
                    storyCategoryView.titleView.setTextColor(Color.parseColor(selected ? "#d40000" : "#000000"));
                }

                // A new listener replaces the previous one on each bind; it reads the category
                // from the view at click time, so a reused view updates the entry for the category
                // it now shows.
                storyCategoryView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The toggle's current state picks the branch: a selected row is toggled
                        // off, turned black and removed from the map, while an unselected one
                        // turns red and is added.
                        if (categoryItemView.toggleButton.isSelected()) {
                            categoryItemView.toggleButton.toggle();
                            categoryItemView.titleView.setTextColor(Color.parseColor("#000000"));
                            categoryItemView.toggleButton.invalidate();
                            categoryItemView.titleView.invalidate();
                            selectedCategories.remove(categoryItemView.getStoryCategory().getCategory_id());

                        } else {
                            categoryItemView.toggleButton.toggle();
                            categoryItemView.titleView.setTextColor(Color.parseColor("#d40000"));

                            categoryItemView.toggleButton.invalidate();
                            categoryItemView.titleView.invalidate();
                            selectedCategories.put(categoryItemView.getStoryCategory().getCategory_id(), categoryItemView.getStoryCategory());
                        }

                        //Let the onboarding screen update its button state
                        if (mContext instanceof Onboard3Screen) {
                            ((Onboard3Screen) mContext).setEnableButton();
                        }
                    }
                });
                view = storyCategoryView;
            } else {
                CategoryItem storyCategoryView;
                if (convertView == null) {
                    storyCategoryView = new CategoryItem(mContext, sc);
                } else {
                    storyCategoryView = (CategoryItem) convertView;
                    storyCategoryView.setStoryCategory(sc);
                }

                view = storyCategoryView;
            }
        } catch (Exception e) {
            // Any failure, including a convertView of the other row type, is logged and the given
            // convertView is returned, which is null when no view is being reused.
            Logger.err(e);
            view = convertView;
        }

        return view;
    }


}
