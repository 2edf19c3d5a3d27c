/*
 * Holds one category as the API gives it: an id, a name, full and thumbnail image addresses and
 * the wallpaper count as text. Values are fixed at construction; the adapters read them through
 * the getters.
 */
package app.core.entity;

public class Category {

    private String id, name, image, imageThumb, totalWallpaper;

    public Category(String id, String name, String image, String imageThumb, String totalWallpaper) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
        this.totalWallpaper = totalWallpaper;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getTotalWallpaper() {
        return totalWallpaper;
    }
}
