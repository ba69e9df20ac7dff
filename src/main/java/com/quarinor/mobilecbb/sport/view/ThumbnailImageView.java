/*
 * Resizes an ImageView while drawing, so it keeps a fixed height and widens to fit its image,
 * which CENTER_INSIDE centres without scaling up. Each draw may only widen the stored width, then
 * writes width and height into the layout parameters.
 */
package com.quarinor.mobilecbb.sport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarinor.mobilecbb.sport.R;

public class ThumbnailImageView extends ImageView{
	private float mDefaultWidth = 0f;
	private float mDefaultHeight = 0f;
	private ViewGroup.LayoutParams mParams;
	
	public ThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_INSIDE);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Thumbnail);
		// A value of 0 falls back to the measured size at first draw.
		mDefaultWidth = typedArray.getDimensionPixelSize(R.styleable.Thumbnail_width, 0);
		mDefaultHeight = typedArray.getDimensionPixelSize(R.styleable.Thumbnail_height, 0);
		typedArray.recycle();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Nothing is drawn without a drawable or before the view has a size.
		if(drawable == null) return;
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		// Filled once, so later draws keep this first measured value.
		if (mDefaultWidth == 0f) {
			mDefaultWidth = this.getMeasuredWidth();
		}
		
		if (mDefaultHeight == 0f) {
			mDefaultHeight = this.getMeasuredHeight();
		}
		
		mParams = this.getLayoutParams();
		
		// Exact class comparison: a nine-patch keeps the default width.
		if (drawable.getClass() != NinePatchDrawable.class) {
			float imageWidth = drawable.getIntrinsicWidth();
			float imageHeight = drawable.getIntrinsicHeight();
			if (imageWidth == 0 || imageHeight == 0) {
				return;
			}
			
			// Image height over the fixed height; above 1 the image is shrunk, and its width by
			// the same factor. With a 200x100 default, a 900x300 image gives scale 3 and width
			// 300, widening the view; a 400x300 image gives 133 and the width stays 200.
			float scale = imageHeight / mDefaultHeight;
			
			if (scale > 1.0) {
				float scaleImageWidth = imageWidth / scale;
				if (scaleImageWidth > mDefaultWidth) {
					mDefaultWidth = scaleImageWidth;
				}
			} else {
				// An image no taller than the view is drawn at its own size, so a 250x80 image
				// widens a 200-wide view to 250.
				if (imageWidth > mDefaultWidth) {
					mDefaultWidth = imageWidth;
				}
			}
		}
		
		mParams.width = (int) mDefaultWidth;
		mParams.height = (int) mDefaultHeight;
		// setLayoutParams requests a new layout, so the new size takes effect on a later pass.
		this.setLayoutParams(mParams);
		
		super.onDraw(canvas);
	}

}
