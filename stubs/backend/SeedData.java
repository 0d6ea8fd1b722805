// Stand-in for the app's backend REST API (and Google's Directions API): loads the seed files
// regions.json, users.json and catalog.json that lie beside this class on the class path.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The read-only seed data: groups, regions with their outlets, seed accounts and the catalog.
 */
final class SeedData {

    static final class Group {
        long id;
        String emailDomain;
        JsonObject json;    // {id, name, logo, header, icon}; image paths relative to the API root
    }

    static final class Outlet {
        String id;
        String label;
        String status;      // live feed status of the outlet: available, occupied, failure or unkown
    }

    static final class Region {
        long id;
        long groupId;
        String name;
        double latitude;
        double longitude;
        JsonObject json;    // the region as the app reads it, without its group
        final List<Outlet> outlets = new ArrayList<>();
    }

    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Region> regions = new LinkedHashMap<>();
    final JsonArray users;
    final JsonObject carList;
    final JsonObject evProviders;
    final Map<String, JsonObject> plates = new HashMap<>();
    final JsonObject smartForm;
    /** Placeholder group images by file name, served under /image/. */
    final Map<String, byte[]> images = new HashMap<>();

    SeedData() {
        JsonObject regionSeed = read("regions.json");
        for (JsonElement element : regionSeed.getAsJsonArray("groups")) {
            JsonObject seed = element.getAsJsonObject();
            Group group = new Group();
            group.id = seed.get("id").getAsLong();
            group.emailDomain = seed.has("email_domain") ? seed.get("email_domain").getAsString() : null;
            group.json = new JsonObject();
            group.json.addProperty("id", group.id);
            group.json.addProperty("name", seed.get("name").getAsString());
            if (seed.has("color")) {
                Color color = Color.decode(seed.get("color").getAsString());
                addImage(group.json, "icon", "group_" + group.id + "_icon.png", 64, 64, color, true);
                addImage(group.json, "logo", "group_" + group.id + "_logo.png", 240, 80, color, false);
                addImage(group.json, "header", "group_" + group.id + "_header.png", 720, 240, color, false);
            }
            groups.put(group.id, group);
        }
        for (JsonElement element : regionSeed.getAsJsonArray("regions")) {
            JsonObject json = element.getAsJsonObject().deepCopy();
            Region region = new Region();
            region.id = json.get("region_id").getAsLong();
            region.groupId = json.remove("group").getAsLong();
            region.name = json.get("name").getAsString();
            region.latitude = json.get("latitude").getAsDouble();
            region.longitude = json.get("longitude").getAsDouble();
            for (JsonElement outletElement : json.remove("outlets").getAsJsonArray()) {
                JsonObject outletSeed = outletElement.getAsJsonObject();
                Outlet outlet = new Outlet();
                outlet.id = outletSeed.get("id").getAsString();
                outlet.label = outletSeed.get("label").getAsString();
                outlet.status = outletSeed.has("status") ? outletSeed.get("status").getAsString() : "available";
                region.outlets.add(outlet);
            }
            // A point without its own address lies at the region's address.
            for (JsonElement point : json.getAsJsonArray("charging_points")) {
                for (String key : new String[]{"address", "postalcode", "city"}) {
                    if (!point.getAsJsonObject().has(key)) {
                        point.getAsJsonObject().add(key, json.get(key));
                    }
                }
            }
            region.json = json;
            regions.put(region.id, region);
        }
        users = read("users.json").getAsJsonArray("users");
        JsonObject catalog = read("catalog.json");
        carList = catalog.getAsJsonObject("list");
        evProviders = catalog.getAsJsonObject("evproviders");
        smartForm = catalog.getAsJsonObject("smart_form");
        for (Map.Entry<String, JsonElement> plate : catalog.getAsJsonObject("plates").entrySet()) {
            plates.put(normalisePlate(plate.getKey()), plate.getValue().getAsJsonObject());
        }
    }

    /** A plate without dashes, spaces and case: "gj-123-k" and "GJ123K" are the same car. */
    static String normalisePlate(String plate) {
        return plate.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static JsonObject read(String name) {
        InputStream in = SeedData.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Seed file backend/" + name + " is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Draws a plain placeholder in the group's colour: a disc for the icon, a block otherwise. */
    private void addImage(JsonObject groupJson, String key, String fileName, int width, int height, Color color, boolean disc) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(color);
        if (disc) {
            graphics.fillOval(0, 0, width, height);
        } else {
            graphics.fillRect(0, 0, width, height);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        images.put(fileName, out.toByteArray());
        groupJson.addProperty(key, "/image/" + fileName);
    }
}
