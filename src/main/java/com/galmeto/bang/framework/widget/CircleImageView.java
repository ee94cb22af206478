/*
 * Draws its image as a circle cropped with center-crop scaling, optionally ringed by a stroked
 * border and optionally dimmed. Each image setter turns the drawable into a bitmap and calls
 * updateShader. updateShader builds a clamped BitmapShader, computes both circle radii from the
 * view size and border width, and has updateMatrix scale and centre the bitmap inside the inner
 * rectangle. onDraw paints a circle filled by that shader and, when enabled, the border circle.
 * Updates that arrive before setup has run are recorded in pendingSetup and replayed once setup
 * marks the view ready.
 */
package com.galmeto.bang.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.util.CommonUtil;

public class CircleImageView extends ImageView {
	private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	private final RectF imageRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * Protected for subclasses; updateShader installs its shader and colour filter.
	 */
	protected final Paint bitmapPaint = new Paint();
	private final Paint borderPaint = new Paint();

	private int borderColor = Color.BLACK;
	private int borderWidth = 0;
	private boolean drawBackground = true;

	private boolean grayDraw = false;

	/**
	 * Radius of the image circle in pixels; it stays 0 until updateShader has run with a bitmap.
	 */
	protected float radius = 0.0f;
	/**
	 * Radius of the centre line of the border stroke: half the view's shorter side minus half the
	 * border width.
	 */
	private float borderRadius;

	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * ImageView's constructor can call the image setters before setup has run, so updateShader
	 * defers its work until this flag is true.
	 */
	private boolean ready;
	private boolean pendingSetup;

	private Context context;

	public CircleImageView(Context context) {
		super(context);
		this.context = context;
		setup();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		// Styled attributes are read only outside the layout editor; in edit mode the field
		// defaults stay.
		if (!isInEditMode()) {
			TypedArray a = context.getResources().obtainAttributes(attrs,
					R.styleable.circle_image);
			drawBackground = a.getBoolean(R.styleable.circle_image_draw_bg,
					true);
			borderWidth = a.getInt(R.styleable.circle_image_border_wide,
					CommonUtil.dp2px(context, 2.0f));
			borderColor = a.getColor(R.styleable.circle_image_border_color, context.getResources().getColor(R.color.kk_background_white));
			a.recycle();
		}
		setup();
	}

	protected void setup() {
		if (!isInEditMode()) {
			// Calls the superclass directly, because the override below only validates the type
			// and never forwards it.
			super.setScaleType(DEFAULT_SCALE_TYPE);
			ready = true;

			// Replays an updateShader that was skipped while ready was false.
			if (pendingSetup) {
				updateShader();
				pendingSetup = false;
			}
		}
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	/**
	 * Only CENTER_CROP is accepted, and even then nothing is forwarded; any other type throws
	 * IllegalArgumentException.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	/**
	 * Only decides whether onDraw paints the border circle; there is no invalidate, so the change
	 * shows on the next redraw.
	 */
	public void setDrawBackground(boolean drawBackground){
		this.drawBackground = drawBackground;
	}
	
	/**
	 * Takes effect at the next updateShader (new image, size or border width).
	 */
	public void setGrayDraw(boolean grayDraw){
		this.grayDraw = grayDraw;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Without a drawable nothing is drawn, not even the border.
		if (getDrawable() == null) {
			return;
		}

		// Integer division rounds the centre down for odd sizes; for example, a width of 101 gives
		// x = 50.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, bitmapPaint);

		if (borderWidth != 0 && drawBackground) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radii and the shader matrix depend on the view size, so they are recomputed on every
		// size change.
		updateShader();
	}


	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * A colour change leaves the geometry unchanged, so updating the paint and redrawing is
	 * enough.
	 */
	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Width changes both radii and the image offset, so the whole shader setup is redone.
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.bitmap = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// setImageResource and setImageURI let ImageView load the image, then read the resulting
		// drawable back through getDrawable to convert it.
		this.bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		this.bitmap = toBitmap(getDrawable());
		updateShader();
	}

	/**
	 * A BitmapDrawable gives its own bitmap. A ColorDrawable, or a drawable without an intrinsic
	 * size (a shape), becomes a 1x1 bitmap that the shader matrix stretches. Other drawables are
	 * rendered at their intrinsic size. On OutOfMemoryError the result is null, and updateShader
	 * then keeps the previous shader.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void updateShader() {
		if (!ready) {
			pendingSetup = true;
			return;
		}

		// With no bitmap (a null drawable or a failed conversion), the previous shader, radii and
		// matrix stay in place.
		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setShader(shader);
		
		if(grayDraw){
			ColorMatrix cMatrix = new ColorMatrix();
			// Multiplies R, G and B by 0.64 and keeps alpha; for example, the pixel (200, 100, 50)
			// becomes (128, 64, 32).
			cMatrix.set(new float[] { 
					0.64f, 0, 0, 0, 0, 
					0, 0.64f, 0, 0, 0,
					0, 0, 0.64f, 0, 0,
					0, 0, 0, 1, 0 });
			ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(cMatrix);
			bitmapPaint.setColorFilter(matrixColorFilter);
		} else {
			// Clearing the filter lets turning grayDraw off take effect on the next update.
			bitmapPaint.setColorFilter(null);
		}

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());
		// Example: for a 100x80 view with border 4, borderRadius = min(38, 48) = 38, imageRect is
		// 92x72 and radius = 36. The 4-pixel stroke centred on 38 spans 36 to 40, so it meets the
		// image edge.
		borderRadius = Math.min((viewRect.height() - borderWidth) / 2,
				(viewRect.width() - borderWidth) / 2);
		imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth,
				viewRect.height() - borderWidth);

		radius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		// Resets the matrix to identity before the new scale and translation.
		shaderMatrix.set(null);

		// Compares aspect ratios without dividing. A bitmap relatively wider than imageRect is
		// scaled to fill its height and centred horizontally; otherwise it fills the width and is
		// centred vertically. Example: a 200x100 bitmap in a 92x72 rect gives 14400 > 9200, so
		// scale = 0.72 and dx = (92 - 144) / 2 = -26.
		if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
			scale = imageRect.height() / bitmapHeight;
			dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = imageRect.width() / bitmapWidth;
			dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// Adding 0.5 and casting to int rounds the offset (truncating toward zero for negatives),
		// and the border width shifts the image into the inner rect.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
				(int) (dy + 0.5f) + borderWidth);

		shader.setLocalMatrix(shaderMatrix);
	}
}
