/*
 * Draws the drawable clipped to a circle centred in the view: the picture is turned into a bitmap,
 * scaled so its short side fills the circle, and painted through a BitmapShader. When border_width
 * is positive, two rings each that wide are stroked outside the picture, inner colour first. The
 * radius leaves room for both rings inside the view's short side.
 */
package com.cylatia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cylatia.app.R;

/**
 * 圆形图片（头像）：图片按中心裁成圆形；border_width大于0时外面画两圈边框，外圈border_outcolor，内圈border_incolor。
 */
public class RoundImageView extends ImageView {
	/**
	 * Ring width in pixels from the border_width attribute; 0 (the default) draws no rings.
	 */
	private int borderWidth;
	private int borderInColor, borderOutColor;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.round_image_view);
		borderWidth = a.getDimensionPixelSize(R.styleable.round_image_view_border_width, 0);
		// Both ring colours default to opaque white.
		borderInColor = a.getColor(R.styleable.round_image_view_border_incolor, 0xFFFFFFFF);
		borderOutColor = a.getColor(R.styleable.round_image_view_border_outcolor, 0xFFFFFFFF);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int size = Math.min(getWidth(), getHeight());
		// Returning here avoids a zero-sized Bitmap.createBitmap below, which would throw.
		if (drawable == null || size == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables that are not bitmaps are rendered into a new bitmap of their intrinsic
			// size on every draw.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			drawable.draw(c);
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Example: a 100px view with border 4 gives radius 50 - 8 = 42; the inner ring is centred
		// at 44 and covers 42–46, and the outer ring is centred at 48 and covers 46–50.
		float radius = size / 2f - 2 * borderWidth;

		// 图片按短边缩放到圆的直径，居中
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Example: a 200x100 bitmap with radius 42 gives scale 84/100 = 0.84, so it becomes 168x84
		// and is shifted so its centre sits on the view centre. The circle never reaches the
		// clamped edges.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);

		if (borderWidth > 0) {
			// A stroke is centred on its path, hence the radius plus half a width for each ring.
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderInColor);
			canvas.drawCircle(cx, cy, radius + borderWidth / 2f, borderPaint);
			borderPaint.setColor(borderOutColor);
			canvas.drawCircle(cx, cy, radius + borderWidth * 1.5f, borderPaint);
		}
	}
}
