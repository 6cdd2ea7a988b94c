/*
 * Replacement for the school's server, which can't be had here. A small HTTP server on
 * loopback (com.sun.net.httpserver + Gson): each app call is a POST to /<method> with the
 * session token in the "Token" header and a JSON body; the handler below does the work on an
 * in-memory store seeded from seed.json and answers {"Status":"Success", ...} or
 * {"Status":"Failed","Message":...}. Start it alone with a port, or in-process from the tests.
 */
package com.bravibex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SchoolServer {

    /** Day Ids as the app sends them: 1 = Monday ... 7 = Sunday. */
    static final List<String> DAYS = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");

    private final JsonObject store;
    private final HttpServer http;
    private final Map<String, Function<JsonObject, JsonObject>> handlers = new HashMap<>();

    public SchoolServer(int port) throws IOException {
        store = JsonParser.parseReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        handlers.put("getFreeTeachers", this::getFreeTeachers);
        handlers.put("issueOutpass", this::issueOutpass);
        handlers.put("getClasses", this::getClasses);

        // notifications and outpasses

        // timetables

        // work and notice details, files
        handlers.put("getWorkDetails", this::getWorkDetails);
        handlers.put("getNoticeDetails", this::getNoticeDetails);
        handlers.put("updateWork", this::updateWork);
        handlers.put("approveWork", body -> setApprovalStatus(body, 1));
        handlers.put("rejectWork", body -> setApprovalStatus(body, 2));
        handlers.put("deleteWork", body -> delete("Works", "WorkId", body.get("WorkId"), "Work"));
        handlers.put("deleteNotice", body -> delete("Notices", "NoticeId", body.get("NoticeId"), "Notice"));
        handlers.put("markWorkSeen", this::markWorkSeen);
        handlers.put("markNoticeSeen", this::markNoticeSeen);

        // work lists

        // notice lists

        // students

        // performance

        // cards

        // planner, syllabus, links, contacts, events

        // online schedules

        // bus
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public JsonObject getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET") && serveFile(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Function<JsonObject, JsonObject> handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
        JsonObject answer;
        int code = 200;
        if (handler == null || !exchange.getRequestMethod().equals("POST")) {
            code = 404;
            answer = failed("No such method: " + path);
        } else if (!store.get("Token").getAsString().equals(exchange.getRequestHeaders().getFirst("Token"))) {
            answer = failed("Invalid token.");
        } else {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (store) {
                answer = handler.apply(body);
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ----- store helpers

    JsonArray table(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray rows, String key, JsonElement value) {
        for (JsonElement row : rows) {
            if (value != null && value.equals(row.getAsJsonObject().get(key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    static int nextId(JsonArray rows) {
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get("Id").getAsInt());
        }
        return max + 1;
    }

    /** The rows from offset "ChunkStart", at most "ChunkSize" of them (all when none is sent). */
    static JsonArray page(JsonArray rows, JsonObject body) {
        int start = body.has("ChunkStart") ? body.get("ChunkStart").getAsInt() : 0;
        int size = body.has("ChunkSize") ? body.get("ChunkSize").getAsInt() : rows.size();
        JsonArray chunk = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && chunk.size() < size; i++) {
            chunk.add(rows.get(i));
        }
        return chunk;
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", "Success");
        return answer;
    }

    static JsonObject failed(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Status", "Failed");
        answer.addProperty("Message", message);
        return answer;
    }

    // ----- handlers, one per service method

    /** The teachers who have no period on the weekday "Id" (1 = Monday). */
    private JsonObject getFreeTeachers(JsonObject body) {
        int day = body.get("Id").getAsInt();
        if (day < 1 || day > DAYS.size()) {
            return failed("Unknown day " + day + ".");
        }
        JsonArray free = new JsonArray();
        for (JsonElement teacher : table("Teachers")) {
            boolean busy = false;
            for (JsonElement entry : table("TimeTable")) {
                JsonObject period = entry.getAsJsonObject();
                busy |= period.get("Day").getAsString().equals(DAYS.get(day - 1))
                        && period.get("TeacherId").equals(teacher.getAsJsonObject().get("Id"));
            }
            if (!busy) {
                free.add(teacher);
            }
        }
        JsonObject answer = success();
        answer.add("FreeTeachersInfo", free);
        return answer;
    }

    /** Stores an outpass for "StudentId" with the fields sent. */
    private JsonObject issueOutpass(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        JsonObject outpass = body.deepCopy();
        outpass.remove("DbCon");
        outpass.addProperty("Id", nextId(table("Outpasses")));
        outpass.add("StudentName", student.get("Name"));
        table("Outpasses").add(outpass);
        JsonObject answer = success();
        answer.addProperty("Message", "Outpass issued.");
        return answer;
    }

    /** All classes for Id -1; else the classes, with their subject, where teacher "Id" has a period. */
    private JsonObject getClasses(JsonObject body) {
        int teacherId = body.get("Id").getAsInt();
        JsonArray classes = new JsonArray();
        if (teacherId == -1) {
            classes = table("Classes").deepCopy();
        } else {
            for (JsonElement entry : table("TimeTable")) {
                JsonObject period = entry.getAsJsonObject();
                if (period.get("TeacherId").getAsInt() != teacherId) {
                    continue;
                }
                JsonObject row = find(table("Classes"), "ClassId", period.get("ClassId")).deepCopy();
                JsonObject subject = find(table("Subjects"), "SubjectId", period.get("SubjectId"));
                if (subject != null) {
                    row.add("SubjectId", subject.get("SubjectId"));
                    row.add("SubjectName", subject.get("SubjectName"));
                }
                if (!classes.contains(row)) {
                    classes.add(row);
                }
            }
        }
        JsonObject answer = success();
        answer.add("Classes", classes);
        return answer;
    }

    // ----- notifications and outpasses

    // ----- timetables

    // ----- work and notice details, files

    /**
     * Answers a GET of one of the server's files (Pics/, WorkImages/, NoticeImages/, UploadedPdf/)
     * from the files/ folder beside seed.json; false when there is no such file.
     */
    private boolean serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        java.io.InputStream file = SchoolServer.class.getResourceAsStream("/files" + path);
        if (file == null) {
            return false;
        }
        byte[] bytes;
        try (java.io.InputStream in = file) {
            bytes = in.readAllBytes();
        }
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** Whether the ids hold id, compared as text ("101" and 101 are one id). */
    static boolean holdsId(JsonArray ids, JsonElement id) {
        for (JsonElement each : ids) {
            if (each.getAsString().equals(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The work "WorkId", with IsWorkSubmitted for the student "StudentId". */
    private JsonObject getWorkDetails(JsonObject body) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        JsonObject details = work.deepCopy();
        details.addProperty("IsWorkSubmitted", holdsId(work.getAsJsonArray("SubmittedBy"), body.get("StudentId")));
        JsonObject answer = success();
        answer.add("Work", details);
        return answer;
    }

    /** The notice "NoticeId", with its creation date ("SelectedDate") as NoticeCreationDate. */
    private JsonObject getNoticeDetails(JsonObject body) {
        JsonObject notice = find(table("Notices"), "NoticeId", body.get("NoticeId"));
        if (notice == null) {
            return failed("Notice not found.");
        }
        JsonObject details = notice.deepCopy();
        details.add("NoticeCreationDate", notice.get("SelectedDate"));
        JsonObject answer = success();
        answer.add("Notice", details);
        return answer;
    }

    /** Stores the new "Description" of the work "WorkId". */
    private JsonObject updateWork(JsonObject body) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        work.add("Description", body.get("Description"));
        return success();
    }

    /** Sets the approval state of the work "WorkId": 1 approved, 2 not approved. */
    private JsonObject setApprovalStatus(JsonObject body, int status) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        work.addProperty("ApprovalStatus", status);
        return success();
    }

    /** Removes the row whose key holds id from the table. */
    private JsonObject delete(String table, String key, JsonElement id, String what) {
        JsonObject row = find(table(table), key, id);
        if (row == null) {
            return failed(what + " not found.");
        }
        table(table).remove(row);
        return success();
    }

    /** Adds the student "StudentId" to the work's SeenBy, once. */
    private JsonObject markWorkSeen(JsonObject body) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        if (!holdsId(work.getAsJsonArray("SeenBy"), body.get("StudentId"))) {
            work.getAsJsonArray("SeenBy").add(body.get("StudentId").getAsInt());
        }
        return success();
    }

    /** Adds {Entity, Id} (a student or a user) to the notice's SeenBy, once. */
    private JsonObject markNoticeSeen(JsonObject body) {
        JsonObject notice = find(table("Notices"), "NoticeId", body.get("NoticeId"));
        if (notice == null) {
            return failed("Notice not found.");
        }
        JsonObject seen = new JsonObject();
        seen.add("Entity", body.get("Entity"));
        seen.addProperty("Id", body.get("Id").getAsInt());
        if (!notice.getAsJsonArray("SeenBy").contains(seen)) {
            notice.getAsJsonArray("SeenBy").add(seen);
        }
        return success();
    }

    // ----- work lists

    // ----- notice lists

    // ----- students

    // ----- performance

    // ----- cards

    // ----- planner, syllabus, links, contacts, events

    // ----- online schedules

    // ----- bus
}
