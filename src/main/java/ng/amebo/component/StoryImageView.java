/*
 * A fixed-size View that draws a bitmap centred in imageWidth × imageHeight, or a grey box with a
 * centred pictures icon while there is no bitmap. Touch sets a pressed flag; while it is set,
 * onDraw paints a red box with the icon under the image and posts a Runnable that clears the flag
 * after one second. onTouchEvent calls the superclass but returns false, so once ACTION_DOWN is
 * declined the rest of that gesture is not delivered here.
 */
package ng.amebo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import ng.amebo.R;
import ng.amebo.util.Logger;

public final class StoryImageView extends View {

	public int imageWidth = 100;
	public int imageHeight = 100;

	boolean pressed = false;
	int cornerRadius = 6;
	private Bitmap image = null;
	Bitmap placeholderBitmap = null;
	StoryImageView selfView = null;

	public StoryImageView(Context context, int width, int height, Bitmap _image) {
		super(context);

		this.imageWidth = width;
		this.imageHeight = height;
		image = _image;
		selfView = this;
		setFocusable(false);
		setFocusableInTouchMode(false);
		init();
	}

	public void setImage(Bitmap _image) {
		try {
			image = _image;
			invalidate();
		} catch (Exception ex) {
			Logger.err(ex);
		}
	}

	public void init() {

		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pictures_light);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is always imageWidth × imageHeight, whatever the parent's spec.
		setMeasuredDimension(imageWidth, imageHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {

		try {

			Paint paint = new Paint();

			// Grey by default, red while pressed; the no-image branch reuses it, so a pressed view
			// without an image paints the red box twice.
			int placeholderColor = 0xffd7d7d7;
			if (pressed) {
				selfView.postDelayed(new Runnable() {
					public void run() {
						pressed = false;
						invalidate();
					}
				}, 1000);
				placeholderColor = 0xffd40000;
				paint.setColor(placeholderColor);
				canvas.drawRect(0, 0, imageWidth + 0, imageHeight + 0, paint);
				canvas.drawBitmap(placeholderBitmap,
						(imageWidth - placeholderBitmap.getWidth()) / 2,
						(imageHeight - placeholderBitmap.getHeight()) / 2,
						paint);
			}

			if (image != null) {
				// Centred on both axes: an 80 × 60 image in a 100 × 100 view lands at (10, 20). An
				// oversize image gets negative offsets and is cropped evenly.
				canvas.drawBitmap(image, (imageWidth - image.getWidth()) / 2,
						(imageHeight - image.getHeight()) / 2, paint);

			} else {
				paint.setColor(placeholderColor);
				canvas.drawRect(0, 0, imageWidth + 0, imageHeight + 0, paint);
				canvas.drawBitmap(placeholderBitmap,
						(imageWidth - placeholderBitmap.getWidth()) / 2,
						(imageHeight - placeholderBitmap.getHeight()) / 2,
						paint);
			}
		} catch (Exception ex) {
			Logger.err(ex);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)

	{
		super.onTouchEvent(event);

		try {

			// Get the action that was done on this touch event
			int eventaction = event.getAction();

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
		return false;
	}

}
