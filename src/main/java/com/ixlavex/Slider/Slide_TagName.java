/*
 * Holds the JSON key strings for slider responses: envelope tags data, status and products, and
 * per-product id, name and image_url.
 */
package com.ixlavex.Slider;

public class Slide_TagName {

    public static final String TAG_DATA = "data";

    public static final String TAG_STATUS = "status";

    public static final String TAG_PRODUCTS = "products";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE_URL = "image_url";

}
