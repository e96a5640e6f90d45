package material_viewpager.header;

/**
 * What the MaterialViewPager header shows for a page: a colour, and an image over it when the
 * URL is not empty.
 */
public class HeaderDesign {
    private final int color;
    private final String imageUrl;

    private HeaderDesign(int color, String imageUrl) {
        this.color = color;
        this.imageUrl = imageUrl;
    }

    public static HeaderDesign fromColorAndUrl(int color, String imageUrl) {
        return new HeaderDesign(color, imageUrl);
    }

    public int getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
