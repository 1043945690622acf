/*
 * Turns the "slides" string of a JSON object into a list of Slide_Product entries, one per image
 * URL cut out of that text.
 */
package com.ixlavex.Slider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Slide_JsonReader {

    public static List<Slide_Product> getHome(JSONObject jsonObject)
            throws JSONException {
        List<Slide_Product> products = new ArrayList<>();

        String ImagenesSlider="";
        Slide_Product product;
        int IndexFin,IndexInicio=0;
        // getString throws JSONException when "slides" is absent.
        ImagenesSlider=jsonObject.getString("slides");
        // Pull every "http:...jpg" URL out of the raw slides text
        while(IndexInicio!=-1) {
            // The loop ends once no "http:" remains, so text without one yields an empty list.
            IndexInicio = ImagenesSlider.indexOf("http:");
            if (IndexInicio > -1) {
                product = new Slide_Product();
                ImagenesSlider = ImagenesSlider.substring(IndexInicio);
                IndexFin = ImagenesSlider.indexOf("jpg");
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
