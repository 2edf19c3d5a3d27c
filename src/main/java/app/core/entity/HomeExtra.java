/*
 * Holds one colour choice, fixed at construction; ColorAdapter draws its code and matches
 * selections by its id.
 */
package app.core.entity;

/**
 * A wallpaper colour: its id, name and colour code (e.g. "#FF0000").
 */
public class HomeExtra {

    private String id, name, code;

    public HomeExtra(String id, String name, String code) {
        this.id = id;
        this.name = name;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
