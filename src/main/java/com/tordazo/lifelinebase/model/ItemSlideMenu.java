package com.tordazo.lifelinebase.model;

/**
 * An entry of the slide-in menu: an icon (-1 for none) and a title.
 */
public class ItemSlideMenu {
    /**
     * SlidingMenuAdapter hides the icon view when this is -1.
     */
    private int imageId;
    private String title;

    public ItemSlideMenu(int imageId, String title) {
        this.imageId = imageId;
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }
}
