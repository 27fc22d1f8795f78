/*
 * Request parsing runs outside the lock: query fields, then a form-encoded or multipart body, with
 * file parts kept apart as uploads. Logging and routing then run while holding the instance lock,
 * the same lock as the public synchronized helpers, so every table change is serialized. Handlers
 * read and change rows of db in place, and answer with a status/msg JSON map or an HTML page. A
 * path no case matches is served from the stored uploads if it names one, otherwise it gets a 404.
 * A RuntimeException becomes a 500 whose body is the exception text.
 */
package ca.lantarix.b2b.guard.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Working replacement for the guard app's REST backend, its web pages and Google's Directions
 * service, which cannot be had here. A Java HTTP server on localhost keeps its data in memory,
 * seeded from stubs/backend-data.json, and computes each answer from what it stores.
 * Its address is the guard.api.url setting (see pom.xml).
 */
public final class BackendServer {
    private static final Gson GSON = new Gson();
    private static BackendServer running;

    private final HttpServer server;
    /** Tables of records, as in the data file: guards, clients, panics, routes, checkpoints... */
    private Map<String, List<Map<String, String>>> db;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Every request the app made, "METHOD path" with its fields, for the log of what happened. */
    public final List<Map<String, String>> requests = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server at the port of the guard.api.url setting, once per JVM. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(URI.create(System.getProperty("guard.api.url")).getPort());
        }
        return running;
    }

    /** Puts the data back as the data file holds it. */
    public synchronized void reset() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8);
        db = GSON.fromJson(json, new TypeToken<Map<String, List<Map<String, String>>>>() {
        }.getType());
        files.clear();
        requests.clear();
    }

    public synchronized List<Map<String, String>> table(String name) {
        return db.get(name);
    }

    public synchronized Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> row : db.get(table)) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** A client raises a panic, as the client app would; it is assigned to the guard. */
    public synchronized Map<String, String> raisePanic(String clientId, String guardId, String panicType, double lat, double lng) {
        Map<String, String> panic = new LinkedHashMap<>();
        panic.put("panic_id", String.valueOf(nextId("panics", "panic_id")));
        panic.put("client_id", clientId);
        panic.put("guard_id", guardId);
        panic.put("panic_type", panicType);
        panic.put("panic_type_image", "");
        panic.put("c_latlng", lat + "," + lng);
        panic.put("panic_address", lat + "," + lng);
        // The creation time is fixed, so panics raised in one run tie on it and panicsOf orders
        // them by numeric panic_id.
        panic.put("created_at", "2026-12-10 12:00:00");
        // Status "2" is what allPanicAlerts lists as pending; accepting through respondToPanic
        // sets "3".
        panic.put("status", "2");
        db.get("panics").add(panic);
        return panic;
    }

    /** A message sent to the guard by the control room or a client, as their apps would. */
    public synchronized void sendMessage(String from, String guardId, String text) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("from", from);
        message.put("to", guardId);
        message.put("text", text);
        message.put("read", "0");
        db.get("messages").add(message);
    }

    private int nextId(String table, String key) {
        // Gives the largest numeric id plus one. For example, ids 3 and 7 give 8, and an empty
        // table gives 1.
        int max = 0;
        for (Map<String, String> row : db.get(table)) {
            max = Math.max(max, Integer.parseInt(row.get(key)));
        }
        return max + 1;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> fields = parseQuery(uri.getRawQuery());
            Map<String, byte[]> uploads = new HashMap<>();
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, uploads);
            }
            // For example, "/webservices/guards/add/" and "/guards/add" both become "guards/add".
            String path = uri.getPath().replaceFirst("^/(webservices/)?", "").replaceAll("/+$", "");
            Response response;
            synchronized (this) {
                Map<String, String> logged = new LinkedHashMap<>(fields);
                logged.put("request", exchange.getRequestMethod() + " " + path);
                requests.add(logged);
                response = route(path, fields, uploads);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.code, response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (RuntimeException e) {
            byte[] error = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, error.length);
            exchange.getResponseBody().write(error);
            exchange.close();
        }
    }

    private Response route(String path, Map<String, String> f, Map<String, byte[]> uploads) {
        switch (path) {
            case "guardlogin": return login(f);
            case "guards/add": return addGuard(f);
            case "guardlogin/checkforgot_exist": return checkForgotExist(f);
            case "guardlogin/changepassword": return changePassword(f);
            case "page/term": return page("Terms and conditions", "These are the terms of use of the B2B Guard app.");
            case "page/policy": return page("Privacy policy", "The B2B Guard app keeps your position while you are on duty.");
            case "guards/addGuardLatLng": return addGuardLatLng(f);
            case "guards/update_available": return updateAvailable(f);
            case "guards/create_sos": return createSos(f);
            case "guards/logout": return logout(f);
            case "guards/viewGuardProfile": return viewGuardProfile(f);
            case "guards/edit": return editGuard(f, uploads);
            case "guards/edit_guard_vehicle": return editVehicle(f, uploads);
            case "guards/getranklist": return rankList(f);
            case "panicalerts/getGuardallPanicAlerts": return allPanicAlerts(f);
            case "panicalerts/getGuardPanicAlerts": return panicAlertsPage(f);
            case "panicalerts/updateAcceptRejectPanicAlerts": return respondToPanic(f);
            case "panicalerts/add_incident_report": return addIncidentReport(f);
            case "maps/api/directions/json": return Directions.route(f.get("origin"), f.get("destination"));
            case "common/get_controlroom_info": return controlRoomInfo();
            case "chat/send_attachment_by_guard": return sendAttachment(f, uploads);
            case "chat/guardWithControlRoomChat": return chatPage(f.get("guard_id"), "control_room", f.get("user_id"));
            case "chat/guardWithClientChat": return chatPage(f.get("guard_id"), "client", f.get("client_id"));
            case "sites/routes_of_guard": return routesOfGuard(f);
            case "sites/sites_checkpoints_tmp": return checkpoints(f);
            case "sites/incident_type_list": return Response.json(status("1", "", "data", db.get("incident_types")));
            case "sites/guard_route_details": return routeDetails(f);
            case "sites/add_incident": return addIncident(f, uploads);
            default:
                if (path.startsWith("uploads/") && files.containsKey(path)) {
                    return new Response(200, "image/jpeg", files.get(path));
                }
                return new Response(404, "text/plain", ("No such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- sign-in

    private Map<String, String> guardByMobile(String mobileCode, String mobile) {
        for (Map<String, String> guard : db.get("guards")) {
            if (guard.get("mobile").equals(mobile) && guard.get("mobile_code").equals(mobileCode)) {
                return guard;
            }
        }
        return null;
    }

    private Response login(Map<String, String> f) {
        Map<String, String> guard = guardByMobile(f.get("mobile_code"), f.get("email"));
        if (guard == null || !guard.get("password").equals(f.get("password"))) {
            return Response.json(status("0", "Invalid mobile number or password."));
        }
        guard.put("fcm_token", f.get("fcm_token"));
        return Response.json(profile(guard, "Logged in."));
    }

    private Response addGuard(Map<String, String> f) {
        if (guardByMobile(f.get("mobile_code"), f.get("mobile")) != null) {
            return Response.json(status("0", "This mobile number is already registered."));
        }
        if (find("guards", "email", f.get("email")) != null) {
            return Response.json(status("0", "This email address is already registered."));
        }
        if ("verify".equals(f.get("reg_type"))) {
            return Response.json(status("1", "You can verify your number."));
        }
        Map<String, String> guard = new LinkedHashMap<>();
        guard.put("guard_id", String.valueOf(nextId("guards", "guard_id")));
        for (String key : new String[]{"fname", "email", "password", "mobile", "mobile_code", "country", "fcm_token"}) {
            guard.put(key, f.get(key));
        }
        guard.put("is_available", "0");
        guard.put("site_management", "0");
        db.get("guards").add(guard);
        return Response.json(profile(guard, "Your account was created."));
    }

    private Response checkForgotExist(Map<String, String> f) {
        boolean exists = guardByMobile(f.get("mobile_code"), f.get("mobile")) != null;
        return Response.json(map("success", exists ? "1" : "0",
                "msg", exists ? "A code will be sent to your number." : "No account has this mobile number."));
    }

    private Response changePassword(Map<String, String> f) {
        Map<String, String> guard = guardByMobile(f.get("mobile_code"), f.get("mobile"));
        if (guard == null) {
            return Response.json(map("success", "0", "msg", "No account has this mobile number."));
        }
        guard.put("password", f.get("password"));
        return Response.json(map("success", "1", "msg", "Your password was changed."));
    }

    private static Response page(String title, String text) {
        return html("<h1>" + title + "</h1><p>" + text + "</p>");
    }

    // ---------------------------------------------------------------- home

    private Response addGuardLatLng(Map<String, String> f) {
        Map<String, String> position = map("guard_id", f.get("guard_id"), "lat", f.get("guard_lat"),
                "lng", f.get("guard_lng"), "address", f.get("guard_address"));
        db.get("positions").add(position);
        int unread = 0;
        for (Map<String, String> message : db.get("messages")) {
            // Only unread messages from a control_room sender to this guard are counted.
            if (message.get("to").equals(f.get("guard_id")) && message.get("from").startsWith("control_room")
                    && "0".equals(message.get("read"))) {
                unread++;
            }
        }
        Map<String, Object> answer = status("1", "Position saved.");
        answer.put("controlroom_unread_msg", String.valueOf(unread));
        return Response.json(answer);
    }

    private Response updateAvailable(Map<String, String> f) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        if (guard == null) {
            return Response.json(status("0", "Unknown guard."));
        }
        guard.put("is_available", f.get("is_available"));
        return Response.json(status("1", "Availability changed."));
    }

    private Response createSos(Map<String, String> f) {
        db.get("sos").add(map("guard_id", f.get("guard_id")));
        return Response.json(status("1", "Your SOS was sent to the control room."));
    }

    private Response logout(Map<String, String> f) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        if (guard == null) {
            return Response.json(status("0", "Unknown guard."));
        }
        guard.remove("fcm_token");
        return Response.json(status("1", "You are logged out."));
    }

    // ---------------------------------------------------------------- account

    private Response viewGuardProfile(Map<String, String> f) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        return Response.json(guard == null ? status("0", "Unknown guard.") : profile(guard, ""));
    }

    private Response editGuard(Map<String, String> f, Map<String, byte[]> uploads) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        if (guard == null) {
            return Response.json(status("0", "Unknown guard."));
        }
        for (String key : new String[]{"id_number", "fname", "gender", "mobile_code", "mobile", "address", "country"}) {
            guard.put(key, f.get(key));
        }
        if (uploads.containsKey("cov_picture")) {
            guard.put("cov_picture", store(uploads.get("cov_picture")));
        }
        return Response.json(status("1", "Your profile was updated."));
    }

    private Response editVehicle(Map<String, String> f, Map<String, byte[]> uploads) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        if (guard == null) {
            return Response.json(status("0", "Unknown guard."));
        }
        for (String key : new String[]{"vehicle_make", "vehicle_model", "vehicle_reg_no"}) {
            guard.put(key, f.get(key));
        }
        if (uploads.containsKey("vehicle_pic")) {
            guard.put("vehicle_pic", store(uploads.get("vehicle_pic")));
        }
        return Response.json(status("1", "Your vehicle details were updated."));
    }

    private Response rankList(Map<String, String> f) {
        Map<String, String> guard = find("guards", "guard_id", f.get("guard_id"));
        List<Map<String, String>> ranks = new ArrayList<>();
        for (Map<String, String> rank : db.get("ranks")) {
            boolean held = guard != null && rank.get("rank_id").equals(guard.get("rank_id"));
            ranks.add(map("rank_name", rank.get("rank_name"), "is_rank", held ? "1" : "0"));
        }
        return Response.json(status("1", "", "data", ranks));
    }

    private Map<String, Object> profile(Map<String, String> guard, String message) {
        Map<String, Object> answer = status("1", message);
        guard.forEach((key, value) -> {
            // The password and FCM token are left out, and fields ending in _picture or _pic are
            // turned into full addresses by url.
            if (!key.equals("password") && !key.equals("fcm_token")) {
                answer.put(key, key.endsWith("_picture") || key.endsWith("_pic") ? url(value) : value);
            }
        });
        return answer;
    }

    // ---------------------------------------------------------------- panics

    private Map<String, Object> panicJson(Map<String, String> panic) {
        Map<String, Object> json = new LinkedHashMap<>(panic);
        Map<String, String> client = find("clients", "client_id", panic.get("client_id"));
        for (String key : new String[]{"fname", "email", "mobile", "mobile_code", "gender", "country"}) {
            json.put(key, client.get(key));
        }
        json.put("cov_picture", url(client.get("cov_picture")));
        json.put("distance", Directions.distanceText(lastPosition(panic.get("guard_id")), panic.get("c_latlng")));
        int unread = 0;
        for (Map<String, String> message : db.get("messages")) {
            if (message.get("from").equals("client:" + panic.get("client_id")) && "0".equals(message.get("read"))) {
                unread++;
            }
        }
        json.put("client_unread_msg", String.valueOf(unread));
        return json;
    }

    private String lastPosition(String guardId) {
        String latLng = null;
        for (Map<String, String> position : db.get("positions")) {
            if (position.get("guard_id").equals(guardId)) {
                latLng = position.get("lat") + "," + position.get("lng");
            }
        }
        return latLng;
    }

    private List<Map<String, Object>> panicsOf(String guardId, String status) {
        return db.get("panics").stream()
                .filter(p -> p.get("guard_id").equals(guardId) && p.get("status").equals(status))
                .sorted(Comparator.comparing((Map<String, String> p) -> p.get("created_at"))
                        .thenComparing(p -> Integer.parseInt(p.get("panic_id"))))
                .map(this::panicJson).collect(Collectors.toList());
    }

    private Response allPanicAlerts(Map<String, String> f) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("accepted", panicsOf(f.get("guard_id"), "3"));
        answer.put("pending", panicsOf(f.get("guard_id"), "2"));
        return Response.json(answer);
    }

    private Response panicAlertsPage(Map<String, String> f) {
        List<Map<String, Object>> all = panicsOf(f.get("guard_id"), f.get("status"));
        int size = 10;
        // For example, page 2 gives from = 10 and rows 10 to 19, both clamped to the list size.
        // Page 0 or below gives from = 0, and a page past the end gives an empty list.
        int from = Math.max(0, (Integer.parseInt(f.getOrDefault("page", "1")) - 1) * size);
        return Response.json(status("1", "", "data", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
    }

    private Response respondToPanic(Map<String, String> f) {
        Map<String, String> panic = find("panics", "panic_id", f.get("panic_id"));
        if (panic == null || !panic.get("guard_id").equals(f.get("guard_id"))) {
            return Response.json(status("0", "This panic alert is not yours."));
        }
        panic.put("status", f.get("status"));
        return Response.json(status("1", "3".equals(f.get("status")) ? "Request accepted." : "Request rejected."));
    }

    private Response addIncidentReport(Map<String, String> f) {
        if (find("panics", "panic_id", f.get("panic_id")) == null) {
            return Response.json(status("0", "Unknown panic alert."));
        }
        db.get("incident_reports").add(new LinkedHashMap<>(f));
        return Response.json(status("1", "Your incident report was submitted."));
    }

    // ---------------------------------------------------------------- chats

    private Response controlRoomInfo() {
        Map<String, String> room = new LinkedHashMap<>(db.get("control_rooms").get(0));
        room.put("cov_picture", url(room.get("cov_picture")));
        return Response.json(status("1", "", "control_room_info", room));
    }

    private Response sendAttachment(Map<String, String> f, Map<String, byte[]> uploads) {
        if (!uploads.containsKey("attachment")) {
            return Response.json(status("0", "No attachment."));
        }
        String to = f.containsKey("client_id") ? "client:" + f.get("client_id") : "control_room:" + f.get("control_room_user_id");
        Map<String, String> message = map("from", "guard:" + f.get("guard_id"), "to", to, "read", "1");
        message.put("attachment", url(store(uploads.get("attachment"))));
        db.get("messages").add(message);
        return Response.json(status("1", "Attachment sent."));
    }

    /** The conversation between the guard and the other party, as a page that calls the app's "Android" bridge. */
    private Response chatPage(String guardId, String party, String partyId) {
        String other = party + ":" + partyId;
        StringBuilder page = new StringBuilder("<ul id=\"messages\">");
        for (Map<String, String> message : db.get("messages")) {
            boolean fromGuard = message.get("from").equals("guard:" + guardId) && message.get("to").equals(other);
            // Messages to the guard hold the bare guard id in "to", while the guard's own messages
            // use the "guard:" prefix in "from". Showing the page marks received ones as read.
            boolean toGuard = message.get("from").equals(other) && message.get("to").equals(guardId);
            if (!fromGuard && !toGuard) {
                continue;
            }
            if (toGuard) {
                message.put("read", "1");
            }
            page.append("<li class=\"").append(fromGuard ? "sent" : "received").append("\">");
            if (message.containsKey("attachment")) {
                page.append("<img src=\"").append(message.get("attachment"))
                        .append("\" onclick=\"Android.handleimageClick(this.src)\">");
            } else {
                page.append(message.get("text"));
            }
            page.append("</li>");
        }
        page.append("</ul><button onclick=\"Android.handleClick('attachment')\">Attach</button>");
        return html(page.toString());
    }

    // ---------------------------------------------------------------- routes and checkpoints

    private Response routesOfGuard(Map<String, String> f) {
        List<Map<String, String>> routes = db.get("routes").stream()
                .filter(r -> r.get("guard_id").equals(f.get("guard_id")))
                .map(r -> map("route_id", r.get("route_id"), "route_name", r.get("route_name")))
                .collect(Collectors.toList());
        return Response.json(status("1", "", "data", routes));
    }

    private Response checkpoints(Map<String, String> f) {
        String routeId = f.get("route_id");
        List<Map<String, String>> checkpoints = db.get("checkpoints").stream()
                .filter(c -> c.get("guard_id").equals(f.get("guard_id")))
                .filter(c -> routeId == null || routeId.equals(c.get("route_id")))
                .collect(Collectors.toList());
        return Response.json(status("1", "", "data", checkpoints));
    }

    private Response routeDetails(Map<String, String> f) {
        Map<String, String> checkpoint = find("checkpoints", "rs_id", f.get("rs_id"));
        if (checkpoint == null || !checkpoint.get("guard_id").equals(f.get("guard_id"))) {
            return Response.json(status("0", "No such checkpoint on your routes."));
        }
        Map<String, Object> answer = status("1", "", "data", List.of(checkpoint));
        answer.put("incident_type", db.get("incident_types"));
        return Response.json(answer);
    }

    private Response addIncident(Map<String, String> f, Map<String, byte[]> uploads) {
        Map<String, String> checkpoint = find("checkpoints", "rs_id", f.get("rs_id"));
        if (checkpoint == null || !checkpoint.get("cp_id").equals(f.get("checkpoint_id"))) {
            return Response.json(status("0", "Unknown checkpoint."));
        }
        Map<String, String> report = new LinkedHashMap<>(f);
        uploads.forEach((name, data) -> report.put("file:" + name, store(data)));
        db.get("checkpoint_reports").add(report);
        checkpoint.put("incident_created", "1");
        return Response.json(status("1", "Your report was submitted."));
    }

    // ---------------------------------------------------------------- helpers

    private String store(byte[] data) {
        // Names come from the count of stored files, so the third upload is uploads/3.jpg. reset
        // clears files, so numbering starts again.
        String name = "uploads/" + (files.size() + 1) + ".jpg";
        files.put(name, data);
        return name;
    }

    private String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : System.getProperty("guard.api.url") + path;
    }

    public static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> status(String status, String message, Object... extra) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("msg", message);
        for (int i = 0; i < extra.length; i += 2) {
            answer.put((String) extra[i], extra[i + 1]);
        }
        return answer;
    }

    private static Response html(String body) {
        return new Response(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> uploads) {
        // ISO-8859-1 maps each byte to one char, so binary file parts survive the split and the
        // getBytes round trip. The "- 2" below drops the CRLF before the next boundary.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                // A repeated file field name gets the current upload count appended. For example,
                // a second "image" becomes "image1" if one upload is already held.
                uploads.put(uploads.containsKey(name) ? name + uploads.size() : name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static final class Response {
        final int code;
        final String type;
        final byte[] body;

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response json(Object value) {
            return new Response(200, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }
}
