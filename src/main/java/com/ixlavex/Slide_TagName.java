package com.ixlavex;

/**
 * A class that can be used to store the string tag names.
 */

public class Slide_TagName {

	/***** Tags Name ******/
	public static final String TAG_STATUS = "status";
	public static final String TAG_PRODUCTS = "products";
	public static final String TAG_DATA = "data";
	
	/**** Keys Name *******/
	public static final String KEY_ID = "id";
	/**
	 * Field names looked up in product JSON; each must match the incoming key exactly.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_IMAGE_URL = "image_url";
}
