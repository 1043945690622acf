package com.ixlavex.Slider;

/**
 * One slide of the slider: its id, name and image address.
 */
public class Slide_Product {

    private int id;
    private String name;
    private String imageUrl;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
