/*
 * Holds the ten text fields of the app's details, all set once by the constructor and never
 * changed afterwards.
 */
package app.core.entity;

/**
 * The app's own details from the settings row of "get_app_details".
 */
public class AppInfo {

    /**
     * Each is kept as the text given; nothing here parses the version or checks the addresses.
     */
    private String name, logo, description, version, author, contact, email, website, privacyPolicy, developedBy;

    public AppInfo(String name, String logo, String description, String version, String author, String contact, String email,
                   String website, String privacyPolicy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.developedBy = developedBy;
    }
}
