/*
 * A custom View that draws a story tile: the story image, or a light grey top half when there is
 * none, under a dark gradient that turns red while pressed, then the title wrapped to a few white
 * lines, then a bottom row with a content-type icon and the shortened source name. Each
 * constructor sets the size and story, loads both gradients into static bitmaps shared by every
 * instance, then calls init(), which picks the type icon. setStory resets per-story state and
 * leaves the image empty; setImage supplies the picture and redraws. Touch sets a pressed flag,
 * and onDraw clears it again one second later.
 */
package ng.amebo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.Vector;

import ng.amebo.MainActivity;
import ng.amebo.R;
import ng.amebo.data.Story;
import ng.amebo.library.FontStyler;
import ng.amebo.library.StringUtils;
import ng.amebo.library.Validator;
import ng.amebo.util.Logger;

public final class StoryButtonView extends View {

	/**
	 * Size reported by onMeasure whatever the parent asks; init replaces both with 100 when either
	 * is below 1.
	 */
	public int width = 0;
	public int height = 0;
	public Story story = null;

	boolean pressed = false;
	public boolean fillMode = false;
	Bitmap image = null;

	Bitmap typeIcon = null;
	StoryButtonView selfView = null;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Vector<String> titleLines = null;
	/**
	 * Number of title lines drawn. With an image it is reset to maxLineCount on every draw;
	 * without one it drops to the wrapped line count when that is under 4.
	 */
	int visibleLineCount = 4;
	int maxLineCount = 2;
	/**
	 * Fill colour painted behind the image in fillMode; setStory restores the light grey default.
	 */
	public volatile int placeholderColor = 0xffeeeeee;

	/**
	 * Shared by every instance and scaled to the size of the first view that loads it, so later
	 * views of another size draw it at that first size.
	 */
	static public Bitmap blackGradient = null;
	static public Bitmap redGradient = null;

	public StoryButtonView(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Any exception during setup is logged and swallowed, which can leave the view without
	 * gradients or a type icon.
	 */
	public StoryButtonView(Context context, int width, int height, Story story) {
		super(context);
		try {
			this.width = width;
			this.height = height;
			this.story = story;
			selfView = this;
			setFocusable(false);
			setFocusableInTouchMode(false);
			if (blackGradient == null) {
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.drawable.black_gradient);
				blackGradient = Bitmap.createScaledBitmap(b, this.width,
						this.height, true);
			}
			if (redGradient == null) {
				Bitmap b = BitmapFactory.decodeResource(getResources(),
						R.drawable.red_gradient);
				redGradient = Bitmap.createScaledBitmap(b, this.width,
						this.height, true);
			}
			init();
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

	public StoryButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public StoryButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Used by the plain and XML constructors: the size comes from MainActivity and the story is an
	 * empty Story, so onDraw always has a story to read.
	 */
	public void initialize(Context context) {

		width = MainActivity.getStoryWidth();
		height = MainActivity.getStoryHeight();
		story = new Story();
		selfView = this;
		setFocusable(false);
		setFocusableInTouchMode(false);
		if (blackGradient == null) {
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.black_gradient);
			blackGradient = Bitmap.createScaledBitmap(b, width, height, true);
		}
		if (redGradient == null) {
			Bitmap b = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_gradient);
			redGradient = Bitmap.createScaledBitmap(b, width, height, true);
		}

		init();
	}

	/**
	 * Sets both counts; onDraw may still lower visibleLineCount for a story with no image.
	 */
	public void setNumLines(int num) {
		maxLineCount = num;
		visibleLineCount = num;
	}

	public void setStory(Story _story, Bitmap image) {
		setStory(_story, image, MainActivity.getStoryWidth(),
				MainActivity.getStoryHeight());
	}

	/**
	 * Clears the wrapped title, the icon and the placeholder colour, then init() reloads the icon.
	 * No redraw is requested here; setImage or the next layout pass triggers one.
	 */
	public void setStory(Story _story, Bitmap image, int width, int height) {

		this.story = _story;
		this.image = null;
		this.width = width;
		this.height = height;
		titleLines = null;
		placeholderColor = 0xffeeeeee;
		typeIcon = null;
		init();
	}

	public void init() {
		if (story != null) {
			// Both sides are replaced together, so 0 × 50 becomes 100 × 100.
			if (width < 1 || height < 1) {
				width = 100;
				height = 100;
			}

			// Ids "1" to "5" pick the text, video, audio, pictures and ad icon, ignoring
			// surrounding whitespace. Any other id, an empty one included, takes the text icon.
			if (story.getContent_type_id().trim().equalsIgnoreCase("1")) {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.text_light);
			} else if (story.getContent_type_id().trim()
					.equalsIgnoreCase("2")) {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.video_light);
			} else if (story.getContent_type_id().trim()
					.equalsIgnoreCase("3")) {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.audio_light);
			} else if (story.getContent_type_id().trim()
					.equalsIgnoreCase("4")) {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.pictures_light);
			} else if (story.getContent_type_id().trim()
					.equalsIgnoreCase("5")) {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.ad_light);

			} else {
				typeIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.text_light);
			}
		}
	}

	public void setImage(Bitmap image) {
		this.image = image;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (story != null) {
			FontStyler fontStyler = new FontStyler(getContext());
			try {

				paint.setFilterBitmap(true);
				fontStyler.getStoryButtonTitleFont(paint);

				// The title is wrapped to the width left after a 20 px margin, using the title
				// font just applied to paint.
				titleLines = StringUtils.splitToLines(story.getTitle(), paint,
						getWidth() - 20);

				int x = 0;
				int y = 0;

				if (image != null) {
					// The image is centred across and sits a quarter of the spare height down: a
					// 200 × 120 image in a 300 × 200 tile gives x = 50, y = 20. Offsets for an
					// oversize image clamp to 0.
					x = (width - image.getWidth()) / 2;
					y = (height - image.getHeight()) / 4;
					if (x < 0)
						x = 0;
					if (y < 0)
						y = 0;
					// In fillMode the whole tile is filled first and the image is pinned to the
					// top-left corner, ignoring x and y.
					if (fillMode) {

						paint.setColor(placeholderColor);
						canvas.drawRect(0, 0, width, height, paint);

						canvas.drawBitmap(image, 0, 0, paint);

					} else
						canvas.drawBitmap(image, x, y, paint);
				}
				else {

					paint.setColor(0xfff5f5f5);
					canvas.drawRect(0, 0, width, height / 2, paint);
				}

				// Each draw while pressed posts another Runnable that clears the flag and redraws
				// after 1000 ms, so a tap shows the red gradient for about a second.
				if (pressed) {

					if (redGradient != null) {
						canvas.drawBitmap(redGradient, 0, 0, paint);
					}

					selfView.postDelayed(new Runnable() {
						public void run() {
							pressed = false;
							invalidate();
						}
					}, 1000);
				} else {
					if (blackGradient != null) {
						canvas.drawBitmap(blackGradient, 0, 0, paint);
					}
				}

				// The whole title is measured as one line, and that height serves as the line
				// height for every wrapped line and for the one-line layout.
				Rect bounds = new Rect();
				TextPaint tp = new TextPaint();
				fontStyler.getStoryButtonTitleFont(tp);
				tp.getTextBounds(story.getTitle(), 0, story.getTitle().length(),
						bounds);

				paint.setColor(Color.WHITE);

				if (image != null) {
					visibleLineCount = maxLineCount;
				} else {
					if (titleLines.size() < 4)
						visibleLineCount = titleLines.size();
				}

				if (titleLines != null && titleLines.size() == 1) {

					// A single line draws the full title with its baseline two text heights plus
					// 15 px above the bottom edge.
					canvas.drawText(story.getTitle(), 5, getHeight()
							- bounds.height() * 2 - 5 - 10, paint);

				} else if (titleLines != null) {
					// The first line starts high enough that visibleLineCount lines end above the
					// type icon. Each later line steps down one line height plus
					// 2 dp. Lines past visibleLineCount are skipped.
					int verticalOffset = getHeight() - bounds.height()
							* visibleLineCount - typeIcon.getHeight() - 5;

					// Example: view height 200, text height 20, two visible lines and a 24 px icon
					// give a first baseline of 200 − 40 − 24 − 5 = 131, with later lines one text
					// height plus 2 dp further down.
					int verticalSpacing = bounds.height()
							+ Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 2);
					for (int i = 0; i < titleLines.size(); i++) {
						String str = titleLines.elementAt(i);
						int verticalOffset2 = verticalOffset;
						if (i != 0) {
							verticalOffset2 = i * verticalSpacing
									+ verticalOffset;
						}
						if (i < visibleLineCount)
							canvas.drawText(str, 5, verticalOffset2, paint);
					}
				}

				Rect s_bounds = new Rect();
				TextPaint s_tp = new TextPaint();
				fontStyler.getStoryButtonSourceFont(s_tp);
				s_tp.getTextBounds(story.getSource(), 0, story.getSource()
						.length(), s_bounds);

				fontStyler.getStoryButtonSourceFont(paint);

				// The source is shortened to fit the width left after the icon and a 10 px margin.
				String truncatedStr = StringUtils
						.truncate(story.getSource(), paint, getWidth()
								- typeIcon.getWidth() - 10);

				int sourceHeight = s_bounds.height();
				// Top of the icon row: the icon's height plus 5 dp above the bottom edge.
				int verticalOffset = getHeight() - typeIcon.getHeight()
						- Validator.getPixels(TypedValue.COMPLEX_UNIT_DIP, 5);
				// Centres the source text in the icon row: a 12 px text height, a 24 px icon and
				// an offset of 160 give a baseline of 12 + 160 + 6 = 178.
				int sourceBaseline = sourceHeight
						+ verticalOffset
						+ (typeIcon.getHeight() - sourceHeight) / 2;
				// The icon is drawn at x = 8, so starting the text at 15 + icon width leaves a 7
				// px gap.
				canvas.drawText(truncatedStr, 15 + typeIcon.getWidth(),
						sourceBaseline, paint);

				canvas.drawBitmap(typeIcon, 8, verticalOffset, paint);
			}

			catch (Exception ex)

			{
				Logger.err(ex);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)

	{
		try {

			int eventaction = event.getAction();

			// Down, move and hover-enter set pressed. Up, hover-exit and every other action clear
			// it. Returning the superclass result keeps the framework's normal click handling.
			switch (eventaction) {

			case MotionEvent.ACTION_MOVE:
				pressed = true;
				// finger moves on the screen
				Log.w("where", "ACTION_MOVE");
				break;

			case MotionEvent.ACTION_DOWN:
				pressed = true;
				// finger touches the screen
				Log.w("where", "ACTION_DOWN");
				break;

			case MotionEvent.ACTION_HOVER_ENTER:
				pressed = true;
				Log.w("where", "ACTION_MOVE");
				break;

			case MotionEvent.ACTION_HOVER_EXIT:
				pressed = false;
				Log.w("where", "ACTION_MOVE");
				break;

			case MotionEvent.ACTION_UP:
				pressed = false;
				// finger leaves the screen
				Log.w("where", "ACTION_UP");
				break;

			default:
				pressed = false;
				break;
			}

			invalidate();
		} catch (Exception ex) {
			Logger.err(ex);
		}

		return super.onTouchEvent(event);

	}

}
