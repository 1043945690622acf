package com.ixlavex;

import com.ixlavex.Slider.Slide_Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which will read the object's data of Product.
 */

public class Slide_JsonReader {

	// Extracts each "http:...jpg" image address found in the "slides" text
	public static List<Slide_Product> getHome(JSONObject jsonObject) throws JSONException {

		List<Slide_Product> products = new ArrayList<Slide_Product>();
		String ImagenesSlider =  jsonObject.getString("slides");
		int IndexInicio = 0;

		while (IndexInicio != -1 ) {
			// Only "http:" addresses match; "https:" ones are not found.
			IndexInicio = ImagenesSlider.indexOf("http:");
			if (IndexInicio > -1 ) {
				Slide_Product product = new Slide_Product();
				// Each cut keeps the rest of the text whole.
				ImagenesSlider = ImagenesSlider.substring(IndexInicio);
				int IndexFin = ImagenesSlider.indexOf("jpg");
				product.setId(0);
				product.setName("Prueba JSON");
				product.setImageUrl(ImagenesSlider.substring(0, IndexFin + 3));
				products.add(product);

				ImagenesSlider = ImagenesSlider.substring(IndexFin + 3);

			}		
			
		}

		return products;
		
	}
}
