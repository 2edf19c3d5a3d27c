/*
 * Holds one GIF's id, address, counters and tags as text, plus a favourite flag. Screens read the
 * values for display and change views, rating, downloads, favourite, resolution and size in place
 * through the setters.
 */
package app.core.entity;

/**
 * A GIF row of the API. The user's own rating starts at "0" (not rated); resolution and size are
 * filled by the details call.
 */
public class Category2 {

    /**
     * Counters and rating stay strings as received; nothing here converts them to numbers.
     */
    private String id, url, views, totalRate, rating, downloads, tags;
    private boolean favorite;
    private String userRating = "0", resolution = "", size = "";

    public Category2(String id, String url, String views, String totalRate, String rating, String downloads, String tags, boolean favorite) {
        this.id = id;
        this.url = url;
        this.views = views;
        this.totalRate = totalRate;
        this.rating = rating;
        this.downloads = downloads;
        this.tags = tags;
        this.favorite = favorite;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /** The average rating. */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Writes the same field as setRating, so either one changes what getRating returns.
     */
    public void setAverageRating(String rating) {
        this.rating = rating;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * Sets the value getDownloads returns.
     */
    public void setTotalDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Changes only this object; any other Category2 for the same GIF keeps its own flag.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUserRating() {
        return userRating;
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
