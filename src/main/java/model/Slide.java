/*
 * Describes one slide: a title, a description, an image resource id, and back and front colours as
 * ints, all read through getters. The constructor takes colorBack before colorFront, the reverse
 * of the field declarations, so arguments must follow the constructor's order.
 */
package model;

import java.io.Serializable;

public class Slide implements Serializable {

    int colorFront;
    int colorBack;
    String title;
    String description;
    int imageResource;

    public Slide(String title, String description, int imageResource, int colorBack, int colorFront) {
        this.title = title;
        this.description = description;
        this.imageResource = imageResource;
        this.colorBack = colorBack;
        this.colorFront = colorFront;
    }

    public int getColorBack() {
        return colorBack;
    }

    public int getColorFront() {
        return colorFront;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }
}
