// Stand-in for the app's backend REST API (and Google's Directions API): the in-memory state and
// the rules of every endpoint, answering in the JSON shapes that the app's models read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the stand-in. Callers hold the lock of this object around every call.
 *
 * Rules, kept simple:
 * - A user belongs to a corporate group when the e-mail address is at the group's domain, and sees
 *   the public regions (group 1) plus the regions of those groups.
 * - A check-in puts a user session on the first free outlet of the region; a check-out, or the end
 *   time of the check-in passing, frees it. In a corporate region the freed outlet is then appointed
 *   to the first colleague waiting in its queue.
 * - Availability counts the outlets by their live status, an outlet with a session being occupied.
 * - A smart-charging prompt becomes pending when a track update reports that the user entered a
 *   region (state 1, not 1 before), the user has smart charging enabled, has no prompt pending, and
 *   can charge there (a free outlet, or the user is checked in there).
 * - Unread actions are the pending prompts, the user's appointed queue spots and the colleagues
 *   waiting in the queue of the corporate region where the user charges. Chats have no server here,
 *   so unread chats are only what a test sets.
 */
final class BackendStore {

    /** An error answer: the HTTP status and a message. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class User {
        long id;
        String username;
        String email;
        String password;
        String avatar;
        String locale;
        String facebookToken;
        final Set<String> pushIds = new LinkedHashSet<>();
        int locationServicesEnabled = 1;
        int smartChargingEnabled = 1;
        final Map<String, JsonArray> details = new LinkedHashMap<>();
        long chargingRegionId;
        String chargingState = "";
        int unreadChats;
    }

    static final class Interaction {
        long id;
        long userId;
        String objectType;
        long objectId;
        String interaction;
        double latitude;
        double longitude;
        JsonObject details;
        long createdAt;
    }

    static final class Session {
        String id;
        long userId;
        long regionId;
        String outletId;    // null when every outlet was taken at check-in
        long start;
        long end;           // 0: open-ended
    }

    static final class QueueEntry {
        long id;
        long userId;
        long regionId;
        long createdAt;
        long until;         // 0: no end
        String label;
        String type;        // queue (corporate) or availability (public)
        String status;      // waiting or appointed
    }

    static final class Prompt {
        long id;
        long userId;
        long regionId;
        long createdAt;
        String status = "pending";  // pending, answered or declined
        JsonObject answers;
    }

    static final class Track {
        double latitude;
        double longitude;
        final Map<Long, Integer> states = new HashMap<>();
        long updatedAt;
    }

    static final class Image {
        String contentType;
        byte[] bytes;
    }

    private static final int QUEUE_MIN_DURATION = 900;
    private static final int QUEUE_MAX_DURATION = 28800;
    private static final int MAX_MONITOR_REGIONS = 20;

    private final SeedData seeds;
    private final String root;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Interaction> interactions = new ArrayList<>();
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final List<QueueEntry> queue = new ArrayList<>();
    private final List<Prompt> prompts = new ArrayList<>();
    private final Map<Long, Track> tracks = new HashMap<>();
    private final Map<String, Image> images = new HashMap<>();
    private final Map<String, Long> outletChangedAt = new HashMap<>();
    private long nextId;
    private long resetAt;

    BackendStore(SeedData seeds, String root) {
        this.seeds = seeds;
        this.root = root;
        reset();
    }

    /** Back to the seeded state: the seed accounts and nothing else. */
    void reset() {
        users.clear();
        interactions.clear();
        sessions.clear();
        queue.clear();
        prompts.clear();
        tracks.clear();
        images.clear();
        outletChangedAt.clear();
        nextId = 1;
        resetAt = now();
        for (Map.Entry<String, byte[]> seedImage : seeds.images.entrySet()) {
            Image image = new Image();
            image.contentType = "image/png";
            image.bytes = seedImage.getValue();
            images.put(seedImage.getKey(), image);
        }
        for (JsonElement element : seeds.users) {
            JsonObject seed = element.getAsJsonObject();
            User user = new User();
            user.id = seed.get("id").getAsLong();
            applyUserFields(user, seed);
            if (seed.has("facebook_token")) {
                user.facebookToken = seed.get("facebook_token").getAsString();
            }
            for (JsonElement detail : seed.getAsJsonArray("details")) {
                applyDetail(user, detail.getAsJsonObject());
            }
            users.put(user.id, user);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Ends the check-ins and queue spots whose end time has passed. */
    void expire() {
        long now = now();
        for (Session session : new ArrayList<>(sessions.values())) {
            if (session.end != 0 && session.end <= now) {
                endSession(users.get(session.userId), now);
            }
        }
        queue.removeIf(entry -> entry.until != 0 && entry.until <= now);
    }

    // ---------------------------------------------------------------------------------- accounts

    JsonObject register(JsonObject body) {
        JsonObject userJson = object(body, "user");
        if (userJson == null || string(userJson, "emailaddress") == null) {
            throw new Failure(400, "user.emailaddress is required");
        }
        JsonObject service = object(body, "service");
        if (service == null && string(userJson, "password") == null) {
            throw new Failure(400, "user.password or a service is required");
        }
        User user = new User();
        user.id = users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        applyUserFields(user, userJson);
        if (service != null) {
            applyService(user, service);
        }
        users.put(user.id, user);
        return content(userJson(user));
    }

    JsonObject login(JsonObject body) {
        JsonObject service = object(body, "service");
        User found = null;
        if (service != null) {
            String token = string(service, "token");
            found = users.values().stream()
                    .filter(u -> token != null && token.equals(u.facebookToken)).findFirst().orElse(null);
        } else {
            User byEmail = userByEmail(string(body, "emailaddress"));
            String password = string(body, "password");
            if (byEmail != null && byEmail.password != null && byEmail.password.equals(password)) {
                found = byEmail;
            }
        }
        if (found == null) {
            throw new Failure(401, "Unknown account or wrong password");
        }
        return content(userJson(found));
    }

    JsonObject findUsers(String email) {
        User user = userByEmail(email);
        return user == null ? content() : content(userJson(user));
    }

    JsonObject getUser(long userId) {
        return content(userJson(user(userId)));
    }

    /** PUT /users/{id}.json: "user" fields and settings, a "detail" replacing its type, a "service". */
    JsonObject updateUser(long userId, JsonObject body) {
        User user = user(userId);
        JsonObject userFields = object(body, "user");
        JsonObject detail = object(body, "detail");
        JsonObject service = object(body, "service");
        if (userFields == null && detail == null && service == null) {
            throw new Failure(400, "Nothing to update: send user, detail or service");
        }
        if (userFields != null) {
            applyUserFields(user, userFields);
        }
        if (detail != null) {
            applyDetail(user, detail);
        }
        if (service != null) {
            applyService(user, service);
        }
        return content(userJson(user));
    }

    private void applyUserFields(User user, JsonObject json) {
        String email = string(json, "emailaddress");
        if (email != null) {
            User other = userByEmail(email);
            if (other != null && other.id != user.id) {
                throw new Failure(409, "The e-mail address " + email + " is already in use");
            }
            user.email = email;
        }
        if (string(json, "username") != null) {
            user.username = string(json, "username");
        }
        if (string(json, "password") != null) {
            user.password = string(json, "password");
        }
        if (json.has("avatar")) {
            user.avatar = string(json, "avatar");
        }
        if (string(json, "locale") != null) {
            user.locale = string(json, "locale");
        }
        JsonObject settings = object(json, "settings");
        if (settings != null) {
            if (settings.has("location_services_enabled")) {
                user.locationServicesEnabled = settings.get("location_services_enabled").getAsInt();
            }
            if (settings.has("smart_charging_enabled")) {
                user.smartChargingEnabled = settings.get("smart_charging_enabled").getAsInt();
            }
        }
    }

    private static void applyDetail(User user, JsonObject detail) {
        String type = string(detail, "type");
        if (!"cars".equals(type) && !"ev_providers".equals(type)) {
            throw new Failure(400, "detail.type must be cars or ev_providers");
        }
        JsonElement details = detail.get("details");
        if (details == null || !details.isJsonArray()) {
            throw new Failure(400, "detail.details must be a list");
        }
        user.details.put(type, details.getAsJsonArray());
    }

    private void applyService(User user, JsonObject service) {
        String name = string(service, "name");
        String token = string(service, "token");
        if (token == null) {
            throw new Failure(400, "service.token is required");
        }
        if ("facebook_business".equals(name)) {
            for (User other : users.values()) {
                if (other.id != user.id && token.equals(other.facebookToken)) {
                    throw new Failure(409, "This Facebook account is linked to another user");
                }
            }
            user.facebookToken = token;
        } else if ("one_signal_android".equals(name)) {
            user.pushIds.add(token);
        } else {
            throw new Failure(400, "Unknown service " + name);
        }
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("emailaddress", user.email);
        json.addProperty("avatar", user.avatar);
        json.addProperty("locale", user.locale);
        json.addProperty("chargingpoint_id", user.chargingRegionId);
        json.addProperty("charging_state", user.chargingState);
        JsonArray favoriteLocations = new JsonArray();
        JsonArray favoriteRegions = new JsonArray();
        for (Interaction favorite : favorites(user.id)) {
            JsonObject location = new JsonObject();
            boolean isRegion = "charging_region".equals(favorite.objectType);
            location.addProperty("charging_region_id", isRegion ? favorite.objectId : 0);
            location.addProperty("title", isRegion ? region(favorite.objectId).name : string(favorite.details, "title"));
            location.addProperty("latitude", favorite.latitude);
            location.addProperty("longitude", favorite.longitude);
            (isRegion ? favoriteRegions : favoriteLocations).add(location);
        }
        json.add("favorite_locations", favoriteLocations);
        json.add("favorite_charging_regions", favoriteRegions);
        JsonArray details = new JsonArray();
        for (Map.Entry<String, JsonArray> detail : user.details.entrySet()) {
            JsonObject detailJson = new JsonObject();
            detailJson.addProperty("type", detail.getKey());
            detailJson.add("details", detail.getValue().deepCopy());
            details.add(detailJson);
        }
        json.add("details", details);
        JsonArray queueSpots = new JsonArray();
        for (QueueEntry entry : queue) {
            if (entry.userId == user.id) {
                queueSpots.add(queueJson(entry));
            }
        }
        json.add("queue_spots", queueSpots);
        JsonArray groups = new JsonArray();
        for (long groupId : groupIds(user)) {
            groups.add(groupJson(seeds.groups.get(groupId)));
        }
        json.add("charging_groups", groups);
        JsonObject settings = new JsonObject();
        settings.addProperty("location_services_enabled", user.locationServicesEnabled);
        settings.addProperty("smart_charging_enabled", user.smartChargingEnabled);
        json.add("settings", settings);
        return json;
    }

    /** The {id, username, avatar, ev_type} that sessions and queue entries carry. */
    private JsonObject publicUserJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("username", user.username);
        json.addProperty("avatar", user.avatar);
        json.addProperty("ev_type", evType(user));
        return json;
    }

    /** "Tesla Model 3" from the make and model keys of the user's car. */
    private String evType(User user) {
        JsonArray cars = user.details.get("cars");
        if (cars == null || cars.size() == 0 || !cars.get(0).isJsonObject()) {
            return null;
        }
        JsonObject car = cars.get(0).getAsJsonObject();
        JsonObject make = object(seeds.carList, string(car, "make"));
        if (make == null) {
            return null;
        }
        JsonObject model = object(make.getAsJsonObject("models"), string(car, "model"));
        return model == null ? string(make, "name") : string(make, "name") + " " + string(model, "name");
    }

    // ---------------------------------------------------------------------------------- regions

    JsonObject globalRegions() {
        JsonArray list = new JsonArray();
        for (SeedData.Region region : seeds.regions.values()) {
            if (region.groupId == 1) {
                list.add(regionJson(region));
            }
        }
        return regionList(list);
    }

    JsonObject corporateRegions(long userId) {
        List<Long> groupIds = groupIds(user(userId));
        JsonArray list = new JsonArray();
        for (SeedData.Region region : seeds.regions.values()) {
            if (groupIds.contains(region.groupId)) {
                list.add(regionJson(region));
            }
        }
        return regionList(list);
    }

    JsonObject regionsById(String ids) {
        JsonArray list = new JsonArray();
        for (long id : idList(ids)) {
            SeedData.Region region = seeds.regions.get(id);
            if (region != null) {
                list.add(regionJson(region));
            }
        }
        return regionList(list);
    }

    /** The regions nearest to a position that the user sees, at most 20, with distance in km. */
    JsonObject nearestRegions(long userId, double latitude, double longitude) {
        User user = user(userId);
        List<SeedData.Region> visible = visibleRegions(user);
        visible.sort(Comparator.comparingDouble(r -> distanceKm(latitude, longitude, r.latitude, r.longitude)));
        JsonArray list = new JsonArray();
        for (SeedData.Region region : visible.subList(0, Math.min(MAX_MONITOR_REGIONS, visible.size()))) {
            JsonObject json = new JsonObject();
            json.addProperty("region_id", region.id);
            json.addProperty("latitude", region.latitude);
            json.addProperty("longitude", region.longitude);
            json.addProperty("distance", Math.round(distanceKm(latitude, longitude, region.latitude, region.longitude) * 1000) / 1000.0);
            json.addProperty("name", region.name);
            list.add(json);
        }
        return data(list);
    }

    private JsonObject regionList(JsonArray list) {
        JsonObject json = data(list);
        json.addProperty("timestamp", now());
        return json;
    }

    private JsonObject regionJson(SeedData.Region region) {
        JsonObject json = region.json.deepCopy();
        json.add("group", groupJson(seeds.groups.get(region.groupId)));
        return json;
    }

    private JsonObject groupJson(SeedData.Group group) {
        JsonObject json = group.json.deepCopy();
        for (String key : new String[]{"logo", "header", "icon"}) {
            if (json.has(key)) {
                json.addProperty(key, root + json.get(key).getAsString());
            }
        }
        return json;
    }

    private List<Long> groupIds(User user) {
        List<Long> ids = new ArrayList<>();
        for (SeedData.Group group : seeds.groups.values()) {
            if (group.id != 1 && group.emailDomain != null && user.email != null
                    && user.email.toLowerCase().endsWith("@" + group.emailDomain.toLowerCase())) {
                ids.add(group.id);
            }
        }
        return ids;
    }

    private List<SeedData.Region> visibleRegions(User user) {
        List<Long> groupIds = groupIds(user);
        List<SeedData.Region> list = new ArrayList<>();
        for (SeedData.Region region : seeds.regions.values()) {
            if (region.groupId == 1 || groupIds.contains(region.groupId)) {
                list.add(region);
            }
        }
        return list;
    }

    private SeedData.Region visibleRegion(User user, long regionId) {
        SeedData.Region region = region(regionId);
        if (!visibleRegions(user).contains(region)) {
            throw new Failure(403, "Region " + regionId + " belongs to a group the user is not in");
        }
        return region;
    }

    private SeedData.Region region(long regionId) {
        SeedData.Region region = seeds.regions.get(regionId);
        if (region == null) {
            throw new Failure(404, "No region " + regionId);
        }
        return region;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ----------------------------------------------------------------------------- availability

    JsonObject availability(String ids) {
        JsonArray list = new JsonArray();
        for (long id : idList(ids)) {
            SeedData.Region region = seeds.regions.get(id);
            if (region != null) {
                list.add(availabilityJson(region));
            }
        }
        JsonObject json = data(list);
        json.addProperty("timestamp", now());
        return json;
    }

    private JsonObject availabilityJson(SeedData.Region region) {
        int available = 0;
        int occupied = 0;
        int failure = 0;
        int unknown = 0;
        JsonArray outlets = new JsonArray();
        for (SeedData.Outlet outlet : region.outlets) {
            Session session = sessionOn(region.id, outlet.id);
            String status = session != null ? "occupied" : outlet.status;
            switch (status) {
                case "available": available++; break;
                case "occupied": occupied++; break;
                case "failure": failure++; break;
                default: unknown++; break;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", outlet.id);
            json.addProperty("label", outlet.label);
            json.addProperty("status", status);
            json.addProperty("refreshed_at", outletChangedAt.getOrDefault(region.id + "/" + outlet.id, resetAt));
            if (session != null) {
                JsonObject sessionJson = new JsonObject();
                sessionJson.addProperty("id", session.id);
                sessionJson.addProperty("battery_status", batteryStatus(session));
                sessionJson.add("user", publicUserJson(users.get(session.userId)));
                json.add("user_session", sessionJson);
            }
            outlets.add(json);
        }
        JsonArray queueJson = new JsonArray();
        for (QueueEntry entry : queue) {
            if (entry.regionId == region.id) {
                queueJson.add(queueJson(entry));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("charging_region_id", region.id);
        json.addProperty("total", region.outlets.size());
        json.addProperty("available", available);
        json.addProperty("occupied", occupied);
        json.addProperty("failure", failure);
        json.addProperty("unknown", unknown);
        json.add("outlets", outlets);
        json.add("queue", queueJson);
        return json;
    }

    /** Charging progress in percent between the check-in and its end time; 0 when open-ended. */
    private static int batteryStatus(Session session) {
        if (session.end <= session.start) {
            return 0;
        }
        long percent = 100 * (now() - session.start) / (session.end - session.start);
        return (int) Math.max(0, Math.min(100, percent));
    }

    private Session sessionOn(long regionId, String outletId) {
        for (Session session : sessions.values()) {
            if (session.regionId == regionId && outletId.equals(session.outletId)) {
                return session;
            }
        }
        return null;
    }

    private boolean hasFreeOutlet(SeedData.Region region) {
        return region.outlets.stream().anyMatch(o -> "available".equals(o.status) && sessionOn(region.id, o.id) == null);
    }

    // ---------------------------------------------------------------------------------- queues

    JsonObject regionQueue(long regionId) {
        region(regionId);
        JsonArray list = new JsonArray();
        for (QueueEntry entry : queue) {
            if (entry.regionId == regionId) {
                list.add(queueJson(entry));
            }
        }
        return data(list);
    }

    /**
     * Joins the queue of a region: with a duration (900..28800 s) the spot ends after it. A user
     * waits in one corporate queue at a time, so joining one leaves the others. Joining again keeps
     * the place.
     */
    JsonObject joinQueue(long userId, long regionId, String duration) {
        User user = user(userId);
        SeedData.Region region = visibleRegion(user, regionId);
        long now = now();
        long until = 0;
        if (duration != null) {
            long seconds = parseLong(duration, "duration");
            if (seconds < QUEUE_MIN_DURATION || seconds > QUEUE_MAX_DURATION) {
                throw new Failure(400, "duration must lie between " + QUEUE_MIN_DURATION + " and " + QUEUE_MAX_DURATION + " seconds");
            }
            until = now + seconds;
        }
        boolean corporate = region.groupId != 1;
        if (corporate) {
            queue.removeIf(e -> e.userId == userId && e.regionId != regionId && "queue".equals(e.type));
        }
        QueueEntry entry = queue.stream().filter(e -> e.userId == userId && e.regionId == regionId).findFirst().orElse(null);
        if (entry == null) {
            entry = new QueueEntry();
            entry.id = nextId++;
            entry.userId = userId;
            entry.regionId = regionId;
            entry.createdAt = now;
            entry.type = corporate ? "queue" : "availability";
            entry.status = "waiting";
            queue.add(entry);
        }
        entry.until = until;
        return content(queueJson(entry));
    }

    JsonObject leaveQueue(long userId, long regionId) {
        user(userId);
        if (!queue.removeIf(e -> e.userId == userId && e.regionId == regionId)) {
            throw new Failure(404, "User " + userId + " is not in the queue of region " + regionId);
        }
        return content();
    }

    private JsonObject queueJson(QueueEntry entry) {
        JsonObject json = new JsonObject();
        json.addProperty("id", entry.id);
        json.addProperty("user_id", entry.userId);
        json.addProperty("charging_region_id", entry.regionId);
        json.addProperty("created_at_timestamp", entry.createdAt);
        json.addProperty("until_timestamp", entry.until);
        json.add("user", publicUserJson(users.get(entry.userId)));
        json.addProperty("label", entry.label);
        json.addProperty("type", entry.type);
        json.addProperty("status", entry.status);
        return json;
    }

    // ----------------------------------------------------------------------------- interactions

    /** POST /interactions.json: favourite locations are kept; check-in and check-out change the sessions. */
    JsonObject addInteraction(JsonObject body) {
        JsonObject json = object(body, "interaction");
        if (json == null || string(json, "interaction") == null || string(json, "object_type") == null || !json.has("user_id")) {
            throw new Failure(400, "interaction.user_id, object_type and interaction are required");
        }
        User user = user(json.get("user_id").getAsLong());
        Interaction interaction = new Interaction();
        interaction.id = nextId++;
        interaction.userId = user.id;
        interaction.objectType = string(json, "object_type");
        interaction.objectId = json.has("object_id") ? json.get("object_id").getAsLong() : 0;
        interaction.interaction = string(json, "interaction");
        interaction.latitude = json.has("lat") ? json.get("lat").getAsDouble() : 0;
        interaction.longitude = json.has("lng") ? json.get("lng").getAsDouble() : 0;
        interaction.details = parseDetails(json.get("interaction_details"));
        interaction.createdAt = now();
        if ("charging_point".equals(interaction.objectType) && "checkin".equals(interaction.interaction)) {
            checkin(user, interaction);
        } else if ("charging_point".equals(interaction.objectType) && "checkout".equals(interaction.interaction)) {
            if (!sessions.containsKey(user.id) || sessions.get(user.id).regionId != interaction.objectId) {
                throw new Failure(409, "User " + user.id + " is not checked in at region " + interaction.objectId);
            }
            endSession(user, now());
        }
        interactions.add(interaction);
        return content(interactionJson(interaction));
    }

    /** The string-encoded details object that the app posts, or an object. */
    private static JsonObject parseDetails(JsonElement details) {
        if (details == null || details.isJsonNull()) {
            return new JsonObject();
        }
        if (details.isJsonPrimitive()) {
            details = new JsonParser().parse(details.getAsString());
        }
        if (!details.isJsonObject()) {
            throw new Failure(400, "interaction_details must be a JSON object");
        }
        return details.getAsJsonObject();
    }

    private void checkin(User user, Interaction interaction) {
        SeedData.Region region = visibleRegion(user, interaction.objectId);
        long now = now();
        if (sessions.containsKey(user.id)) {
            endSession(user, now);
        }
        Session session = new Session();
        session.id = String.valueOf(interaction.id);
        session.userId = user.id;
        session.regionId = region.id;
        session.start = interaction.details.has("start") ? interaction.details.get("start").getAsLong() : now;
        session.end = interaction.details.has("end") ? interaction.details.get("end").getAsLong() : 0;
        // The first free outlet, else the first one without a session that isn't broken.
        for (SeedData.Outlet outlet : region.outlets) {
            if (sessionOn(region.id, outlet.id) == null && "available".equals(outlet.status)) {
                session.outletId = outlet.id;
                break;
            }
        }
        for (SeedData.Outlet outlet : region.outlets) {
            if (session.outletId == null && sessionOn(region.id, outlet.id) == null && !"failure".equals(outlet.status)) {
                session.outletId = outlet.id;
            }
        }
        sessions.put(user.id, session);
        if (session.outletId != null) {
            outletChangedAt.put(region.id + "/" + session.outletId, now);
        }
        queue.removeIf(e -> e.userId == user.id && e.regionId == region.id);
        user.chargingState = "charging";
        user.chargingRegionId = region.id;
    }

    /** Frees the user's outlet; in a corporate region it goes to the first colleague waiting. */
    private void endSession(User user, long now) {
        Session session = sessions.remove(user.id);
        user.chargingState = "checked_out";
        if (session.outletId == null) {
            return;
        }
        outletChangedAt.put(session.regionId + "/" + session.outletId, now);
        SeedData.Region region = seeds.regions.get(session.regionId);
        if (region.groupId != 1) {
            for (QueueEntry entry : queue) {
                if (entry.regionId == region.id && "queue".equals(entry.type) && "waiting".equals(entry.status)) {
                    entry.status = "appointed";
                    entry.label = region.outlets.stream().filter(o -> o.id.equals(session.outletId)).findFirst().get().label;
                    break;
                }
            }
        }
    }

    JsonObject listInteractions(long userId, String objectType, String interaction) {
        user(userId);
        JsonArray list = new JsonArray();
        for (Interaction item : interactions) {
            if (item.userId == userId && (objectType == null || objectType.equals(item.objectType))
                    && (interaction == null || interaction.equals(item.interaction))) {
                list.add(interactionJson(item));
            }
        }
        return content(list);
    }

    JsonObject deleteInteraction(long interactionId, long userId) {
        if (!interactions.removeIf(i -> i.id == interactionId && i.userId == userId)) {
            throw new Failure(404, "User " + userId + " has no interaction " + interactionId);
        }
        return content();
    }

    private JsonObject interactionJson(Interaction interaction) {
        JsonObject json = new JsonObject();
        json.addProperty("id", interaction.id);
        json.addProperty("user_id", interaction.userId);
        json.addProperty("object_type", interaction.objectType);
        json.addProperty("object_id", interaction.objectId);
        json.addProperty("interaction", interaction.interaction);
        json.addProperty("lat", interaction.latitude);
        json.addProperty("lng", interaction.longitude);
        json.add("interaction_details", interaction.details.deepCopy());
        json.addProperty("created_at_timestamp", interaction.createdAt);
        if ("favorite".equals(interaction.interaction)) {
            for (Map.Entry<String, JsonElement> field : favoriteJson(interaction).entrySet()) {
                if (!json.has(field.getKey())) {
                    json.add(field.getKey(), field.getValue());
                }
            }
        } else if (interaction.objectType.startsWith("charging_")) {
            json.addProperty("charging_region_id", interaction.objectId);
        }
        return json;
    }

    // ------------------------------------------------------------------------------ favourites

    private List<Interaction> favorites(long userId) {
        List<Interaction> list = new ArrayList<>();
        for (Interaction interaction : interactions) {
            if (interaction.userId == userId && "favorite".equals(interaction.interaction)
                    && ("charging_region".equals(interaction.objectType) || "charging_point_location".equals(interaction.objectType))) {
                list.add(interaction);
            }
        }
        return list;
    }

    private Interaction favoriteRegion(long userId, long regionId) {
        for (Interaction favorite : favorites(userId)) {
            if ("charging_region".equals(favorite.objectType) && favorite.objectId == regionId) {
                return favorite;
            }
        }
        return null;
    }

    JsonObject addFavoriteRegion(long userId, long regionId) {
        User user = user(userId);
        SeedData.Region region = visibleRegion(user, regionId);
        Interaction favorite = favoriteRegion(userId, regionId);
        if (favorite == null) {
            favorite = new Interaction();
            favorite.id = nextId++;
            favorite.userId = userId;
            favorite.objectType = "charging_region";
            favorite.objectId = regionId;
            favorite.interaction = "favorite";
            favorite.latitude = region.latitude;
            favorite.longitude = region.longitude;
            favorite.details = new JsonObject();
            favorite.createdAt = now();
            interactions.add(favorite);
        }
        return content(favoriteJson(favorite));
    }

    JsonObject isFavoriteRegion(long userId, long regionId) {
        user(userId);
        region(regionId);
        Interaction favorite = favoriteRegion(userId, regionId);
        return favorite == null ? content() : content(favoriteJson(favorite));
    }

    JsonObject removeFavoriteRegion(long userId, long regionId) {
        user(userId);
        Interaction favorite = favoriteRegion(userId, regionId);
        if (favorite == null) {
            throw new Failure(404, "Region " + regionId + " is not a favourite of user " + userId);
        }
        interactions.remove(favorite);
        return content();
    }

    /** Favourite regions and favourite locations (with the regions within their radius) in one list. */
    JsonObject combinedFavorites(long userId) {
        user(userId);
        JsonArray list = new JsonArray();
        for (Interaction favorite : favorites(userId)) {
            list.add(favoriteJson(favorite));
        }
        return data(list);
    }

    private JsonObject favoriteJson(Interaction favorite) {
        boolean isRegion = "charging_region".equals(favorite.objectType);
        List<Long> regionIds = new ArrayList<>();
        float radius = favorite.details.has("radius") ? favorite.details.get("radius").getAsFloat() : 0;
        if (isRegion) {
            regionIds.add(favorite.objectId);
        } else {
            for (SeedData.Region region : visibleRegions(users.get(favorite.userId))) {
                if (distanceKm(favorite.latitude, favorite.longitude, region.latitude, region.longitude) * 1000 <= radius) {
                    regionIds.add(region.id);
                }
            }
        }
        int available = 0;
        int total = 0;
        JsonArray regionIdList = new JsonArray();
        for (long regionId : regionIds) {
            JsonObject availability = availabilityJson(seeds.regions.get(regionId));
            available += availability.get("available").getAsInt();
            total += availability.get("total").getAsInt();
            regionIdList.add(regionId);
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", favorite.id);
        json.addProperty("charging_region_id", isRegion ? favorite.objectId : 0);
        json.addProperty("title", isRegion ? seeds.regions.get(favorite.objectId).name : string(favorite.details, "title"));
        json.addProperty("latitude", favorite.latitude);
        json.addProperty("longitude", favorite.longitude);
        json.addProperty("radius", radius);
        json.addProperty("availableChargingPoints", available);
        json.addProperty("totalChargingPoints", total);
        json.add("regionIdList", regionIdList);
        return json;
    }

    // ------------------------------------------------------------------- tracking and smart charging

    /** POST /track/update: keeps the states and makes a smart-charging prompt pending on arrival. */
    JsonObject trackUpdate(long userId, double latitude, double longitude, String states) {
        User user = user(userId);
        JsonElement parsed = new JsonParser().parse(states == null ? "{}" : states);
        if (!parsed.isJsonObject()) {
            throw new Failure(400, "states must be a JSON object");
        }
        Track previous = tracks.get(userId);
        Track track = new Track();
        track.latitude = latitude;
        track.longitude = longitude;
        track.updatedAt = now();
        for (Map.Entry<String, JsonElement> state : parsed.getAsJsonObject().entrySet()) {
            // Keys that are no region id, such as the app's bounds fence, are not kept.
            if (state.getKey().matches("\\d+")) {
                track.states.put(Long.parseLong(state.getKey()), state.getValue().getAsInt());
            }
        }
        tracks.put(userId, track);
        for (Map.Entry<Long, Integer> state : track.states.entrySet()) {
            boolean entered = state.getValue() == 1 && (previous == null || previous.states.getOrDefault(state.getKey(), 0) != 1);
            SeedData.Region region = seeds.regions.get(state.getKey());
            if (entered && region != null && user.smartChargingEnabled == 1 && pendingPrompt(userId) == null
                    && visibleRegions(user).contains(region)
                    && (hasFreeOutlet(region) || (sessions.containsKey(userId) && sessions.get(userId).regionId == region.id))) {
                Prompt prompt = new Prompt();
                prompt.id = nextId++;
                prompt.userId = userId;
                prompt.regionId = region.id;
                prompt.createdAt = now();
                prompts.add(prompt);
            }
        }
        return content();
    }

    JsonObject latestSmartUserInfo(long userId) {
        user(userId);
        Prompt prompt = pendingPrompt(userId);
        if (prompt == null) {
            throw new Failure(404, "Nothing pending for user " + userId);
        }
        return data(promptJson(prompt));
    }

    /** PUT: the answers {"form": {name: value}}; a time is "yyyy-MM-dd HH:mm:ss". */
    JsonObject answerSmartUserInfo(long promptId, JsonObject body) {
        Prompt prompt = pendingPromptById(promptId);
        JsonObject answers = object(body, "form");
        if (answers == null) {
            throw new Failure(400, "form is required");
        }
        for (JsonElement field : seeds.smartForm.getAsJsonArray("fields")) {
            String name = string(field.getAsJsonObject(), "name");
            if ("timeselect".equals(string(field.getAsJsonObject(), "type")) && answers.has(name)) {
                try {
                    long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(answers.get(name).getAsString()).getTime() / 1000;
                    answers.addProperty(name + "_timestamp", time);
                } catch (ParseException | UnsupportedOperationException e) {
                    throw new Failure(400, name + " must be a time as yyyy-MM-dd HH:mm:ss");
                }
            }
        }
        prompt.answers = answers;
        prompt.status = "answered";
        return data(promptJson(prompt));
    }

    JsonObject declineSmartUserInfo(long promptId) {
        pendingPromptById(promptId).status = "declined";
        return content();
    }

    private Prompt pendingPrompt(long userId) {
        Prompt latest = null;
        for (Prompt prompt : prompts) {
            if (prompt.userId == userId && "pending".equals(prompt.status)) {
                latest = prompt;
            }
        }
        return latest;
    }

    private Prompt pendingPromptById(long promptId) {
        for (Prompt prompt : prompts) {
            if (prompt.id == promptId && "pending".equals(prompt.status)) {
                return prompt;
            }
        }
        throw new Failure(404, "No pending smart-charging prompt " + promptId);
    }

    private JsonObject promptJson(Prompt prompt) {
        JsonObject json = new JsonObject();
        json.addProperty("id", prompt.id);
        json.addProperty("user_id", prompt.userId);
        json.addProperty("charging_region_id", prompt.regionId);
        json.addProperty("created_at_timestamp", prompt.createdAt);
        json.addProperty("status", prompt.status);
        json.add("form", seeds.smartForm.deepCopy());
        json.add("answers", prompt.answers == null ? JsonNull.INSTANCE : prompt.answers.deepCopy());
        return json;
    }

    // ---------------------------------------------------------------------------------- unread

    JsonObject unread(long userId) {
        User user = user(userId);
        int actions = 0;
        for (Prompt prompt : prompts) {
            if (prompt.userId == userId && "pending".equals(prompt.status)) {
                actions++;
            }
        }
        Session session = sessions.get(userId);
        for (QueueEntry entry : queue) {
            boolean appointed = entry.userId == userId && "appointed".equals(entry.status);
            boolean colleagueWaiting = session != null && entry.regionId == session.regionId && entry.userId != userId
                    && "queue".equals(entry.type) && "waiting".equals(entry.status);
            if (appointed || colleagueWaiting) {
                actions++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("unread_actions", actions);
        json.addProperty("unread_chats", user.unreadChats);
        return data(json);
    }

    void setUnreadChats(long userId, int count) {
        user(userId).unreadChats = count;
    }

    // --------------------------------------------------------------------------------- car data

    JsonObject carList() {
        JsonObject json = new JsonObject();
        json.add("list", seeds.carList.deepCopy());
        json.add("evproviders", seeds.evProviders.deepCopy());
        return data(json);
    }

    JsonObject carByPlate(String plate) {
        JsonObject car = seeds.plates.get(SeedData.normalisePlate(plate));
        if (car == null) {
            throw new Failure(404, "Unknown licence plate " + plate);
        }
        return data(car.deepCopy());
    }

    // ---------------------------------------------------------------------------------- images

    /** Keeps an uploaded image and answers its address under the API root. */
    JsonObject storeImage(long userId, String contentType, byte[] bytes) {
        user(userId);
        Image image = new Image();
        image.contentType = contentType;
        image.bytes = bytes;
        String name = "user_" + userId + "_" + (nextId++) + (contentType.contains("png") ? ".png" : ".jpg");
        images.put(name, image);
        JsonObject json = new JsonObject();
        json.addProperty("src", root + "/image/" + name);
        return json;
    }

    Image image(String name) {
        Image image = images.get(name);
        if (image == null) {
            throw new Failure(404, "No image " + name);
        }
        return image;
    }

    /** The stored image that the user's avatar points at. */
    Image avatar(long userId) {
        User user = user(userId);
        String prefix = root + "/image/";
        if (user.avatar == null || !user.avatar.startsWith(prefix)) {
            throw new Failure(404, "User " + userId + " has no avatar stored here");
        }
        return image(user.avatar.substring(prefix.length()));
    }

    // ---------------------------------------------------------------------------------- helpers

    User user(long userId) {
        User user = users.get(userId);
        if (user == null) {
            throw new Failure(404, "No user " + userId);
        }
        return user;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private static List<Long> idList(String ids) {
        List<Long> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            list.add(parseLong(id.trim(), "id"));
        }
        return list;
    }

    static long parseLong(String value, String name) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " must be a whole number, not " + value);
        }
    }

    private static JsonObject content(JsonElement... items) {
        JsonArray list = new JsonArray();
        for (JsonElement item : items) {
            list.add(item);
        }
        return content(list);
    }

    private static JsonObject content(JsonArray list) {
        JsonObject json = new JsonObject();
        json.add("content", list);
        return json;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject json = new JsonObject();
        json.add("data", data);
        return json;
    }

    private static JsonObject object(JsonObject json, String key) {
        JsonElement element = json == null || key == null ? null : json.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element instanceof JsonPrimitive ? element.getAsString() : null;
    }
}
