/*
 * A scrolling row of text tabs built from a ViewPager's adapter. setViewPager clears and rebuilds
 * the tabs, attaches a page-change listener and makes each tab set its page on tap. The listener
 * passes position and scroll fraction to TabStrip, which redraws dividers and a sliding indicator,
 * while selectTab marks the current tab and scrolls it into view. The title colors and tab width
 * are read only when tabs are created, so set them before setViewPager.
 */
package ng.amebo.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page titled by getPageTitle. Tapping a tab selects its
 * page; the selected tab and the indicator under it follow the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public enum TabType { TEXT }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ColorStateList titleColors;
    private boolean fittingChildren = false;
    private TabType tabType = TabType.TEXT;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the view's width, so equal-weight tabs have the full
        // width to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Dividers take colors by index modulo the array length, so two colors alternate; the array
     * must hold at least one color or drawing fails.
     */
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /**
     * The indicator color is chosen by the current page index modulo the array length.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setTitleColorStateList(ColorStateList colors) {
        titleColors = colors;
    }

    /**
     * Tabs share the whole width equally instead of taking their own width.
     */
    public void setFittingChildren(boolean fitting) {
        fittingChildren = fitting;
    }

    public void setTabType(TabType type) {
        tabType = type;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are removed first, so a second call, or a call with null, leaves no tabs from
        // an earlier pager.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                tabStrip.onPageScrolled(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                // A scroll fraction of 0 places the indicator exactly under the selected tab, even
                // without a final scroll callback.
                selectTab(position);
                tabStrip.onPageScrolled(position, 0f);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter must already be set on the pager. Tabs are built once from its count, so
        // later adapter changes show up only after another setViewPager call.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = createTab(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // Starts in step with the pager's current page instead of waiting for the first callback.
        selectTab(pager.getCurrentItem());
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setAllCaps(true);
        // 12dp in pixels: at density 2.0 this gives 24 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        if (titleColors != null) {
            tab.setTextColor(titleColors);
        }
        if (fittingChildren) {
            // Zero width with weight 1 splits the strip equally: three tabs on a 1080 px strip get
            // 360 px each.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        } else {
            tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // getChildAt gives null for an index outside the tabs, as with a pager that has no pages.
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Brings the tab's left edge to the left of the view, as far as the scroll range
            // allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    /**
     * The row of tabs; draws the dividers between them and the indicator under the current page.
     */
    static class TabStrip extends LinearLayout {
        /**
         * ARGB defaults used until the setters replace them.
         */
        int[] dividerColors = {0x20000000};
        int[] indicatorColors = {0xFF33B5E5};
        /**
         * The page and scroll fraction last reported; onDraw reads them.
         */
        int position = 0;
        float offset = 0f;
        final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this flag is cleared.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            int height = getHeight();
            // One divider after every tab except the last, 1dp wide and covering the middle half
            // of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(child.getRight(), height / 4, child.getRight() + density, height * 3 / 4, paint);
            }
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Slides toward the next tab. With tab 0 at 0–200 px, tab 1 at 200–500 px and an
            // offset of 0.5, the indicator spans 100–350 px.
            if (offset > 0f && next != null) {
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            paint.setColor(indicatorColors[position % indicatorColors.length]);
            // The indicator is a bar 3dp tall along the bottom edge.
            canvas.drawRect(left, height - 3 * density, right, height, paint);
        }
    }
}
