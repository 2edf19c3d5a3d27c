package app.core.entity;

/**
 * A wallpaper colour: its id, name and colour code (e.g. "#FF0000").
 */
public class HomeExtra {

    private String id, name, detail;

    public HomeExtra(String id, String name, String detail) {
        this.id = id;
        this.name = name;
        this.detail = detail;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
