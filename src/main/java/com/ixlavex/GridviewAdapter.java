/*
 * Supplies grid cells for a product list held as four parallel string lists (ids, names, image
 * paths, prices), which must stay the same length and order because one position indexes all four.
 * Each cell is inflated once and reused through a ViewHolder kept in the view's tag. Every bind
 * sets the name and formatted price and starts an image load through the shared ImageLoader, which
 * shows placeholder drawables while loading, on an empty address and on failure.
 */
package com.ixlavex;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Adaptador del grid de productos (Fra_Productos): imagen, nombre y precio de cada producto
 * (R.layout.grid_producto).
 */
public class GridviewAdapter extends BaseAdapter {

	private ArrayList<String> listId;
	private ArrayList<String> listNombre;
	private ArrayList<String> listImagen;
	private ArrayList<String> listPrecio;
	private Activity activity;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Always two decimals with grouping, using the default locale's symbols; for example "1234.5"
	 * becomes "1,234.50" in a locale with comma grouping, and getView prefixes it to "Q1,234.50".
	 */
	NumberFormat format = new DecimalFormat("###,##0.00", new DecimalFormatSymbols());

	public GridviewAdapter(Activity activity, ArrayList<String> listId, ArrayList<String> listNombre,
			ArrayList<String> listImagen, ArrayList<String> listPrecio) {
		super();
		this.activity = activity;
		this.listId = listId;
		this.listNombre = listNombre;
		this.listImagen = listImagen;
		this.listPrecio = listPrecio;

		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	}

	@Override
	public int getCount() {
		// Count comes from the names list alone, so the other three lists must be at least as
		// long.
		return listNombre.size();
	}

	// nombre del producto
	@Override
	public String getItem(int position) {
		return listNombre.get(position);
	}

	// id del producto
	@Override
	public long getItemId(int position) {
		// Ids must be numeric strings, or Long.parseLong throws NumberFormatException.
		return Long.parseLong(listId.get(position));
	}

	public String getPrecio(int position) {
		return listPrecio.get(position);
	}

	// ruta de la imagen, relativa a SettingsHelper.getURL
	public String getImagen(int position) {
		return listImagen.get(position);
	}

	public static class ViewHolder {
		public ImageView imgProducto;
		public TextView lblNombreProducto;
		public TextView lblPrecioProducto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		LayoutInflater inflator = activity.getLayoutInflater();

		// A null convertView means a new cell: inflate it and cache its child views in the tag;
		// otherwise reuse the cached holder instead of searching again.
		if (convertView == null) {
			view = new ViewHolder();
			convertView = inflator.inflate(R.layout.grid_producto, parent, false);

			view.imgProducto = (ImageView) convertView.findViewById(R.id.imgProducto);
			view.lblNombreProducto = (TextView) convertView.findViewById(R.id.lblNombreProducto);
			view.lblPrecioProducto = (TextView) convertView.findViewById(R.id.lblPrecioProducto);

			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		view.lblNombreProducto.setText(listNombre.get(position));
		// The price string must parse as a double, or this bind throws NumberFormatException.
		view.lblPrecioProducto.setText("Q" + format.format(Double.parseDouble(listPrecio.get(position))));
		// Full image address is the configured base URL followed by the item's relative path.
		imageLoader.displayImage(SettingsHelper.getURL(activity.getApplicationContext()) + listImagen.get(position), view.imgProducto, options);

		return convertView;
	}
}
