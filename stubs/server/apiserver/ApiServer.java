/*
 * Answers the app's API calls from in-memory copies of the seed. handle sends /images/ paths to
 * image, which draws and caches a placeholder for each file name, and sends /api.php bodies to
 * api. api decodes the data field, checks the sign, reads slots s1 to s12 and dispatches on
 * method_name to the filtering, sorting, paging and updating helpers. The constructor moves each
 * seed item's ratings into the ratings map (type|id to device stars) and each user's favorites
 * into the favourites set (user|type|id), and the row builders read them from there. api and image
 * are synchronized, so changes apply one request at a time, and a RuntimeException in api answers
 * 500.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's PHP API server (AppConfig.apiUrl, "api.php"), which cannot be had: a small
 * HTTP server on 127.0.0.1 (free port) that keeps its data in memory, starting from a seed (default
 * stubs/server/seed.json), and changes it as the calls ask.
 * <pre>
 *   ApiServer s = ApiServer.start();                   // default seed, default key
 *   ApiServer s = ApiServer.start(seedJson, signKey);  // own data (same shape as seed.json)
 *   AppConfig.apiUrl = s.url();                        // http://127.0.0.1:PORT/api.php
 *   s.stop();
 * </pre>
 * Request: POST form field "data" = base64 of JSON {salt, sign, method_name, page, s1..s12}. sign
 * must be md5(key + salt) (default key "YOUR_API_SIGN_KEY", RequestSigner's text); a bad sign, or
 * a body that cannot be decoded, gets {"HD_WALLPAPER":[{"success":"-1","MSG":...}]}.
 * Slots (an empty one filters nothing): s1 colour ids ("1,3": any of them) / item id
 * (favorite_post) / device id (rate calls), s2 wall type (Portrait, Landscape, Square), s3 category
 * id, s4 search text, report text, or the auth id of user_social_login (the free-text slot), s5
 * item id, s6 rating (1-5), s7 name, s8 email, s9 password, s10 phone, s11 user id, s12 "wallpaper"
 * (default) or "gif".
 * Methods; replies are under "HD_WALLPAPER", status rows hold "success" ("1" done, "0" refused)
 * and "MSG":
 * - get_app_details: the seed's app_details row. get_home: an object of arrays featured_wallpaper,
 *   latest_wallpaper, popular_wallpaper, recent_wallpapers (at most a page each, s1/s2 filter),
 *   wallpaper_category, wallpaper_colors.
 * - Paged ("page" 1-based, seed page_size rows, default 10, page below 1 empty; each row has "num",
 *   the total count): get_latest (newest id first), get_wallpaper_most_viewed,
 *   get_wallpaper_most_rated, get_wallpaper (s3), get_favorite_post (s11, s12; newest favourite
 *   first), get_latest_gif, get_gif_wallpaper_most_viewed, get_gif_wallpaper_most_rated.
 *   Whole lists: get_category (category_total_wall counts type s2), search_wallpaper (s4 in tags or
 *   category name, s1/s2), search_gif (s4 in tags); the search rows carry "num" too.
 * - get_single_wallpaper / get_single_gif (s5) count a view (a wallpaper also goes first in the
 *   recent list); download_wallpaper / download_gif (s5) count a download. Both reply the row plus
 *   total_download, resolution ("270X480") and size ("0.9 KB", of the served image).
 * - wallpaper_rate / gif_rate (s1, s5, s6): success "1", rate_avg, total_rate (count); a second
 *   rating by the same device keeps the first, with a MSG holding "already".
 *   get_wallpaper_rate / get_gif_rate (s1, s5): total_rate = this device's rating, "0" if none.
 * - favorite_post (s1, s11, s12) toggles: success "1" now a favourite, "0" removed.
 * - user_report (s4, s5, s11, s12): kept. user_profile (s11): user_id, name, email, phone.
 *   edit_profile (s7-s10, s11; an empty password keeps the old one; "Email address already used").
 * - user_login (s8, s9): user_id, name, email, phone. user_social_login (s7, s8, s4): the user with
 *   that auth id, else that email, else a new one; user_id, name, email, auth_id.
 * Images: GET /images/NAME.png (thumb_NAME: half size) or NAME.gif: a solid placeholder in the
 * item's first colour at its resolution. Other paths answer 404.
 */
public final class ApiServer {

    private static final String LIST = "HD_WALLPAPER";
    private final HttpServer http;
    private final String key, base;
    private final int pageSize;
    private final JsonObject appDetails;
    private final List<JsonObject> categories, colors, walls, gifs, users;
    private final Set<String> favourites = new LinkedHashSet<>();               // user|type|id
    private final Map<String, Map<String, Double>> ratings = new HashMap<>();   // type|id -> device
    private final LinkedList<String> recent = new LinkedList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    public static ApiServer start() {
        return start(defaultSeed(), "YOUR_API_SIGN_KEY");
    }

    /** The default data, stubs/server/seed.json. */
    public static String defaultSeed() {
        File seed = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/server/seed.json");
        try {
            return new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ApiServer start(String seedJson, String signKey) {
        try {
            return new ApiServer(JsonParser.parseString(seedJson).getAsJsonObject(), signKey);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer(JsonObject seed, String key) throws IOException {
        this.key = key;
        pageSize = seed.has("page_size") ? seed.get("page_size").getAsInt() : 10;
        appDetails = seed.getAsJsonObject("app_details");
        categories = list(seed, "categories");
        colors = list(seed, "colors");
        walls = list(seed, "wallpapers");
        gifs = list(seed, "gifs");
        users = list(seed, "users");
        for (String type : new String[]{"wallpaper", "gif"}) {
            for (JsonObject item : items(type)) {
                Map<String, Double> stars = new HashMap<>();
                if (item.has("ratings")) {
                    for (Map.Entry<String, JsonElement> e : item.remove("ratings").getAsJsonObject().entrySet()) {
                        stars.put(e.getKey(), e.getValue().getAsDouble());
                    }
                }
                ratings.put(type + "|" + str(item, "id"), stars);
            }
        }
        for (JsonObject user : users) {
            if (!user.has("favorites")) continue;
            for (JsonElement fav : user.remove("favorites").getAsJsonArray()) {
                favourites.add(str(user, "user_id") + "|" + fav.getAsString().replace(':', '|'));
            }
        }
        if (seed.has("recent")) seed.getAsJsonArray("recent").forEach(id -> recent.add(id.getAsString()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String url() {
        return base + "api.php";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.startsWith("/images/")) {
                body = image(path.substring(path.lastIndexOf('/') + 1));
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
            } else if (path.equals("/api.php")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    body = api(form).toString().getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject api(String form) {
        JsonObject q;
        try {
            String data = null;
            for (String pair : form.split("&")) {
                if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
            q = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return status("-1", "Invalid request");
        }
        if (!md5(key + str(q, "salt")).equals(str(q, "sign"))) return status("-1", "Unauthorized access: invalid sign");
        String[] s = new String[13];
        for (int i = 1; i <= 12; i++) s[i] = str(q, "s" + i).trim();
        int page;
        try {
            page = Integer.parseInt(str(q, "page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        String method = str(q, "method_name"), text = s[4].replace("%20", " "), user = s[11];
        String type = s[12].isEmpty() ? "wallpaper" : s[12];
        Function<JsonObject, JsonObject> wallRow = w -> wallRow(w, user), gifRow = g -> gifRow(g, user);
        switch (method) {
            case "get_app_details":
                return one(appDetails);
            case "get_home":
                return home(s[1], s[2], user);
            case "get_latest":
                return page(sorted(walls(s[1], s[2], "", ""), "latest"), page, wallRow);
            case "get_wallpaper_most_viewed":
                return page(sorted(walls(s[1], s[2], "", ""), "viewed"), page, wallRow);
            case "get_wallpaper_most_rated":
                return page(sorted(walls(s[1], s[2], "", ""), "rated"), page, wallRow);
            case "get_wallpaper":
                return page(sorted(walls(s[1], s[2], s[3], ""), "latest"), page, wallRow);
            case "search_wallpaper":
                return whole(sorted(walls(s[1], s[2], "", text), "latest"), wallRow);
            case "get_category":
                return reply(array(categories, c -> categoryRow(c, s[2])));
            case "get_latest_gif":
                return page(sorted(gifs(""), "latest"), page, gifRow);
            case "get_gif_wallpaper_most_viewed":
                return page(sorted(gifs(""), "viewed"), page, gifRow);
            case "get_gif_wallpaper_most_rated":
                return page(sorted(gifs(""), "rated"), page, gifRow);
            case "search_gif":
                return whole(sorted(gifs(text), "latest"), gifRow);
            case "get_favorite_post":
                return page(favouritesOf(user, type, s[1], s[2]), page, type.equals("gif") ? gifRow : wallRow);
            case "get_single_wallpaper":
            case "download_wallpaper":
            case "get_single_gif":
            case "download_gif":
                return details(method, s[5], user);
            case "wallpaper_rate":
            case "gif_rate":
                return rate(method.startsWith("gif") ? "gif" : "wallpaper", s[5], s[1], s[6]);
            case "get_wallpaper_rate":
            case "get_gif_rate": {
                Double mine = ratings.getOrDefault((method.contains("gif") ? "gif|" : "wallpaper|") + s[5], Map.of()).get(s[1]);
                return one(row("total_rate", mine == null ? "0" : number(mine)));
            }
            case "favorite_post":
                if (user(user) == null) return status("0", "Please login first");
                if (find(type, s[1]) == null) return status("0", "Item not found");
                if (favourites.remove(user + "|" + type + "|" + s[1])) return status("0", "Removed from favourite");
                favourites.add(user + "|" + type + "|" + s[1]);
                return status("1", "Added to favourite");
            case "user_report":
                if (user(user) == null) return status("0", "Please login first");
                if (find(type, s[5]) == null || text.trim().isEmpty()) return status("0", "Nothing to report");
                reports.add(row("user_id", user, "type", type, "id", s[5], "report", text));
                return status("1", "Report submitted successfully");
            case "user_profile":
                if (user(user) != null) return userReply(user(user), "User found", "user_id", "name", "email", "phone");
                return one(row("success", "0", "MSG", "User not found", "user_id", "", "name", "", "email", "", "phone", ""));
            case "edit_profile":
                return editProfile(user(user), s[7], s[8], s[9], s[10]);
            case "user_login":
                for (JsonObject u : users) {
                    if (!s[8].isEmpty() && s[8].equalsIgnoreCase(str(u, "email")) && !s[9].isEmpty() && s[9].equals(str(u, "password"))) {
                        return userReply(u, "Login successfully", "user_id", "name", "email", "phone");
                    }
                }
                return status("0", "Email or password is incorrect");
            case "user_social_login":
                return socialLogin(s[7], s[8], s[4]);
            default:
                return status("0", "Unknown method");
        }
    }

    // ---- data ----

    private List<JsonObject> items(String type) {
        return type.equals("gif") ? gifs : walls;
    }

    private JsonObject find(String type, String id) {
        for (JsonObject item : items(type)) if (str(item, "id").equals(id)) return item;
        return null;
    }

    private JsonObject user(String id) {
        for (JsonObject u : users) if (!id.isEmpty() && str(u, "user_id").equals(id)) return u;
        return null;
    }

    private List<JsonObject> walls(String colorIds, String wallType, String cid, String text) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : walls) {
            if (!wallType.isEmpty() && !wallType.equalsIgnoreCase(str(w, "wallpaper_type"))) continue;
            if (!cid.isEmpty() && !cid.equals(str(w, "cid"))) continue;
            if (!contains(str(w, "wall_tags") + "," + categoryName(w), text)) continue;
            boolean colour = colorIds.replace(",", "").isEmpty();
            for (String id : colorIds.split(",")) {
                for (String own : str(w, "wall_colors").split(",")) colour |= !id.trim().isEmpty() && id.trim().equals(own.trim());
            }
            if (colour) out.add(w);
        }
        return out;
    }

    private List<JsonObject> gifs(String text) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : gifs) if (contains(str(g, "gif_tags"), text)) out.add(g);
        return out;
    }

    private static boolean contains(String haystack, String text) {
        return haystack.toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT));
    }

    private List<JsonObject> sorted(List<JsonObject> list, String order) {
        Comparator<JsonObject> by = Comparator.comparingLong((JsonObject o) -> Long.parseLong(str(o, "id"))).reversed();
        if (order.equals("viewed")) {
            by = Comparator.comparingLong((JsonObject o) -> count(o, "total_views")).reversed().thenComparing(by);
        } else if (order.equals("rated")) {
            by = Comparator.comparingDouble((JsonObject o) -> average(stars(o))).thenComparingInt(o -> stars(o).size()).reversed().thenComparing(by);
        }
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(by);
        return out;
    }

    private Map<String, Double> stars(JsonObject item) {
        boolean gif = false;
        for (JsonObject g : gifs) gif |= g == item;
        return ratings.get((gif ? "gif|" : "wallpaper|") + str(item, "id"));
    }

    private static double average(Map<String, Double> stars) {
        return stars.values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    private String categoryName(JsonObject wall) {
        for (JsonObject c : categories) if (str(c, "cid").equals(str(wall, "cid"))) return str(c, "category_name");
        return "";
    }

    private List<JsonObject> favouritesOf(String user, String type, String colorIds, String wallType) {
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> allowed = type.equals("gif") ? gifs : walls(colorIds, wallType, "", "");
        for (String fav : favourites) {
            String[] f = fav.split("\\|");
            JsonObject item = f[0].equals(user) && f[1].equals(type) ? find(type, f[2]) : null;
            if (item != null && allowed.contains(item)) out.add(0, item);
        }
        return out;
    }

    // ---- calls that change data ----

    private JsonObject details(String method, String id, String user) {
        boolean gif = method.endsWith("gif");
        JsonObject item = find(gif ? "gif" : "wallpaper", id);
        if (item == null) return status("0", "Item not found");
        String counter = method.startsWith("download") ? "total_download" : "total_views";
        item.addProperty(counter, count(item, counter) + 1);
        if (!gif && counter.equals("total_views")) {
            recent.remove(id);
            recent.addFirst(id);
        }
        JsonObject row = gif ? gifRow(item, user) : wallRow(item, user);
        row.addProperty("total_download", String.valueOf(count(item, "total_download")));
        row.addProperty("resolution", resolution(item));
        row.addProperty("size", String.format(Locale.US, "%.1f KB", image(str(item, "image") + (gif ? ".gif" : ".png")).length / 1024.0));
        return one(row);
    }

    private JsonObject rate(String type, String id, String device, String value) {
        JsonObject item = find(type, id);
        double stars;
        try {
            stars = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (item == null || device.isEmpty() || stars < 1 || stars > 5) return status("0", "Invalid rating");
        Map<String, Double> all = stars(item);
        boolean already = all.containsKey(device);
        if (!already) all.put(device, stars);
        return one(row("success", "1", "MSG", already ? "You have already rated this " + type : "You have successfully rated",
                "rate_avg", number(average(all)), "total_rate", String.valueOf(all.size())));
    }

    private JsonObject editProfile(JsonObject user, String name, String email, String password, String phone) {
        if (user == null) return status("0", "User not found");
        for (JsonObject u : users) {
            if (u != user && !email.isEmpty() && email.equalsIgnoreCase(str(u, "email"))) return status("0", "Email address already used");
        }
        if (!name.isEmpty()) user.addProperty("name", name);
        if (!email.isEmpty()) user.addProperty("email", email);
        if (!password.isEmpty()) user.addProperty("password", password);
        user.addProperty("phone", phone);
        return status("1", "Profile updated successfully");
    }

    private JsonObject socialLogin(String name, String email, String authId) {
        if (email.isEmpty() && authId.isEmpty()) return status("0", "Sign-in data missing");
        JsonObject found = null;
        for (JsonObject u : users) if (!authId.isEmpty() && authId.equals(str(u, "auth_id"))) found = u;
        for (JsonObject u : users) if (found == null && !email.isEmpty() && email.equalsIgnoreCase(str(u, "email"))) found = u;
        if (found == null) {
            long id = 0;
            for (JsonObject u : users) id = Math.max(id, Long.parseLong(str(u, "user_id")));
            found = row("user_id", String.valueOf(id + 1), "name", name, "email", email, "password", "", "phone", "");
            users.add(found);
        }
        if (!authId.isEmpty()) found.addProperty("auth_id", authId);
        return userReply(found, "Login successfully", "user_id", "name", "email", "auth_id");
    }

    // ---- replies ----

    private JsonObject home(String colorIds, String wallType, String user) {
        List<JsonObject> all = walls(colorIds, wallType, "", ""), featured = new ArrayList<>(), seen = new ArrayList<>();
        for (JsonObject w : all) if (w.has("featured") && w.get("featured").getAsBoolean()) featured.add(w);
        for (String id : recent) if (all.contains(find("wallpaper", id))) seen.add(find("wallpaper", id));
        JsonObject home = new JsonObject();
        home.add("featured_wallpaper", array(first(sorted(featured, "latest")), w -> wallRow(w, user)));
        home.add("latest_wallpaper", array(first(sorted(all, "latest")), w -> wallRow(w, user)));
        home.add("popular_wallpaper", array(first(sorted(all, "viewed")), w -> wallRow(w, user)));
        home.add("recent_wallpapers", array(first(seen), w -> wallRow(w, user)));
        home.add("wallpaper_category", array(categories, c -> categoryRow(c, wallType)));
        home.add("wallpaper_colors", array(colors, Function.identity()));
        JsonObject reply = new JsonObject();
        reply.add(LIST, home);
        return reply;
    }

    private List<JsonObject> first(List<JsonObject> list) {
        return list.subList(0, Math.min(pageSize, list.size()));
    }

    private JsonObject page(List<JsonObject> items, int page, Function<JsonObject, JsonObject> row) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * pageSize; page > 0 && i < Math.min(items.size(), page * pageSize); i++) {
            JsonObject r = row.apply(items.get(i));
            r.addProperty("num", String.valueOf(items.size()));
            out.add(r);
        }
        return reply(out);
    }

    private static JsonObject whole(List<JsonObject> items, Function<JsonObject, JsonObject> row) {
        JsonArray out = array(items, row);
        for (JsonElement r : out) r.getAsJsonObject().addProperty("num", String.valueOf(items.size()));
        return reply(out);
    }

    private JsonObject wallRow(JsonObject w, String user) {
        JsonObject r = row("id", str(w, "id"), "cid", str(w, "cid"), "category_name", categoryName(w),
                "wallpaper_image", base + "images/" + str(w, "image") + ".png",
                "wallpaper_image_thumb", base + "images/thumb_" + str(w, "image") + ".png",
                "total_views", String.valueOf(count(w, "total_views")), "total_rate", String.valueOf(stars(w).size()),
                "rate_avg", number(average(stars(w))), "wall_tags", str(w, "wall_tags"),
                "wallpaper_type", str(w, "wallpaper_type"), "wall_colors", str(w, "wall_colors"));
        r.addProperty("is_favorite", favourites.contains(user + "|wallpaper|" + str(w, "id")));
        return r;
    }

    private JsonObject gifRow(JsonObject g, String user) {
        JsonObject r = row("id", str(g, "id"), "gif_image", base + "images/" + str(g, "image") + ".gif",
                "total_views", String.valueOf(count(g, "total_views")), "total_rate", String.valueOf(stars(g).size()),
                "rate_avg", number(average(stars(g))), "gif_tags", str(g, "gif_tags"));
        r.addProperty("is_favorite", favourites.contains(user + "|gif|" + str(g, "id")));
        return r;
    }

    private JsonObject categoryRow(JsonObject c, String wallType) {
        return row("cid", str(c, "cid"), "category_name", str(c, "category_name"),
                "category_image", base + "images/" + str(c, "image") + ".png",
                "category_image_thumb", base + "images/thumb_" + str(c, "image") + ".png",
                "category_total_wall", String.valueOf(walls("", wallType, str(c, "cid"), "").size()));
    }

    private static JsonObject userReply(JsonObject user, String message, String... keys) {
        JsonObject row = row("success", "1", "MSG", message);
        for (String k : keys) row.addProperty(k, str(user, k));
        return one(row);
    }

    private static JsonObject status(String success, String message) {
        return one(row("success", success, "MSG", message));
    }

    private static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    private static JsonObject one(JsonObject row) {
        return reply(array(List.of(row), Function.identity()));
    }

    private static JsonObject reply(JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.add(LIST, rows);
        return reply;
    }

    private static JsonArray array(List<JsonObject> items, Function<JsonObject, JsonObject> row) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) out.add(row.apply(item));
        return out;
    }

    // ---- images ----

    private static String resolution(JsonObject item) {
        if (item.has("resolution")) return str(item, "resolution");
        switch (str(item, "wallpaper_type")) {
            case "Landscape": return "480X270";
            case "Square": return "300X300";
            case "": return "240X180";
            default: return "270X480";
        }
    }

    private synchronized byte[] image(String file) {
        return images.computeIfAbsent(file, f -> {
            String name = f.replaceAll("\\.[^.]*$", "");
            boolean thumb = name.startsWith("thumb_");
            if (thumb) name = name.substring(6);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            String[] size = {"64", "64"};
            for (JsonObject c : categories) if (str(c, "image").equals(name)) size = new String[]{"300", "200"};
            for (JsonObject o : gifs) if (str(o, "image").equals(name)) size = resolution(o).split("X");
            for (JsonObject o : walls) {
                if (!str(o, "image").equals(name)) continue;
                size = resolution(o).split("X");
                String first = str(o, "wall_colors").split(",")[0].trim();
                for (JsonObject c : colors) if (str(c, "color_id").equals(first)) rgb = Integer.parseInt(str(c, "color_code").substring(1), 16);
            }
            int w = Integer.parseInt(size[0]) / (thumb ? 2 : 1), h = Integer.parseInt(size[1]) / (thumb ? 2 : 1);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, f.endsWith(".gif") ? "gif" : "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- helpers ----

    private static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(name)) for (JsonElement e : seed.getAsJsonArray(name)) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long count(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.1f", d);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
