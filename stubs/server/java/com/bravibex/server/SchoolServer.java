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
        handlers.put("getTeacherTimeTable", this::getTeacherTimeTable);
        handlers.put("getTimeTable", this::getTimeTable);
        handlers.put("getStudentTimeTable", this::getStudentTimeTable);

        // work and notice details, files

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

    /** The periods of teacher "TeacherId", every day. */
    private JsonObject getTeacherTimeTable(JsonObject body) {
        JsonObject teacher = findId(table("Teachers"), "Id", body.get("TeacherId"));
        if (teacher == null) {
            return failed("Teacher not found.");
        }
        return periods("TeacherId", teacher.get("Id").getAsInt());
    }

    /** The periods of class "ClassId", every day. */
    private JsonObject getTimeTable(JsonObject body) {
        return periods("ClassId", body.get("ClassId").getAsInt());
    }

    /** The periods of class "ClassId" for its student "StudentId". */
    private JsonObject getStudentTimeTable(JsonObject body) {
        JsonObject student = findId(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null || !student.get("ClassId").equals(body.get("ClassId"))) {
            return failed("Student not found in this class.");
        }
        return periods("ClassId", student.get("ClassId").getAsInt());
    }

    /** Like find, for an id that the app sends as a number or as its text (the session's ids). */
    static JsonObject findId(JsonArray rows, String key, JsonElement id) {
        for (JsonElement row : rows) {
            if (!id.isJsonNull() && row.getAsJsonObject().get(key).getAsString().equals(id.getAsString())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** "TimeTableData": the TimeTable rows whose "key" is value, with their class, subject and teacher names. */
    private JsonObject periods(String key, int value) {
        JsonArray entries = new JsonArray();
        for (JsonElement row : table("TimeTable")) {
            JsonObject period = row.getAsJsonObject();
            if (period.get(key).getAsInt() != value) {
                continue;
            }
            JsonObject entry = period.deepCopy();
            entry.add("ClassName", find(table("Classes"), "ClassId", period.get("ClassId")).get("ClassName"));
            entry.add("SubjectName", find(table("Subjects"), "SubjectId", period.get("SubjectId")).get("SubjectName"));
            entry.add("TeacherName", find(table("Teachers"), "Id", period.get("TeacherId")).get("TeacherName"));
            // The seed's teachers sign in with their teacher id as user id (res/values/settings.xml).
            entry.add("UserTeacherId", period.get("TeacherId"));
            entries.add(entry);
        }
        JsonObject answer = success();
        answer.add("TimeTableData", entries);
        return answer;
    }

    // ----- work and notice details, files

    // ----- work lists

    // ----- notice lists

    // ----- students

    // ----- performance

    // ----- cards

    // ----- planner, syllabus, links, contacts, events

    // ----- online schedules

    // ----- bus
}
