/* Stand-in for the driver backend (a server that can't be had): answers the app's task_* form posts on 127.0.0.1 from in-memory state loaded from a seed file. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * State: drivers{Driver_ID: driver}, bookings{booking_ref: taxi booking}, orders{booking_ref: delivery order},
 * announcements[], claims[], topups{order_id: order}, settings{min_prepaid, min_point}.
 * Operator posts: POST /admin/driver|booking|order|announcement with a JSON body; GET /admin/state.
 */
public class BackendServer {
    /**
     * Format of pickup_datetime, completed_at and claim dates; a stored pickup_datetime in any
     * other shape makes LocalDateTime.parse throw, and handle then answers 500.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Driver fields copied into the task_profile reply by pick; any the driver lacks come back as
     * "".
     */
    private static final String[] PROFILE = {"Driver_ID", "Name", "Email", "Phone", "Type", "Type_Car", "Prepaid",
            "Point", "Taxi_No", "IC", "Rating", "Referral", "Cancel"};
    /**
     * Fields of a booking as shown to a driver before it is taken, used by both the pending list
     * and the booking details reply.
     */
    private static final String[] PENDING = {"booking_ref", "from_point", "dest_point", "pickup_datetime", "tips",
            "service_type", "time_tag", "taxi_type_id", "distance", "booking_tag", "est_fare", "est_fare_max", "notes",
            "promo_code"};
    /**
     * Fields of each item in the task_job_taxi list; jobTaxi adds "timetag" beside them.
     */
    private static final String[] BOOKING = {"booking_ref", "from_point", "dest_point", "contact", "pickup_datetime",
            "notes", "tips", "service_type", "status", "taxi_type_id", "booking_tag", "promo_code", "picklat", "picklong"};
    /**
     * Fields of each delivery order in the task_job_completed list; jobDelivery adds the computed
     * total_price.
     */
    private static final String[] ORDER = {"booking_ref", "delivery_datetime", "delivery_address", "delivery_latitude",
            "delivery_longitude", "phone", "customer_name", "status", "promo_code", "order_tag"};
    /**
     * Keys read from a driver's "downline" object; downline reports "0" for each one that is
     * missing or empty.
     */
    private static final String[] DOWNLINE = {"total_downline1", "total_downline2", "total_downline3", "my_commission",
            "first_level_commission", "second_level_commission", "third_level_commission"};

    private final HttpServer http;
    private final JsonObject state;
    /**
     * Read back from the bound address, so starting on port 0 still reports the port the system
     * chose.
     */
    private final int port;

    private BackendServer(HttpServer http, JsonObject state) {
        this.http = http;
        this.state = state;
        this.port = http.getAddress().getPort();
    }

    /**
     * Seeds the state from a JSON file and serves it until stop; an unreadable file surfaces as
     * UncheckedIOException, and a file whose top level is not a JSON object makes Gson throw.
     */
    public static BackendServer start(int port, Path seedFile) {
        try {
            JsonObject state = JsonParser.parseString(Files.readString(seedFile, UTF_8)).getAsJsonObject();
            // Missing collections are created here so every later getAsJsonObject/getAsJsonArray
            // on them returns a container rather than null.
            for (String k : new String[]{"drivers", "bookings", "orders", "topups", "settings"})
                if (!state.has(k)) state.add(k, new JsonObject());
            for (String k : new String[]{"announcements", "claims"})
                if (!state.has(k)) state.add(k, new JsonArray());
            // Bound to the loopback address only; a backlog of 0 leaves the queue length to the
            // system default.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, state);
            // One context for "/" sends every path, photos, tasks and operator posts alike,
            // through handle.
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        // A delay of 0 stops without waiting for exchanges still running.
        http.stop(0);
    }

    /** The live state; hold its lock while reading or changing it from another thread. */
    public JsonObject state() {
        return state;
    }

    public int port() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        // Both arguments are optional: port 18089 and a seed path taken relative to the working
        // directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        BackendServer server = start(port, seed);
        System.out.println("Driver backend stand-in on http://127.0.0.1:" + server.port() + "/ (seed " + seed + ")");
        // Blocks the main thread for good, so the process serves until it is killed.
        Thread.currentThread().join();
    }

    /**
     * Reads the whole body before taking the lock, builds the reply while holding the state lock,
     * and writes it after releasing the lock, so each reply must not share objects with the state.
     * Example photo path "/photos/D001.jpg": substring(8, length - 4) gives driver key "D001".
     */
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JsonObject reply;
            synchronized (state) {
                if (path.startsWith("/photos/") && path.endsWith(".jpg")) {
                    JsonObject d = state.getAsJsonObject("drivers").getAsJsonObject(path.substring(8, path.length() - 4));
                    String photo = d == null || !d.has("photos") ? "" : str(d.getAsJsonObject("photos"), "driver_photo");
                    // A missing driver, missing photos or empty driver_photo gives 404 with no
                    // body; decoding "" yields an empty array, which send turns into a zero-length
                    // reply.
                    send(ex, photo.isEmpty() ? 404 : 200, "image/jpeg", Base64.getMimeDecoder().decode(photo));
                    return;
                }
                // "/admin/driver" becomes "driver" and only these paths read the body as JSON;
                // every other path drops its leading "/" (as "/task_login" becomes "task_login")
                // and reads the body as a form.
                reply = path.startsWith("/admin/") ? admin(path.substring(7), body) : task(path.substring(1), form(body));
            }
            // Either router returns null for a name it does not know, which becomes 404.
            if (reply == null) send(ex, 404, reply("error", "unknown request " + path));
            else send(ex, 200, reply);
        } catch (Exception e) {
            try {
                send(ex, 500, reply("error", e.toString()));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            // Runs on every path, including the early return after a photo, so each exchange is
            // released exactly once.
            ex.close();
        }
    }

    /**
     * Tasks in the first switch need no driver; every other task resolves the driver from the
     * "imei" parameter, then only the names in the pattern are served and they all require that
     * driver.
     */
    private JsonObject task(String task, Map<String, String> p) {
        switch (task) {
            case "task_login": return login(p);
            case "task_register": return register(p);
            case "task_list_menu": return listMenu(p.get("booking_ref"));
            case "task_redeem": return redeem(p);
            case "task_topupRequest": return topupRequest(p);
            case "task_topupAfterRequest": return topupAfter(p);
            case "task_announcement":
                JsonObject r = reply("success", "");
                // Copied because the reply is serialized after the lock is released while operator
                // posts may still append announcements.
                r.add("announcements", state.getAsJsonArray("announcements").deepCopy());
                return r;
        }
        JsonObject d = driverByImei(p.get("imei"));
        if (task.equals("task_check_imei")) return checkImei(d);
        // A task name outside this list returns null, so handle answers 404 instead of "imei not
        // found".
        if (!task.matches("task_(register[123]|profile|pending_job|bookingDetails|pickcustomer|job_taxi|job_completed"
                + "|doCompleted|cancelconfirmed|do_OTW|do_Completed|downline)")) return null;
        if (d == null) return reply("imei not found", "imei not found");
        switch (task) {
            case "task_register1": return storePhoto(d, "driver_photo", p.get("driver_photo"));
            case "task_register3": return storePhoto(d, "license_ic_photo", p.get("license_ic_photo"));
            case "task_register2": return storePhoto(d, "spad_photo", p.get("driver_photo"));
            case "task_profile": return profile(d);
            case "task_pending_job": return pendingJobs();
            case "task_bookingDetails": return bookingDetails(p.get("booking_ref"));
            case "task_pickcustomer": return pickCustomer(d, p.get("booking_ref"));
            case "task_job_taxi": return jobTaxi(d, p.getOrDefault("status", ""));
            case "task_job_completed": return jobDelivery(d, p.getOrDefault("status", ""));
            case "task_doCompleted": return doCompleted(d, p.get("booking_ref"));
            case "task_cancelconfirmed": return cancelConfirmed(d, p.get("booking_ref"), p.get("reason"));
            case "task_do_OTW": return moveOrder(d, p.get("booking_ref"), "confirmed", "otw", "Order is not confirmed");
            case "task_do_Completed": return moveOrder(d, p.get("booking_ref"), "otw", "completed", "Order is not on the way");
            // Only task_downline reaches the default, because every other name the pattern admits
            // has its own case.
            default: return downline(d);
        }
    }

    // ---- account ----

    private JsonObject checkImei(JsonObject d) {
        // Checked in order: unknown device, active, suspended, then anything else counts as
        // awaiting verification; status comparisons ignore case.
        JsonObject r;
        if (d == null) {
            r = reply("imei not found", "Device not registered");
        } else if (str(d, "status").equalsIgnoreCase("active")) {
            r = reply("success", "");
        } else if (str(d, "status").equalsIgnoreCase("suspended")) {
            r = reply("suspended", "Account suspended");
        } else {
            List<String> missing = missingPhotos(d);
            r = reply("verify", missing.isEmpty() ? "Account not active yet, waiting for activation"
                    : "Registration not complete, photos missing: " + String.join(", ", missing));
        }
        // Adds the raw stored status to every outcome, "" when no driver matched.
        r.addProperty("status", d == null ? "" : str(d, "status"));
        return r;
    }

    /**
     * The SPAD photo is required only when vehicle_type is Taxi; a Motorcycle driver with only
     * driver_photo stored is missing just ["license_ic_photo"].
     */
    private List<String> missingPhotos(JsonObject d) {
        List<String> missing = new ArrayList<>();
        JsonObject photos = d.has("photos") ? d.getAsJsonObject("photos") : new JsonObject();
        for (String k : new String[]{"driver_photo", "license_ic_photo", "spad_photo"})
            if (str(photos, k).isEmpty() && (!k.equals("spad_photo") || str(d, "vehicle_type").equalsIgnoreCase("Taxi")))
                missing.add(k);
        return missing;
    }

    /**
     * The plate matches without regard to case and the IC exactly, both trimmed; an empty imei
     * never logs in, so the loop falls through to the invalid-credentials reply.
     */
    private JsonObject login(Map<String, String> p) {
        String plate = p.getOrDefault("username", "").trim(), ic = p.getOrDefault("password", "").trim();
        String imei = p.getOrDefault("imei", "");
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("drivers").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            if (str(d, "Taxi_No").equalsIgnoreCase(plate) && str(d, "IC").equals(ic) && !imei.isEmpty()) {
                // the device now belongs to this driver only
                JsonObject other;
                while ((other = driverByImei(imei)) != null) other.addProperty("imei", "");
                d.addProperty("imei", imei);
                d.addProperty("gcm_ID", p.getOrDefault("gcm", ""));
                for (String k : new String[]{"os_version", "app_version", "model_phone", "latitude", "longitude"})
                    d.addProperty(k, p.getOrDefault(k, ""));
                return reply("success", "");
            }
        }
        return reply("Invalid plate number or IC", "Invalid plate number or IC");
    }

    /**
     * Refuses a missing imei, a device already tied to a driver, and a plate already used by any
     * driver (compared without case), in that order.
     */
    private JsonObject register(Map<String, String> p) {
        String imei = p.getOrDefault("imei", ""), plate = p.getOrDefault("taxi_no", "").trim();
        if (imei.isEmpty()) return reply("error", "imei missing");
        if (driverByImei(imei) != null) return reply("error", "This device is already registered");
        JsonObject drivers = state.getAsJsonObject("drivers");
        for (Map.Entry<String, JsonElement> e : drivers.entrySet())
            if (str(e.getValue().getAsJsonObject(), "Taxi_No").equalsIgnoreCase(plate))
                return reply("error", "Plate number already registered");
        // Starts from the count plus one and steps past taken keys: with D001 and D003 stored,
        // size 2 gives n = 3, which is taken, so the new ID is D004.
        int n = drivers.size() + 1;
        while (drivers.has(String.format("D%03d", n))) n++;
        String id = String.format("D%03d", n);
        String vehicle = p.getOrDefault("vehicle_type", ""), taxiType = p.getOrDefault("taxi_type", "");
        // Non-taxi vehicles map Motorcycle to "rider" and others to their lower-cased name; taxis
        // map Budget to "budget", a taxi_type beginning with "Teksi" (case-sensitive) to "teks1m",
        // and any other taxi_type to its lower-cased name, so Taxi with "Premier" gives "premier".
        String type = !vehicle.equalsIgnoreCase("Taxi") ? (vehicle.equalsIgnoreCase("Motorcycle") ? "rider" : vehicle.toLowerCase())
                : taxiType.equalsIgnoreCase("Budget") ? "budget" : taxiType.startsWith("Teksi") ? "teks1m" : taxiType.toLowerCase();
        JsonObject d = new JsonObject();
        d.addProperty("Driver_ID", id);
        d.addProperty("imei", imei);
        d.addProperty("status", "verify");
        // Each pair is stored key then form parameter; every value is trimmed and an absent
        // parameter is stored as "".
        String[][] fields = {{"Name", "name"}, {"Email", "emel"}, {"Phone", "phone"}, {"IC", "ic"}, {"Taxi_No", "taxi_no"},
                {"Type_Car", "taxi_car_type"}, {"address", "address"}, {"vehicle_type", "vehicle_type"},
                {"taxi_type", "taxi_type"}, {"spad_no", "spad_no"}, {"lorry_size", "lorry_size"}, {"company", "company"},
                {"normal_taxi", "normal_taxi"}, {"delivery_taxi", "delivery_taxi"}, {"butler", "butler"},
                {"gcm_ID", "gcm_ID"}, {"os_version", "os_version"}, {"app_version", "app_version"},
                {"model_phone", "model_phone"}, {"latitude", "lat"}, {"longitude", "long"}};
        for (String[] f : fields) d.addProperty(f[0], p.getOrDefault(f[1], "").trim());
        d.addProperty("Type", type);
        // A new driver starts with status "verify" and zero balances, so pickCustomer refuses
        // until an operator post sets the status to active.
        d.addProperty("Prepaid", "0.00");
        d.addProperty("Point", "0");
        d.addProperty("Rating", "0");
        d.addProperty("Referral", "REF" + id);
        d.addProperty("Cancel", "0");
        d.add("photos", new JsonObject());
        drivers.add(id, d);
        return reply("success", "Registered as " + id + ", send the photos to complete the registration");
    }

    /**
     * The MIME decoder accepts line breaks in the upload; an absent, blank or undecodable photo is
     * refused, and a good one is re-encoded without line breaks, replacing any earlier photo under
     * the same key.
     */
    private JsonObject storePhoto(JsonObject d, String key, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64.trim());
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return reply("Photo not received", "Photo not received");
        if (!d.has("photos")) d.add("photos", new JsonObject());
        d.getAsJsonObject("photos").addProperty(key, Base64.getEncoder().encodeToString(bytes));
        return reply("success", "");
    }

    private JsonObject profile(JsonObject d) {
        JsonObject profile = pick(d, PROFILE);
        // A stored Image_Profile wins; otherwise the URL points at this server's own /photos/
        // route on the port it is bound to.
        profile.addProperty("Image_Profile", d.has("Image_Profile") ? str(d, "Image_Profile")
                : "http://127.0.0.1:" + port + "/photos/" + str(d, "Driver_ID") + ".jpg");
        JsonObject r = reply("success", "");
        r.add("profile", profile);
        return r;
    }

    // ---- taxi bookings ----

    private JsonObject pendingJobs() {
        // Lists every pending booking regardless of driver; the "2" in the empty reply is what
        // sets it apart from the bookingDetails reply.
        JsonArray list = new JsonArray();
        for (JsonObject b : values("bookings"))
            if (str(b, "status").equals("pending")) list.add(pick(b, PENDING));
        if (list.size() == 0) return reply("No Customers Found 2", "No Customers Found 2");
        JsonObject r = reply("success", "");
        r.add("order_list", list);
        return r;
    }

    private JsonObject bookingDetails(String ref) {
        JsonObject b = byRef("bookings", ref);
        // Only a still-pending booking has details; once any driver takes it the same not-found
        // reply is given.
        if (b == null || !str(b, "status").equals("pending")) return reply("No Customers Found", "No Customers Found");
        JsonObject r = reply("success", "");
        r.add("pending", pick(b, PENDING));
        return r;
    }

    /**
     * Checks run in order: driver active, booking exists, booking still pending, no clash with the
     * driver's other pickups, then prepaid and point minimums.
     */
    private JsonObject pickCustomer(JsonObject d, String ref) {
        JsonObject b = byRef("bookings", ref);
        String id = str(d, "Driver_ID");
        if (!str(d, "status").equalsIgnoreCase("active")) return reply("error", "Account is not active");
        if (b == null) return reply("error", "Booking not found");
        // Taking a booking this driver already confirmed again succeeds without change; one
        // confirmed by another driver, or in any other status, is refused.
        if (!str(b, "status").equals("pending"))
            return id.equals(str(b, "driver")) && str(b, "status").equals("confirmed") ? reply("success", "")
                    : reply("error", "Booking already taken by another driver");
        LocalDateTime pickup = LocalDateTime.parse(str(b, "pickup_datetime"), TIME);
        // Compares against this driver's confirmed bookings only, so the booking being taken,
        // still pending, is never compared with itself. With a pickup at 10:00, another at 13:30
        // is 210 minutes away and refused, while 14:00 is 240 minutes and allowed.
        for (JsonObject other : values("bookings"))
            if (id.equals(str(other, "driver")) && str(other, "status").equals("confirmed")
                    && Duration.between(pickup, LocalDateTime.parse(str(other, "pickup_datetime"), TIME)).abs().toMinutes() < 240)
                return reply("error", "You already have a pickup within 4 hours (" + str(other, "booking_ref") + ")");
        // A missing or non-numeric balance or setting counts as 0, so an empty settings object
        // lets any non-negative balance through.
        if (num(d, "Prepaid").compareTo(num(state.getAsJsonObject("settings"), "min_prepaid")) < 0)
            return reply("error", "Insufficient prepaid balance");
        if (num(d, "Point").compareTo(num(state.getAsJsonObject("settings"), "min_point")) < 0)
            return reply("error", "Insufficient point");
        b.addProperty("status", "confirmed");
        b.addProperty("driver", id);
        return reply("success", "");
    }

    /**
     * Asking for "completed" also lists this driver's canceled bookings; every other status
     * matches exactly.
     */
    private JsonObject jobTaxi(JsonObject d, String status) {
        JsonArray list = new JsonArray();
        for (JsonObject b : values("bookings")) {
            String s = str(b, "status");
            if (str(d, "Driver_ID").equals(str(b, "driver"))
                    && (s.equals(status) || status.equals("completed") && s.equals("canceled"))) {
                JsonObject item = pick(b, BOOKING);
                item.addProperty("timetag", str(b, "time_tag"));
                list.add(item);
            }
        }
        if (list.size() == 0) return reply("No Customers Found", "No Customers Found");
        JsonObject r = reply("success", "");
        r.add("booking_list", list);
        return r;
    }

    private JsonObject doCompleted(JsonObject d, String ref) {
        JsonObject b = byRef("bookings", ref);
        if (b == null) return reply("booking not found", "booking not found");
        if (!str(b, "status").equals("confirmed")) return reply("booking not confirmed", "booking not confirmed");
        if (!str(d, "Driver_ID").equals(str(b, "driver"))) return reply("driver mismatch", "driver mismatch");
        // Refuses only when "arrived" is exactly "false"; a booking without that field can be
        // completed.
        if (str(b, "arrived").equals("false")) return reply("not arrive yet", "not arrive yet");
        b.addProperty("status", "completed");
        b.addProperty("completed_at", LocalDateTime.now().format(TIME));
        return reply("success", "");
    }

    private JsonObject cancelConfirmed(JsonObject d, String ref, String reason) {
        JsonObject b = byRef("bookings", ref);
        if (b == null) return reply("Booking not found", "Booking not found");
        if (!str(b, "status").equals("confirmed")) return reply("Booking not confirmed", "Booking not confirmed");
        if (!str(d, "Driver_ID").equals(str(b, "driver"))) return reply("Driver mismatch", "Driver mismatch");
        b.addProperty("status", "canceled");
        b.addProperty("cancel_reason", reason == null ? "" : reason);
        // the app tells the driver a cancel suspends the account (for a week) and relaunches to check it
        d.addProperty("Cancel", String.valueOf(num(d, "Cancel").intValue() + 1));
        d.addProperty("status", "suspended");
        return reply("success", "Booking canceled, account suspended");
    }

    // ---- delivery orders ----

    private JsonObject jobDelivery(JsonObject d, String status) {
        JsonArray list = new JsonArray();
        for (JsonObject o : values("orders")) {
            String s = str(o, "status");
            if (str(d, "Driver_ID").equals(str(o, "driver"))
                    && (s.equals(status) || status.equals("confirmed") && s.equals("otw"))) {
                JsonObject item = pick(o, ORDER);
                item.addProperty("total_price", total(o));
                list.add(item);
            }
        }
        if (list.size() == 0) return reply("error", "No booking Found");
        JsonObject r = reply("success", "");
        r.add("booking_details", list);
        return r;
    }

    /**
     * Sums price times quantity over every meal of every kitchen and rounds half up to two places:
     * 2 × 4.50 plus 1 × 3.25 gives "12.25". An order without a "kitchens" array makes the loop
     * throw, which handle reports as 500.
     */
    private String total(JsonObject o) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement k : o.getAsJsonArray("kitchens"))
            for (JsonElement m : k.getAsJsonObject().getAsJsonArray("meals"))
                sum = sum.add(num(m.getAsJsonObject(), "meal_price").multiply(num(m.getAsJsonObject(), "meal_quantity")));
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Any caller may read any order's kitchens; no driver is checked here.
     */
    private JsonObject listMenu(String ref) {
        JsonObject o = byRef("orders", ref);
        if (o == null) return reply("error", "No booking Found");
        JsonObject r = reply("success", "");
        r.add("booking_details", o.getAsJsonArray("kitchens").deepCopy());
        return r;
    }

    /**
     * Moves an order one step, confirmed to otw or otw to completed, only for its own driver and
     * only from the expected status.
     */
    private JsonObject moveOrder(JsonObject d, String ref, String from, String to, String wrongStatus) {
        JsonObject o = byRef("orders", ref);
        if (o == null) return reply("error", "No booking Found");
        if (!str(d, "Driver_ID").equals(str(o, "driver"))) return reply("error", "Driver mismatch");
        if (!str(o, "status").equals(from)) return reply("error", wrongStatus);
        o.addProperty("status", to);
        return reply("success", "");
    }

    // ---- income, claims, top-up ----

    private JsonObject downline(JsonObject d) {
        JsonObject figures = d.has("downline") ? d.getAsJsonObject("downline") : new JsonObject();
        JsonObject r = reply("success", "");
        for (String k : DOWNLINE) r.addProperty(k, str(figures, k).isEmpty() ? "0" : str(figures, k));
        return r;
    }

    /**
     * Any caller may submit a claim; the form values are stored as given and stamped with the
     * server's local time.
     */
    private JsonObject redeem(Map<String, String> p) {
        JsonObject claim = new JsonObject();
        for (String k : new String[]{"bank_name", "holder_name", "account_no", "amount", "email"})
            claim.addProperty(k, p.getOrDefault(k, ""));
        claim.addProperty("date", LocalDateTime.now().format(TIME));
        state.getAsJsonArray("claims").add(claim);
        return reply("success", "Claim submitted");
    }

    /**
     * The driver must exist under its Driver_ID key and the order id must be new; an amount that
     * is missing, non-numeric, zero or negative is refused, and nothing is stored before these
     * checks pass.
     */
    private JsonObject topupRequest(Map<String, String> p) {
        String orderId = p.getOrDefault("order_id", "");
        if (!state.getAsJsonObject("drivers").has(p.getOrDefault("driver_id", ""))) return reply("error", "Driver not found");
        if (orderId.isEmpty() || state.getAsJsonObject("topups").has(orderId)) return reply("error", "Invalid order id");
        JsonObject order = new JsonObject();
        for (String k : new String[]{"order_id", "driver_id", "amount", "currency", "status"})
            order.addProperty(k, p.getOrDefault(k, ""));
        if (num(order, "amount").signum() <= 0) return reply("error", "Invalid amount");
        state.getAsJsonObject("topups").add(orderId, order);
        return reply("success", "Order recorded");
    }

    /**
     * An order already "successful" cannot be settled again; otherwise the callback's status,
     * channel and transaction id overwrite the order's.
     */
    private JsonObject topupAfter(Map<String, String> p) {
        JsonObject order = byRef("topups", p.get("order_id"));
        if (order == null) return reply("error", "Order not found");
        if (str(order, "status").equals("successful")) return reply("error", "Order already settled");
        for (String k : new String[]{"status", "channel", "trans_id"}) order.addProperty(k, p.getOrDefault(k, ""));
        order.addProperty("paid_amount", p.getOrDefault("amount", ""));
        if (!str(order, "status").equals("successful")) return reply("success", "Payment " + str(order, "status"));
        JsonObject d = state.getAsJsonObject("drivers").getAsJsonObject(str(order, "driver_id"));
        // Only a "successful" status credits the balance, and with the amount recorded at request
        // time, not paid_amount: Prepaid "10.00" plus amount "25" gives "35.00".
        d.addProperty("Prepaid", num(d, "Prepaid").add(num(order, "amount")).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return reply("success", "Prepaid MYR " + str(d, "Prepaid"));
    }

    // ---- operator ----

    private JsonObject admin(String what, String body) {
        // The state reply is a full copy, so it can be serialized after the lock is released.
        if (what.equals("state")) return state.deepCopy();
        JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject target;
        switch (what) {
            case "driver": {
                JsonObject drivers = state.getAsJsonObject("drivers");
                // A driver is found by Driver_ID when the body has one, else by imei; a new driver
                // is created only under a non-empty Driver_ID.
                target = in.has("Driver_ID") ? drivers.getAsJsonObject(str(in, "Driver_ID")) : driverByImei(str(in, "imei"));
                if (target == null && !str(in, "Driver_ID").isEmpty()) drivers.add(str(in, "Driver_ID"), target = new JsonObject());
                break;
            }
            case "booking":
            case "order": {
                JsonObject all = state.getAsJsonObject(what + "s");
                target = all.getAsJsonObject(str(in, "booking_ref"));
                if (target == null && !str(in, "booking_ref").isEmpty()) {
                    all.add(str(in, "booking_ref"), target = new JsonObject());
                    // A new booking starts pending and a new order confirmed, both without a
                    // driver; the merge below can still overwrite either field from the body.
                    target.addProperty("status", what.equals("booking") ? "pending" : "confirmed");
                    target.addProperty("driver", "");
                }
                break;
            }
            case "announcement":
                // The parsed body is appended as is; it is a fresh object, so nothing else holds
                // it.
                state.getAsJsonArray("announcements").add(in);
                return reply("success", "");
            default:
                return null;
        }
        // For example, a driver post with only an unknown imei gives "driver not found".
        if (target == null) return reply("error", what + " not found");
        // Merges top-level keys only: a "photos" object in the body replaces the driver's whole
        // photos object.
        for (Map.Entry<String, JsonElement> e : in.entrySet()) target.add(e.getKey(), e.getValue().deepCopy());
        JsonObject r = reply("success", "");
        r.add(what, target.deepCopy());
        return r;
    }

    // ---- helpers ----

    private JsonObject driverByImei(String imei) {
        // A null or empty imei never matches; when several drivers share an imei the first in key
        // order is returned.
        if (imei == null || imei.isEmpty()) return null;
        for (JsonObject d : values("drivers")) if (str(d, "imei").equals(imei)) return d;
        return null;
    }

    private JsonObject byRef(String kind, String ref) {
        // A null ref or an unknown key gives null.
        JsonElement e = ref == null ? null : state.getAsJsonObject(kind).get(ref);
        return e == null ? null : e.getAsJsonObject();
    }

    private List<JsonObject> values(String kind) {
        List<JsonObject> list = new ArrayList<>();
        // Returns the live objects, so changes made through the list land in the state.
        for (Map.Entry<String, JsonElement> e : state.getAsJsonObject(kind).entrySet()) list.add(e.getValue().getAsJsonObject());
        return list;
    }

    /**
     * Each key is copied as a string through str, so a missing key becomes "".
     */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.addProperty(k, str(src, k));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Null and missing give "", primitives their text, and arrays or objects their JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Trims, then parses; anything unparsable, "" included, counts as zero, so "12.5 " gives 12.5
     * and "abc" gives 0.
     */
    private static BigDecimal num(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Every reply carries "return" and "reason"; callers add their payload beside them.
     */
    private static JsonObject reply(String ret, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("return", ret);
        r.addProperty("reason", reason);
        return r;
    }

    /**
     * Splits on "&" and each pair at its first "=", decoding both sides ("+" becomes a space):
     * "a=1&b" gives a = "1" and b = "", and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, JsonObject reply) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", reply.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the server there is no body, which is how an empty photo goes out.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
