/*
 * Shows an image through an explicit matrix so it can be pinched between its fitted size and four
 * times that, and dragged with one finger while enlarged. ajustar resets the matrix to fit and
 * center the drawable and sets zoom back to 1. It runs when the drawable or view size changes and
 * when a pinch returns to 1. zoom is the scale relative to the fitted size, not the matrix's
 * absolute scale.
 */
package com.ixlavex;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView que se amplía con dos dedos (de 1 a 4 veces) y se mueve con uno.
 * La imagen empieza centrada y ajustada a la vista.
 */
public class ZoomableImageView extends ImageView {

	private static final float ZOOM_MAXIMO = 4f;

	private final Matrix matriz = new Matrix();
	private final PointF ultimo = new PointF();
	private ScaleGestureDetector detector;
	private float zoom = 1f;

	public ZoomableImageView(Context context) {
		super(context);
		iniciar(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniciar(context);
	}

	private void iniciar(Context context) {
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float factor = d.getScaleFactor();
				// Clamps the result, then rescales the step to match; for example zoom 3.5 with
				// factor 1.5 gives 5.25, clamped to 4, so factor becomes 4/3.5 ≈ 1.143 and the
				// matrix lands exactly at 4.
				float nuevo = Math.max(1f, Math.min(zoom * factor, ZOOM_MAXIMO));
				factor = nuevo / zoom;
				zoom = nuevo;
				matriz.postScale(factor, factor, d.getFocusX(), d.getFocusY());
				// Scaling about the fingers shifts the image, so on reaching 1 it is refitted and
				// centered.
				if (zoom == 1f) {
					ajustar();
				}
				setImageMatrix(matriz);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustar();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustar();
	}

	// imagen entera y centrada, sin zoom
	private void ajustar() {
		Drawable imagen = getDrawable();
		// Before layout or without a drawable of positive intrinsic size there is nothing to fit,
		// so the matrix is left unchanged.
		if (imagen == null || getWidth() == 0 || getHeight() == 0
				|| imagen.getIntrinsicWidth() <= 0 || imagen.getIntrinsicHeight() <= 0) {
			return;
		}
		// Uses the smaller ratio so the whole image fits; for example a 1000x500 view and a
		// 2000x2000 image give min(0.5, 0.25) = 0.25, a 500x500 image and an offset of (250, 0).
		float escala = Math.min((float) getWidth() / imagen.getIntrinsicWidth(),
				(float) getHeight() / imagen.getIntrinsicHeight());
		matriz.reset();
		matriz.postScale(escala, escala);
		matriz.postTranslate((getWidth() - imagen.getIntrinsicWidth() * escala) / 2f,
				(getHeight() - imagen.getIntrinsicHeight() * escala) / 2f);
		zoom = 1f;
		setImageMatrix(matriz);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				ultimo.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				// con un dedo y con zoom se mueve la imagen
				if (!detector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
					matriz.postTranslate(event.getX() - ultimo.x, event.getY() - ultimo.y);
					setImageMatrix(matriz);
				}
				// Updated on every move, even without dragging, so the next delta starts from this
				// point.
				ultimo.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// sigue el dedo que queda
				int queda = (event.getActionIndex() == 0) ? 1 : 0;
				ultimo.set(event.getX(queda), event.getY(queda));
				break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}
}
