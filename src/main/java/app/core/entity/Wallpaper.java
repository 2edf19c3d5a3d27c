/*
 * Holds one wallpaper's ids, category name, image and thumbnail addresses, colours, counters, tags
 * and type as text, plus a favourite flag. The adapters read the thumbnail, and the setters let
 * callers replace the counters, ratings, favourite flag, resolution and size after later calls.
 */
package app.core.entity;

/**
 * A wallpaper row of the API. The user's own rating starts at "0" (not rated); resolution and
 * size are filled by the details call.
 */
public class Wallpaper {

    /**
     * Counters and ratings are kept as text exactly as given; nothing here parses them.
     */
    private String id, cid, categoryName, imageUrl, imageThumb, colors, totalViews, totalRate, averageRating, totalDownloads, tags, type;
    private boolean favorite;
    /**
     * These have defaults, so they are not null even before a setter runs, unless a setter is
     * given null.
     */
    private String userRating = "0", resolution = "", size = "";

    public Wallpaper(String id, String cid, String categoryName, String imageUrl, String imageThumb, String colors, String totalViews,
                     String totalRate, String averageRating, String totalDownloads, String tags, String type, boolean favorite) {
        this.id = id;
        this.cid = cid;
        this.categoryName = categoryName;
        this.imageUrl = imageUrl;
        this.imageThumb = imageThumb;
        this.colors = colors;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
        this.totalDownloads = totalDownloads;
        this.tags = tags;
        this.type = type;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getColors() {
        return colors;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalRate() {
        return totalRate;
    }

    /**
     * Independent of setAverageRating; nothing here recomputes the average from the total.
     */
    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Changes only this object; the same wallpaper held in another list keeps its own flag.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUserRating() {
        return userRating;
    }

    /**
     * Stores the given text; no range check is made.
     */
    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
