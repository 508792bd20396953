package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that skips drawing when its bitmap has been recycled meanwhile (drawing it would
 * throw), e.g. after the bitmap left a cache.
 */
public class RobustImageView extends ImageView {

	public RobustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
