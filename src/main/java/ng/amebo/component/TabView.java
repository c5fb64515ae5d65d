/*
 * Draws a tab: a day-background rectangle with a centred title, grey normally, red with a 4 dp red
 * bar along the bottom when focused. The size comes only from the sizing constructor or setSize;
 * the other constructors measure 0 × 0 and keep the title "Tab 1". focused changes through
 * setFocus and through touch: ACTION_DOWN toggles it, while ACTION_UP and most other actions clear
 * it. So touch alone leaves the tab unfocused once the finger lifts, and setFocus sets the lasting
 * state.
 */
package ng.amebo.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import ng.amebo.R;
import ng.amebo.data.Story;
import ng.amebo.library.FontStyler;
import ng.amebo.library.Validator;
import ng.amebo.util.Logger;

public class TabView extends View {

	int width = 0;
	int height = 0;
	public Story story = null;
	boolean focused = false;
	TabView selfView = null;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	String title = "Tab 1";

	public TabView(Context context) {
		super(context);
	}

	public TabView(Context context, int width, int height, String title) {
		super(context);
		this.width = width;
		this.height = height;
		this.title = title;

		selfView = this;
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	public void setTitle(String title) {
		this.title = title;

		invalidate();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {

			paint.setFilterBitmap(true);
			paint.setColor(getResources().getColor(R.color.day_background));
			canvas.drawRect(0, 0, width, height, paint);

			FontStyler fontStyler = new FontStyler(getContext());
			fontStyler.getTabFont(paint);
			Rect bounds = new Rect();
			TextPaint tp = new TextPaint();
			fontStyler.getTabFont(tp);

			tp.getTextBounds(title, 0, title.length(), bounds);
			if (focused)
				paint.setColor(getResources().getColor(R.color.red_color));
			else
				paint.setColor(Color.parseColor("#808080"));

			// The title is centred across the actual view width; its baseline is the text height
			// plus half the spare height, so text 16 px tall in a 48 px tab sits at 16 + 16 = 32.
			canvas.drawText(title, (getWidth() - bounds.width()) / 2,
					bounds.height() + (height - bounds.height()) / 2, paint);

			if (focused) {

				// The bar spans the width less the left inset on each side, is 4 dp tall and sits
				// on the bottom edge.
				int left = Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 0);
				int barHeight = Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 4);

				canvas.drawRect(left, height - barHeight, width - left, height, paint);
			}
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

	public void setFocus(boolean focus) {
		focused = focus;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)

	{
		// The superclass runs first so click listeners fire, and its result is returned unchanged.
		boolean handled = super.onTouchEvent(event);

		try {

			// Get the action that was done on this touch event
			int eventaction = event.getAction();

			switch (eventaction) {
			case MotionEvent.ACTION_MOVE:
				focused = true;
				// finger moves on the screen
				Log.w("where", "ACTION_MOVE");
				break;
			case MotionEvent.ACTION_DOWN:

				if (!focused)
					focused = true;
				else
					focused = false;
				// finger touches the screen
				Log.w("where", "ACTION_DOWN");
				break;
			case MotionEvent.ACTION_HOVER_ENTER:
				focused = true;
				Log.w("where", "ACTION_MOVE");
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				focused = false;
				Log.w("where", "ACTION_MOVE");
				break;

			case MotionEvent.ACTION_UP:
				focused = false;
				// finger leaves the screen
				Log.w("where", "ACTION_UP");
				break;
			default:
				focused = false;
				break;
			}
			invalidate();
		} catch (Exception ex) {
			Logger.err(ex);
		}
		return handled;
	}
}
