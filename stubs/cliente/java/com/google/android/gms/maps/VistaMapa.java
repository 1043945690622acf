/*
 * Stand-in for the Google Maps renderer (play-services-maps), not a rebuild of it: only the
 * members Fra_Mapa calls, plus getMarcadores() to read the markers back. It draws no tiles:
 * a plain view with the markers (a dot and the title) around the camera target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** The stand-in's drawing: a plain background and each marker projected around the camera. */
class VistaMapa extends View {

	private final GoogleMap mapa;
	private final Paint pintura = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float densidad;

	VistaMapa(Context context, GoogleMap mapa) {
		super(context);
		this.mapa = mapa;
		this.densidad = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xE8, 0xEF, 0xE0));

		pintura.setStyle(Paint.Style.STROKE);
		pintura.setStrokeWidth(densidad);
		pintura.setColor(Color.rgb(0xCF, 0xD8, 0xC6));
		float paso = 48 * densidad;
		for (float x = 0; x < getWidth(); x += paso) {
			canvas.drawLine(x, 0, x, getHeight(), pintura);
		}
		for (float y = 0; y < getHeight(); y += paso) {
			canvas.drawLine(0, y, getWidth(), y, pintura);
		}

		CameraPosition camara = mapa.getCameraPosition();
		double escala = 256 * densidad * Math.pow(2, camara.zoom);
		double xc = x(camara.target, escala);
		double yc = y(camara.target, escala);

		pintura.setStyle(Paint.Style.FILL);
		pintura.setTextSize(12 * densidad);
		for (Marker marker : mapa.getMarcadores()) {
			float px = (float) (x(marker.getPosition(), escala) - xc + getWidth() / 2.0);
			float py = (float) (y(marker.getPosition(), escala) - yc + getHeight() / 2.0);
			pintura.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
			canvas.drawCircle(px, py, 7 * densidad, pintura);
			if (marker.getTitle() != null) {
				pintura.setColor(Color.rgb(0x21, 0x21, 0x21));
				canvas.drawText(marker.getTitle(), px + 10 * densidad, py + 4 * densidad, pintura);
			}
		}
	}

	// Web Mercator
	private static double x(LatLng punto, double escala) {
		return (punto.longitude + 180.0) / 360.0 * escala;
	}

	private static double y(LatLng punto, double escala) {
		double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, punto.latitude)));
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * escala;
	}
}
