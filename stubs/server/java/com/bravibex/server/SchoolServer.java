/*
 * Replacement for the school's server, which can't be had here. A small HTTP server on
 * loopback (com.sun.net.httpserver + Gson): each app call is a POST to /<method> with the
 * session token in the "Token" header and a JSON body; the handler below does the work on an
 * in-memory store seeded from seed.json and answers {"Status":"Success", ...} or
 * {"Status":"Failed","Message":...}. A GET serves the seed's files (pictures, pdfs) from files/.
 * Start it alone with a port, or in-process from the tests.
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

/**
 * All state sits in store: one JsonObject whose members are tables (JsonArrays of row objects)
 * plus the Token. The constructor fills handlers with one function per method name before the
 * server starts. handle then picks a function by the last path segment, runs it under the store's
 * lock and writes back whatever JsonObject it returns. Handlers change stored rows in place and
 * build fresh answer objects. They deep-copy a row wherever they add fields the app wants but the
 * table shouldn't keep.
 */
public class SchoolServer {

    /** Day Ids as the app sends them: 1 = Monday ... 7 = Sunday. */
    static final List<String> DAYS = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");

    /**
     * Parsed once from /seed.json on the classpath and never reloaded, so every change lasts only
     * as long as this object. getStore hands out this same object. Its monitor serialises every
     * handler call and the Files lookup in serveFile.
     */
    private final JsonObject store;
    /**
     * Bound to the loopback address only, so only clients on the same machine can reach it.
     */
    private final HttpServer http;
    /**
     * Keyed by method name, which is the last segment of the request path. It is filled only in
     * the constructor, before http.start(), and only read afterwards.
     */
    private final Map<String, Function<JsonObject, JsonObject>> handlers = new HashMap<>();

    /**
     * A port of 0 lets the system pick a free one, which getBaseUrl then reports. The seed and the
     * whole handler table are in place before http.start(), so no request can reach a half-filled
     * map. A port already in use makes HttpServer.create throw.
     */
    public SchoolServer(int port) throws IOException {
        // A missing /seed.json gives a null stream and the constructor fails; a seed whose top
        // level is not a JSON object fails at getAsJsonObject.
        store = JsonParser.parseReader(new InputStreamReader(
                SchoolServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        handlers.put("getFreeTeachers", this::getFreeTeachers);
        handlers.put("issueOutpass", this::issueOutpass);
        handlers.put("getClasses", this::getClasses);

        // notifications and outpasses
        handlers.put("retrieveNotifications", this::retrieveNotifications);
        handlers.put("markNotificationRead", this::markNotificationRead);
        handlers.put("getOutpasses", this::getOutpasses);

        // timetables
        handlers.put("getTeacherTimeTable", this::getTeacherTimeTable);
        handlers.put("getTimeTable", this::getTimeTable);
        handlers.put("getStudentTimeTable", this::getStudentTimeTable);

        // work and notice details, files
        handlers.put("getWorkDetails", this::getWorkDetails);
        handlers.put("getNoticeDetails", this::getNoticeDetails);
        handlers.put("updateWork", this::updateWork);
        // Both go through setApprovalStatus and differ only in the number stored; 0, the third
        // state, is the one addWork gives a new work, and approvalList reads 0 and 1.
        handlers.put("approveWork", body -> setApprovalStatus(body, 1));
        handlers.put("rejectWork", body -> setApprovalStatus(body, 2));
        // The last argument only names the thing in the Failed message, so an unknown WorkId
        // answers "Work not found."
        handlers.put("deleteWork", body -> delete("Works", "WorkId", body.get("WorkId"), "Work"));
        handlers.put("deleteNotice", body -> delete("Notices", "NoticeId", body.get("NoticeId"), "Notice"));
        handlers.put("markWorkSeen", this::markWorkSeen);
        handlers.put("markNoticeSeen", this::markNoticeSeen);

        // work lists
        handlers.put("getPreviousWorks", this::getPreviousWorks);
        handlers.put("getDayReport", this::getDayReport);
        handlers.put("getWorks", this::getWorks);
        handlers.put("getNotices", this::getNotices);
        // One list builder serves both, told apart by the ApprovalStatus kept (0 pending, 1
        // approved) and by the answer key the app reads.
        handlers.put("getPendingApprovals", body -> approvalList(body, 0, "PendingApprovals"));
        handlers.put("getApprovedWorks", body -> approvalList(body, 1, "ApprovedWorks"));

        // notice lists
        handlers.put("getParentNotices", this::getParentNotices);
        handlers.put("getClassNotices", this::getClassNotices);
        handlers.put("getUserNotices", this::getUserNotices);

        // students
        handlers.put("searchStudent", this::searchStudent);
        handlers.put("getStudentList", this::getStudentList);

        // performance
        handlers.put("getClassResults", body -> classResults(body, "Class"));
        handlers.put("getTermClassResults", body -> classResults(body, "Term"));
        handlers.put("getStudentTests", body -> studentTests(body, "Class"));
        handlers.put("getTermStudentTests", body -> studentTests(body, "Term"));
        handlers.put("getStudentSubjects", this::getStudentSubjects);

        // cards
        handlers.put("getTeacherWarningCards", this::getTeacherWarningCards);
        handlers.put("getIssueStudentWarningCards", this::getIssueStudentWarningCards);
        handlers.put("getStudentWarningCards", this::getStudentWarningCards);
        handlers.put("getPreviousWarningCards", this::getPreviousWarningCards);
        handlers.put("getWarningCardDetails", this::getWarningCardDetails);
        handlers.put("getClassStudentCards", this::getClassStudentCards);

        // planner, syllabus, links, contacts, events
        handlers.put("getDiaryEntries", this::getDiaryEntries);
        handlers.put("getSyllabusCovered", this::getSyllabusCovered);
        handlers.put("getStudyLinks", this::getStudyLinks);
        handlers.put("deleteStudyLink", this::deleteStudyLink);
        handlers.put("getOfficeContacts", this::getOfficeContacts);
        handlers.put("addEvent", this::addEvent);

        // online schedules
        handlers.put("getStaffOnlineSchedules", this::getStaffOnlineSchedules);
        handlers.put("getStudentOnlineSchedules", this::getStudentOnlineSchedules);
        handlers.put("deleteOnlineSchedule", this::deleteOnlineSchedule);
        handlers.put("addOnlineSchedule", this::addOnlineSchedule);
        handlers.put("createMeetingLink", this::createMeetingLink);

        // bus
        handlers.put("getTripDetails", this::getTripDetails);
        handlers.put("getRouteStudents", this::getRouteStudents);
        // Both read the LocationLog rows of one trip; the live location keeps only the last point,
        // the history keeps all of them.
        handlers.put("getLiveLocation", body -> tripLocations(body, true));
        handlers.put("getRouteHistory", body -> tripLocations(body, false));

        // issued cards and tests with their marks
        handlers.put("addWarningCard", this::addWarningCard);
        handlers.put("getTestDetails", this::getTestDetails);
        handlers.put("addTest", this::addTest);
        handlers.put("updateTest", this::updateTest);

        // seen lists, comments, homework submissions
        handlers.put("getWorkSeen", this::getWorkSeen);
        handlers.put("getNoticeSeen", this::getNoticeSeen);
        handlers.put("getComments", this::getComments);
        handlers.put("addComment", this::addComment);
        handlers.put("getSubmission", this::getSubmission);
        handlers.put("addSubmission", this::addSubmission);

        // new works and notices
        handlers.put("addWork", this::addWork);
        handlers.put("addNotice", this::addNotice);
        // A backlog of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context at the root receives every path, so dispatch by method name happens in
        // handle rather than in the HTTP server.
        http.createContext("/", this::handle);
        // start returns at once; requests are then served on the background thread that start
        // creates.
        http.start();
    }

    public static void main(String[] args) throws IOException {
        // Without an argument it listens on 8080; an argument that is not a number makes
        // Integer.parseInt throw before any server exists. Pass 0 for a free port.
        SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        // Reads the port actually bound, so after a port of 0 it gives the chosen one. The
        // trailing slash lets a caller append a method name such as getClasses directly.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public JsonObject getStore() {
        // The live object the handlers change, not a copy. A caller that reads or edits it while
        // requests may run should hold its monitor, as handle does, so as not to interleave with a
        // handler.
        return store;
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges in progress to finish.
        http.stop(0);
    }

    /**
     * Files are tried first, and only for GET; a GET that names no file falls through and gets 404
     * like any other non-POST. A wrong or missing Token still answers 200 with Status Failed, so
     * the app reads the failure from the body. Exceptions from a malformed body, or from a handler
     * reading a field that wasn't sent, are not caught here.
     */
    private void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET") && serveFile(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        // Only the last segment counts: /svc/getClasses and /getClasses both reach getClasses,
        // while "/" gives an empty name and so a 404.
        Function<JsonObject, JsonObject> handler = handlers.get(path.substring(path.lastIndexOf('/') + 1));
        JsonObject answer;
        int code = 200;
        if (handler == null || !exchange.getRequestMethod().equals("POST")) {
            code = 404;
            answer = failed("No such method: " + path);
        } else if (!store.get("Token").getAsString().equals(exchange.getRequestHeaders().getFirst("Token"))) {
            // A request without a Token header gets null from getFirst, which never equals the
            // stored token, so it lands here too.
            answer = failed("Invalid token.");
        } else {
            // The body must be a JSON object; an empty or array body makes getAsJsonObject throw.
            JsonObject body = JsonParser.parseReader(new InputStreamReader(
                    exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            // One handler runs at a time, so nextId and the add that follows it can't interleave
            // between two requests. The same holds for the read-then-write of SeenBy or
            // SubmittedBy.
            synchronized (store) {
                answer = handler.apply(body);
            }
        }
        // The length sent is the byte count after UTF-8 encoding, not the character count, so
        // names with non-ASCII letters are not cut short.
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        // Closing the response body ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ----- store helpers

    JsonArray table(String name) {
        // Creates a missing table as an empty array, so handlers on a sparse seed see no rows
        // instead of null. Even a read thus adds the empty table to store, where getStore shows
        // it.
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    /** The first row whose key holds value. */
    static JsonObject find(JsonArray rows, String key, JsonElement value) {
        // A linear scan that stops at the first match, so a later row with the same key is never
        // found; every row must be a JSON object or getAsJsonObject throws.
        for (JsonElement row : rows) {
            if (sameId(row.getAsJsonObject().get(key), value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Ids the app sends as numbers or as strings: the same id when their texts are. */
    static boolean sameId(JsonElement a, JsonElement b) {
        // Compared as text: 101 and "101" are one id, while a missing key, JSON null, an array or
        // an object never matches anything, not even itself.
        return a != null && b != null && a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsString().equals(b.getAsString());
    }

    /** Whether the teacher teaches a subject to the class. */
    boolean teaches(JsonElement teacherId, JsonElement classId) {
        // Any subject counts: one TeacherClasses row pairing the two ids is enough.
        for (JsonElement row : table("TeacherClasses")) {
            JsonObject teaching = row.getAsJsonObject();
            if (sameId(teaching.get("TeacherId"), teacherId) && sameId(teaching.get("ClassId"), classId)) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the student's row with the ClassName of its class. */
    JsonObject withClassName(JsonObject student) {
        // The copy keeps the stored row free of the added ClassName. The student's ClassId must
        // name a row of Classes; otherwise find gives null and the chained get throws.
        JsonObject row = student.deepCopy();
        row.add("ClassName", find(table("Classes"), "ClassId", student.get("ClassId")).get("ClassName"));
        return row;
    }

    /** The rows of the table whose key holds value, in their order. */
    JsonArray where(String name, String key, JsonElement value) {
        // The matching rows themselves go into the new array, not copies, so a caller that adds
        // fields to them changes the store.
        JsonArray rows = new JsonArray();
        for (JsonElement row : table(name)) {
            if (sameId(row.getAsJsonObject().get(key), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Stores the fields sent, less DbCon, as a new row of the table with the next Id, and gives it. */
    JsonObject insert(String name, JsonObject body) {
        // The body is deep-copied, so later edits to the request object don't reach the stored
        // row, and an Id sent in the body is overwritten. The stored row is returned, so fields a
        // caller adds afterwards, such as StudentName or Link, stay in the table.
        JsonObject row = body.deepCopy();
        row.remove("DbCon");
        // Every row already in the table must hold a numeric Id, or nextId throws.
        row.addProperty("Id", nextId(table(name), "Id"));
        table(name).add(row);
        return row;
    }

    /** One more than the highest key of the rows. */
    static int nextId(JsonArray rows, String key) {
        // Starting at 0 makes the first id of an empty table 1. Gaps are not reused but the top id
        // is: with ids 3 and 7 the next is 8, and after deleting 8 the next is 8 again.
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    /** The rows from offset "ChunkStart", at most "ChunkSize" of them (all when none is sent). */
    static JsonArray page(JsonArray rows, JsonObject body) {
        // ChunkStart here is an offset into rows. With 10 rows, ChunkStart 4 and ChunkSize 3, the
        // chunk is the rows at indexes 4, 5 and 6. A negative start counts from 0, and a start
        // past the end or a size of 0 gives an empty chunk.
        int start = body.has("ChunkStart") ? body.get("ChunkStart").getAsInt() : 0;
        int size = body.has("ChunkSize") ? body.get("ChunkSize").getAsInt() : rows.size();
        JsonArray chunk = new JsonArray();
        for (int i = Math.max(start, 0); i < rows.size() && chunk.size() < size; i++) {
            chunk.add(rows.get(i));
        }
        return chunk;
    }

    /** A page of the rows after the one whose key is the cursor "ChunkStart" (from the first when none is). */
    static JsonArray after(JsonArray rows, String key, JsonObject body) {
        // The copy leaves the caller's body alone while its ChunkStart becomes an offset. It is 0
        // when the cursor (such as -1) matches no row, else one past the matching row. The loop
        // doesn't stop at a match, so with a repeated key the last match wins. Example: WorkIds 9,
        // 7, 4, 2 with cursor 7 give offset 2, so the page begins at 4.
        JsonObject offset = body.deepCopy();
        offset.addProperty("ChunkStart", 0);
        for (int i = 0; i < rows.size(); i++) {
            if (sameId(rows.get(i).getAsJsonObject().get(key), body.get("ChunkStart"))) {
                offset.addProperty("ChunkStart", i + 1);
            }
        }
        return page(rows, offset);
    }

    /** The rows of the table that kept holds, the last added first. */
    JsonArray newest(String name, java.util.function.Predicate<JsonObject> kept) {
        // Newest means last appended, not latest by any date field, since the table is walked from
        // its end. The rows kept are the stored ones, not copies.
        JsonArray rows = new JsonArray();
        for (int i = table(name).size() - 1; i >= 0; i--) {
            if (kept.test(table(name).get(i).getAsJsonObject())) {
                rows.add(table(name).get(i));
            }
        }
        return rows;
    }

    /** Whether the notice is the school's, or to the student's class, or to the student. */
    static boolean reaches(JsonObject notice, JsonObject student) {
        // A notice without EntityFor throws here. For Class, the recipients' Ids are compared with
        // the student's ClassId. For any EntityFor other than School or Class, they are compared
        // with the StudentId.
        String entity = notice.get("EntityFor").getAsString();
        return entity.equals("School") || find(notice.getAsJsonArray("Recipients"), "Id",
                student.get(entity.equals("Class") ? "ClassId" : "StudentId")) != null;
    }

    /**
     * Fresh objects every call, so a handler can add its own fields without touching another
     * answer.
     */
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
        // Id must be a number: 3, for example, picks DAYS.get(2), Wednesday, and anything outside
        // 1 to 7 is refused.
        int day = body.get("Id").getAsInt();
        if (day < 1 || day > DAYS.size()) {
            return failed("Unknown day " + day + ".");
        }
        JsonArray free = new JsonArray();
        for (JsonElement teacher : table("Teachers")) {
            boolean busy = false;
            for (JsonElement entry : table("TimeTable")) {
                JsonObject period = entry.getAsJsonObject();
                // TeacherId is compared with equals rather than sameId, so the ids must be written
                // alike in TimeTable and Teachers; a number and a numeric string differ. The loop
                // runs on after a match, and |= keeps busy true once set.
                busy |= period.get("Day").getAsString().equals(DAYS.get(day - 1))
                        && period.get("TeacherId").equals(teacher.getAsJsonObject().get("Id"));
            }
            if (!busy) {
                // The stored teacher row goes into the answer as it is.
                free.add(teacher);
            }
        }
        JsonObject answer = success();
        answer.add("FreeTeachersInfo", free);
        return answer;
    }

    /** Stores an outpass for "StudentId" with the fields sent. */
    private JsonObject issueOutpass(JsonObject body) {
        // The student must exist. Every other field sent (less DbCon) becomes part of the stored
        // outpass, with a new Id.
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        insert("Outpasses", body).add("StudentName", student.get("Name"));
        JsonObject answer = success();
        answer.addProperty("Message", "Outpass issued.");
        return answer;
    }

    /** All classes for Id -1; else the classes, with their subject, where teacher "Id" has a period. */
    private JsonObject getClasses(JsonObject body) {
        // Id must be numeric; -1 lists every class as a copy of the table, without subjects.
        int teacherId = body.get("Id").getAsInt();
        JsonArray classes = new JsonArray();
        if (teacherId == -1) {
            classes = table("Classes").deepCopy();
        } else {
            for (JsonElement entry : table("TimeTable")) {
                JsonObject period = entry.getAsJsonObject();
                // TimeTable TeacherId must be numeric as well, since it is read with getAsInt.
                if (period.get("TeacherId").getAsInt() != teacherId) {
                    continue;
                }
                // The class must exist in Classes, or find gives null and deepCopy throws. A
                // period whose subject is unknown adds the class without SubjectId and
                // SubjectName.
                JsonObject row = find(table("Classes"), "ClassId", period.get("ClassId")).deepCopy();
                JsonObject subject = find(table("Subjects"), "SubjectId", period.get("SubjectId"));
                if (subject != null) {
                    row.add("SubjectId", subject.get("SubjectId"));
                    row.add("SubjectName", subject.get("SubjectName"));
                }
                // contains compares whole objects. A class taught in one subject over many periods
                // therefore appears once, while a class taught in two subjects appears twice, once
                // with each.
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

    /**
     * "RetreiveNotification": the notifications of user "UserId" of type "UserTypeId" (all users
     * of the type for "-1"), newest first, unread ("StatusId" 0), read (1) or both (-1), of
     * category "CategoryId" (-1 all), after the cursor "ChunkStart" (the last id of the page
     * before, -1 for the first page), at most "ChunkSize" of them.
     */
    private JsonObject retrieveNotifications(JsonObject body) {
        // StatusId, CategoryId and ChunkStart must be numbers, and ChunkStart here is a
        // notification Id, not an offset. StatusId 1 keeps read rows and 0 unread ones, so IsRead
        // must be a boolean on every row of the type.
        int status = body.get("StatusId").getAsInt();
        int category = body.get("CategoryId").getAsInt();
        int cursor = body.get("ChunkStart").getAsInt();
        // Compared as text, so UserId sent as the number -1 or the string "-1" both mean every
        // user.
        boolean allUsers = body.get("UserId").getAsString().equals("-1");
        // Only ids below the cursor are kept, so the next page starts under the last id shown.
        // With ids 1 to 10 appended in order and ChunkSize 3, a cursor of -1 gives 10, 9, 8, and a
        // cursor of 8 then gives 7, 6, 5. This relies on ids rising with insertion order.
        JsonArray found = newest("Notifications", row -> sameId(row.get("UserTypeId"), body.get("UserTypeId"))
                && (allUsers || sameId(row.get("UserId"), body.get("UserId")))
                && (status == -1 || row.get("IsRead").getAsBoolean() == (status == 1))
                && (category == -1 || row.getAsJsonObject("Type").get("CategoryId").getAsInt() == category)
                && (cursor == -1 || row.get("Id").getAsInt() < cursor));
        // The cursor is already applied by the filter, so the page is taken from offset 0 with
        // only ChunkSize copied over. ChunkSize must be sent: a missing one is stored as JSON
        // null, and page then fails on getAsInt.
        JsonObject size = new JsonObject();
        size.add("ChunkSize", body.get("ChunkSize"));
        JsonObject answer = success();
        answer.add("RetreiveNotification", page(found, size));
        return answer;
    }

    /** Marks the notification "Id" read. */
    private JsonObject markNotificationRead(JsonObject body) {
        JsonObject row = find(table("Notifications"), "Id", body.get("Id"));
        if (row == null) {
            return failed("Notification not found.");
        }
        // Marking an already read notification again changes nothing and still answers Success.
        row.addProperty("IsRead", true);
        return success();
    }

    /**
     * "Outpasses": those of student "StudentId" (all for -1), newest first, with the student's
     * class, contact number and father, and the name of the teacher who issued each.
     */
    private JsonObject getOutpasses(JsonObject body) {
        // StudentId must be a number here, though the match below compares as text.
        boolean all = body.get("StudentId").getAsInt() == -1;
        JsonArray rows = table("Outpasses");
        JsonArray outpasses = new JsonArray();
        // Walked from the end, so the last outpass issued comes first.
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (!all && !sameId(row.get("StudentId"), body.get("StudentId"))) {
                continue;
            }
            // The outpass's student must still be in Students, or withClassName gets null and
            // throws.
            JsonObject student = withClassName(find(table("Students"), "StudentId", row.get("StudentId")));
            // The copy gets the extra fields, so the stored outpass keeps IssuedBy as an id.
            JsonObject outpass = row.deepCopy();
            outpass.add("ClassName", student.get("ClassName"));
            outpass.add("ContactNo", student.get("ContactNo"));
            outpass.add("FatherName", student.get("FatherName"));
            // The seed's teachers sign in with their teacher id as user id (res/values/settings.xml).
            JsonObject teacher = find(table("Teachers"), "Id", row.get("IssuedBy"));
            // When no teacher matches, IssuedBy is left as the raw id stored when the outpass was
            // issued.
            if (teacher != null) {
                outpass.add("IssuedBy", teacher.get("TeacherName"));
            }
            outpasses.add(outpass);
        }
        JsonObject answer = success();
        answer.add("Outpasses", outpasses);
        return answer;
    }

    // ----- timetables

    /** The periods of teacher "TeacherId", every day. */
    private JsonObject getTeacherTimeTable(JsonObject body) {
        // The teacher's stored Id, not the one sent, is passed on, so "4" and 4 both work here
        // even though periods compares numbers.
        JsonObject teacher = find(table("Teachers"), "Id", body.get("TeacherId"));
        if (teacher == null) {
            return failed("Teacher not found.");
        }
        return periods("TeacherId", teacher.get("Id").getAsInt());
    }

    /** The periods of class "ClassId", every day. */
    private JsonObject getTimeTable(JsonObject body) {
        // No class check: an unknown ClassId answers Success with an empty TimeTableData.
        return periods("ClassId", body.get("ClassId").getAsInt());
    }

    /** The periods of class "ClassId" for its student "StudentId". */
    private JsonObject getStudentTimeTable(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        // ClassId is compared with equals, so the one sent must have the same JSON type as the
        // stored one; "3" against 3 gives Failed.
        if (student == null || !student.get("ClassId").equals(body.get("ClassId"))) {
            return failed("Student not found in this class.");
        }
        return periods("ClassId", student.get("ClassId").getAsInt());
    }

    /** "TimeTableData": the TimeTable rows whose "key" is value, with their class, subject and teacher names. */
    private JsonObject periods(String key, int value) {
        // Every TimeTable row must hold the key as a number. Each kept period's class, subject and
        // teacher must exist, or a lookup gives null and the chained get throws.
        JsonArray entries = new JsonArray();
        for (JsonElement row : table("TimeTable")) {
            JsonObject period = row.getAsJsonObject();
            if (period.get(key).getAsInt() != value) {
                continue;
            }
            // The copy takes the names, leaving the stored period with ids only.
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

    /**
     * Answers a GET of one of the server's files (Pics/, WorkImages/, NoticeImages/, UploadedPdf/)
     * from the files/ folder beside seed.json, or from those the app sent (the Files table, by
     * Path); false when there is no such file.
     */
    private boolean serveFile(HttpExchange exchange) throws IOException {
        // The path comes from the request URI, so a GET of /Pics/a.png looks for the resource
        // /files/Pics/a.png. A bundled file wins over a Files row with the same Path. Only the
        // Files lookup holds the lock; the bytes are decoded and sent outside it.
        String path = exchange.getRequestURI().getPath();
        java.io.InputStream file = SchoolServer.class.getResourceAsStream("/files" + path);
        JsonObject kept;
        synchronized (store) {
            kept = find(table("Files"), "Path", new com.google.gson.JsonPrimitive(path));
        }
        if (file == null && kept != null) {
            // Content must be Base64, or the decoder throws.
            file = new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(kept.get("Content").getAsString()));
        }
        if (file == null) {
            return false;
        }
        byte[] bytes;
        try (java.io.InputStream in = file) {
            bytes = in.readAllBytes();
        }
        // The type is guessed from the file name's extension, so a .png goes out as image/png and
        // an unknown extension as application/octet-stream.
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
        // Used for the bare ids of SeenBy and SubmittedBy. A null array throws here, so a work
        // must carry both arrays, as addWork gives it.
        for (JsonElement each : ids) {
            if (sameId(each, id)) {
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
        // IsWorkSubmitted is worked out for the student sent and added to the copy, so the stored
        // work keeps no per-student flag.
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
        // Added to the copy only; a notice without SelectedDate gets JSON null there.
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
        // Only Description changes; a body without it stores JSON null there.
        work.add("Description", body.get("Description"));
        return success();
    }

    /** Sets the approval state of the work "WorkId": 1 approved, 2 not approved. */
    private JsonObject setApprovalStatus(JsonObject body, int status) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        // Overwrites whatever state the work had, so a rejected work can be approved later and the
        // reverse.
        work.addProperty("ApprovalStatus", status);
        return success();
    }

    /** Removes the row whose key holds id from the table. */
    private JsonObject delete(String table, String key, JsonElement id, String what) {
        // Only this one row goes; comments, submissions and files that name the same id stay in
        // their tables.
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
            // The check is by text but the id is stored as a number, so a StudentId sent as "12"
            // is kept as 12. A non-numeric one makes getAsInt throw.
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
        // The Id is stored as a number and contains compares whole objects, so {Student, "5"} and
        // {Student, 5} count as one mark, while an Entity spelled differently counts as another.
        if (!notice.getAsJsonArray("SeenBy").contains(seen)) {
            notice.getAsJsonArray("SeenBy").add(seen);
        }
        return success();
    }

    // ----- work lists

    /** The works of teacher class "TeacherClassId", newest first, a page after the work "ChunkStart". */
    private JsonObject getPreviousWorks(JsonObject body) {
        JsonObject answer = success();
        // The list is filtered and ordered newest first before the WorkId cursor is applied, so
        // the page after work ChunkStart continues with older works.
        answer.add("PrevWorks", after(newest("Works", work -> sameId(work.get("TeacherClassId"), body.get("TeacherClassId"))), "WorkId", body));
        return answer;
    }

    /** The "PENDING" works of student "StudentId" on "EffectiveDate" (see studentWorks). */
    private JsonObject getDayReport(JsonObject body) {
        // The whole list goes into the report, without a page; the EffectiveText sent still
        // decides the filter.
        JsonArray works = studentWorks(body);
        if (works == null) {
            return failed("Student not found.");
        }
        JsonObject report = new JsonObject();
        report.add("Works", works);
        JsonObject answer = success();
        answer.add("DayReport", report);
        return answer;
    }

    /** The works of student "StudentId" (see studentWorks), a page after the work "ChunkStart". */
    private JsonObject getWorks(JsonObject body) {
        JsonArray works = studentWorks(body);
        if (works == null) {
            return failed("Student not found.");
        }
        JsonObject answer = success();
        // Paged by WorkId cursor over the newest-first list, like the teacher's list.
        answer.add("Works", after(works, "WorkId", body));
        return answer;
    }

    /**
     * The approved works of the class of student "StudentId", newest first, each with
     * IsWorkSubmitted; unless "EffectiveText" is ALL only those due on "EffectiveDate", and for
     * PENDING only those the student hasn't submitted. Null when there is no such student.
     */
    private JsonArray studentWorks(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return null;
        }
        // Case is ignored, so pending and PENDING alike hide works the student has handed in.
        boolean pending = body.get("EffectiveText").getAsString().equalsIgnoreCase("PENDING");
        JsonArray works = new JsonArray();
        // A work must have ApprovalStatus 1 to reach a student; works from addWork start at 0 and
        // stay hidden until approveWork.
        for (JsonElement work : newest("Works", work -> sameId(work.get("ClassId"), student.get("ClassId"))
                && work.get("ApprovalStatus").getAsInt() == 1 && onEffectiveDate(work, body))) {
            boolean submitted = holdsId(work.getAsJsonObject().getAsJsonArray("SubmittedBy"), student.get("StudentId"));
            // Kept unless the list is PENDING and the work is already submitted; each row is a
            // copy carrying the student's own IsWorkSubmitted.
            if (!(pending && submitted)) {
                JsonObject row = work.getAsJsonObject().deepCopy();
                row.addProperty("IsWorkSubmitted", submitted);
                works.add(row);
            }
        }
        return works;
    }

    /** The notices that reach student "StudentId" (on "EffectiveDate" unless ALL), newest first, a page. */
    private JsonObject getNotices(JsonObject body) {
        // The student must exist; the class and student ids that reaches uses come from the stored
        // row.
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        // onEffectiveDate reads the notice's Date, so a notice stored with an empty Date shows
        // only when EffectiveText is ALL.
        JsonArray notices = newest("Notices", notice -> reaches(notice, student) && onEffectiveDate(notice, body));
        JsonObject answer = success();
        answer.add("Notices", after(notices, "NoticeId", body));
        return answer;
    }

    /** The works of teacher "TeacherId" in the approval state, newest first, dated "MMM dd yyyy hh:mm". */
    private JsonObject approvalList(JsonObject body, int status, String key) {
        // TeacherId is compared as text; the rows are copies, so the reformatted dates never reach
        // the store.
        JsonArray works = new JsonArray();
        for (JsonElement work : newest("Works", work -> sameId(work.get("TeacherId"), body.get("TeacherId"))
                && work.get("ApprovalStatus").getAsInt() == status)) {
            JsonObject row = work.getAsJsonObject().deepCopy();
            for (String date : new String[] {"Date", "SelectedDate"}) {
                // Date and SelectedDate must read MM/dd/yyyy HH:mm:ss, as addWork writes them. One
                // that doesn't parse comes out as JSON null, since reformat gives null and
                // addProperty stores that.
                row.addProperty(date, reformat("MM/dd/yyyy HH:mm:ss", row.get(date).getAsString(), "MMM dd yyyy hh:mm"));
            }
            works.add(row);
        }
        JsonObject answer = success();
        answer.add(key, works);
        return answer;
    }

    /** Whether "EffectiveText" is ALL or the row's "Date" falls on "EffectiveDate" ("MMM dd, yyyy"). */
    private static boolean onEffectiveDate(JsonObject row, JsonObject body) {
        // EffectiveDate is read and rewritten before ALL is checked, so it must be sent even for
        // ALL. Otherwise the day in MMM dd, yyyy becomes MM/dd/yyyy and must begin the row's Date,
        // so a Date in MM/dd/yyyy HH:mm:ss form matches at any time that day. An EffectiveDate
        // that doesn't parse gives null and matches nothing.
        String day = reformat("MMM dd, yyyy", body.get("EffectiveDate").getAsString(), "MM/dd/yyyy");
        return body.get("EffectiveText").getAsString().equalsIgnoreCase("ALL")
                || day != null && row.get("Date").getAsString().startsWith(day);
    }

    // ----- notice lists

    /** The notices of parent "Id": the school's, and those sent to a child's class or to a child. */
    private JsonObject getParentNotices(JsonObject body) {
        // The parent is known only through the ParentId of its children, and a parent with none
        // answers Failed; the order newest gives them doesn't matter here.
        JsonArray children = newest("Students", student -> sameId(student.get("ParentId"), body.get("Id")));
        if (children.size() == 0) {
            return failed("Parent not found.");
        }
        // A notice is kept when it reaches any one of the children, and it is listed once however
        // many it reaches.
        return notices(body, notice -> {
            boolean sent = false;
            for (JsonElement child : children) {
                sent |= reaches(notice, child.getAsJsonObject());
            }
            return sent;
        });
    }

    /** The notices that user "UserId" sent from teacher class "TeacherClassId". */
    private JsonObject getClassNotices(JsonObject body) {
        // Both ids are compared as text.
        return notices(body, notice -> sameId(notice.get("TeacherClassId"), body.get("TeacherClassId"))
                && sameId(notice.get("CreatedBy"), body.get("UserId")));
    }

    /** The notices that user "UserId" sent. */
    private JsonObject getUserNotices(JsonObject body) {
        return notices(body, notice -> sameId(notice.get("CreatedBy"), body.get("UserId")));
    }

    /**
     * "ShowNotices": a page of the notices kept, the newest (by creation date, "SelectedDate") first,
     * after the notice "ChunkStart" (the app sends -1 for the first page).
     */
    private JsonObject notices(JsonObject body, java.util.function.Predicate<JsonObject> kept) {
        // Collected in table order and then sorted, so the answer doesn't depend on insertion
        // order.
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement row : table("Notices")) {
            if (kept.test(row.getAsJsonObject())) {
                found.add(row.getAsJsonObject());
            }
        }
        // SelectedDate is turned into yyyyMMdd so that text order is date order, which month-first
        // text would break across years. NoticeId breaks ties, and reversed() turns the whole
        // order round: newest day first and, within a day, the higher NoticeId first (6 before 4).
        // Every kept notice's SelectedDate must parse as MM/dd/yyyy, since a null key makes the
        // comparison throw.
        found.sort(java.util.Comparator.comparing((JsonObject notice) -> reformat("MM/dd/yyyy",
                notice.get("SelectedDate").getAsString(), "yyyyMMdd")).thenComparing(notice -> notice.get("NoticeId").getAsInt()).reversed());
        JsonArray rows = new JsonArray();
        found.forEach(rows::add);
        JsonObject answer = success();
        // The cursor is a NoticeId; -1 matches no notice, so the first page starts at the top.
        answer.add("ShowNotices", after(rows, "NoticeId", body));
        return answer;
    }

    // ----- students

    /**
     * The students whose name holds "Searchstring" in any case; for a teacher ("TeacherId" not
     * -1) only those of the classes the teacher teaches.
     */
    private JsonObject searchStudent(JsonObject body) {
        // Lowercased on both sides, so the search ignores case; an empty Searchstring matches
        // every student.
        String text = body.get("Searchstring").getAsString().toLowerCase();
        // TeacherId must be numeric for this check, though teaches then compares it as text.
        int teacherId = body.get("TeacherId").getAsInt();
        JsonArray found = new JsonArray();
        for (JsonElement row : table("Students")) {
            JsonObject student = row.getAsJsonObject();
            if (student.get("Name").getAsString().toLowerCase().contains(text)
                    && (teacherId == -1 || teaches(body.get("TeacherId"), student.get("ClassId")))) {
                // Each hit is a copy with ClassName, so the stored student gains nothing.
                found.add(withClassName(student));
            }
        }
        JsonObject answer = success();
        answer.add("Students", found);
        return answer;
    }

    /** The students of class "ClassId", by roll number for "SortBy" RollNo, else by name. */
    private JsonObject getStudentList(JsonObject body) {
        List<JsonObject> students = new java.util.ArrayList<>();
        // ClassId is matched as text. Each student is a copy, so sorting and later additions, such
        // as the ObtainedMarks getTestDetails adds, leave the table alone.
        for (JsonElement row : where("Students", "ClassId", body.get("ClassId"))) {
            students.add(withClassName(row.getAsJsonObject()));
        }
        // SortBy must be sent and is compared with exact case; any other value, rollno included,
        // sorts by name.
        if ("RollNo".equals(body.get("SortBy").getAsString())) {
            // List.sort keeps table order among equal keys, so two students with one roll number
            // stay in the order they were stored.
            students.sort(java.util.Comparator.comparingInt(student -> student.get("RollNo").getAsInt()));
        } else {
            students.sort(java.util.Comparator.comparing(student -> student.get("Name").getAsString().toLowerCase()));
        }
        JsonArray list = new JsonArray();
        students.forEach(list::add);
        JsonObject answer = success();
        answer.add("Students", list);
        return answer;
    }

    // ----- performance

    /** The tests of the type ("Class" or "Term") in subject "SubjectId" of the class. */
    private JsonArray tests(JsonElement classId, JsonObject body, String type) {
        // All three ids are read as numbers, so the class id, the tests' fields and SubjectId must
        // be numbers or numeric strings; TestType must match exactly.
        JsonArray tests = new JsonArray();
        for (JsonElement row : table("Tests")) {
            JsonObject test = row.getAsJsonObject();
            if (test.get("ClassId").getAsInt() == classId.getAsInt() && test.get("TestType").getAsString().equals(type)
                    && test.get("SubjectId").getAsInt() == body.get("SubjectId").getAsInt()) {
                tests.add(test);
            }
        }
        return tests;
    }

    /** The student's marks row of the test, null when none is entered yet. */
    private JsonObject markOf(JsonObject test, JsonObject student) {
        for (JsonElement row : table("Marks")) {
            JsonObject mark = row.getAsJsonObject();
            // TestID and StudentId are compared with equals, so a marks row matches only when its
            // ids have the same JSON type as the test's and the student's. saveTest copies
            // StudentId as sent.
            if (mark.get("TestID").equals(test.get("TestID")) && mark.get("StudentId").equals(student.get("StudentId"))) {
                return mark;
            }
        }
        return null;
    }

    /** The marks of the students who sat the test; an absent student has -1. */
    private JsonArray marksOf(JsonObject test) {
        JsonArray marks = new JsonArray();
        for (JsonElement row : table("Marks")) {
            JsonObject mark = row.getAsJsonObject();
            // A -1 row stands for an absent student and is left out, so averages and ranks cover
            // only those who sat.
            if (mark.get("TestID").equals(test.get("TestID")) && mark.get("ObtainedMarks").getAsDouble() != -1) {
                marks.add(mark.get("ObtainedMarks"));
            }
        }
        return marks;
    }

    /** A copy of the test with the class's average, highest and lowest marks, null before any. */
    private JsonObject withClassMarks(JsonObject test) {
        JsonObject result = test.deepCopy();
        JsonArray marks = marksOf(test);
        // The nulls mean no mark has been seen yet. With marks 40, 55 and an absent -1, marksOf
        // gives 40 and 55, so the average is 47.5, the highest 55 and the lowest 40.
        Double sum = null, highest = null, lowest = null;
        for (JsonElement mark : marks) {
            double value = mark.getAsDouble();
            sum = sum == null ? value : sum + value;
            highest = highest == null ? value : Math.max(highest, value);
            lowest = lowest == null ? value : Math.min(lowest, value);
        }
        // A non-null sum means at least one mark, so the division never meets a size of 0. With no
        // marks, all three fields are stored as JSON null.
        result.addProperty("AvgMarksObtained", sum == null ? null : sum / marks.size());
        result.addProperty("HighestMarks", highest);
        result.addProperty("LowestMarks", lowest);
        return result;
    }

    /** The tests of the type of class "ClassId" in subject "SubjectId", with the class's marks. */
    private JsonObject classResults(JsonObject body, String type) {
        // The class check compares as text, while tests then reads ClassId as a number.
        if (find(table("Classes"), "ClassId", body.get("ClassId")) == null) {
            return failed("Class not found.");
        }
        JsonArray results = new JsonArray();
        for (JsonElement test : tests(body.get("ClassId"), body, type)) {
            results.add(withClassMarks(test.getAsJsonObject()));
        }
        JsonObject answer = success();
        answer.add("ClassResults", results);
        return answer;
    }

    /** The tests of the type in subject "SubjectId" that student "StudentId" has marks for, with the rank. */
    private JsonObject studentTests(JsonObject body, String type) {
        // The student must exist; its stored ClassId, not one sent, picks the tests.
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        JsonArray results = new JsonArray();
        for (JsonElement row : tests(student.get("ClassId"), body, type)) {
            JsonObject mark = markOf(row.getAsJsonObject(), student);
            // Tests without any marks row for the student are left out, but a -1 row (absent) is
            // kept.
            if (mark == null) {
                continue;
            }
            JsonObject test = withClassMarks(row.getAsJsonObject());
            // Rank is 1 plus the number of strictly higher marks, so ties share a rank. With 80,
            // 75, 75 and 60, both 75s are 2nd and 60 is 4th. An absent student's -1 ranks below
            // everyone who sat.
            int rank = 1;
            for (JsonElement other : marksOf(row.getAsJsonObject())) {
                rank += other.getAsDouble() > mark.get("ObtainedMarks").getAsDouble() ? 1 : 0;
            }
            test.add("ObtainedMarks", mark.get("ObtainedMarks"));
            test.addProperty("Rank", rank);
            results.add(test);
        }
        JsonObject answer = success();
        answer.add("ListOfAllTest", results);
        return answer;
    }

    /** The subjects that student "StudentId" has marks in, each with the percentage of the tests sat. */
    private JsonObject getStudentSubjects(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        JsonArray subjects = new JsonArray();
        for (JsonElement row : table("Subjects")) {
            // Per subject, marks and totals are summed over every test the student sat in it,
            // whatever its type: 30 of 50 and 45 of 50 give 75 of 100, a Percentage of 75.0.
            double obtained = 0, total = 0;
            for (JsonElement entry : table("Tests")) {
                JsonObject test = entry.getAsJsonObject();
                JsonObject mark = markOf(test, student);
                // SubjectId is compared with equals, so Tests and Subjects must write it alike; -1
                // (absent) tests add to neither sum.
                if (test.get("SubjectId").equals(row.getAsJsonObject().get("SubjectId")) && mark != null
                        && mark.get("ObtainedMarks").getAsDouble() != -1) {
                    obtained += mark.get("ObtainedMarks").getAsDouble();
                    total += test.get("TotalMarks").getAsDouble();
                }
            }
            // A subject with nothing summed is left out, which also keeps the division away from
            // 0.
            if (total > 0) {
                JsonObject subject = row.getAsJsonObject().deepCopy();
                subject.addProperty("Percentage", 100 * obtained / total);
                subjects.add(subject);
            }
        }
        JsonObject answer = success();
        answer.add("Subjects", subjects);
        return answer;
    }

    // ----- cards

    /** The cards that teacher "Id" gave. */
    private JsonObject getTeacherWarningCards(JsonObject body) {
        // Teacher only: the null student id means any student. Every card query also needs
        // CardType.
        return cards(body, null, body.get("Id"));
    }

    /** The cards that teacher "Id" gave student "StudentId". */
    private JsonObject getIssueStudentWarningCards(JsonObject body) {
        return cards(body, body.get("StudentId"), body.get("Id"));
    }

    /** The cards of student "Id". */
    private JsonObject getStudentWarningCards(JsonObject body) {
        // Here the student's id comes in as Id, not StudentId.
        return cards(body, body.get("Id"), null);
    }

    /** The cards of student "StudentId", whoever gave them. */
    private JsonObject getPreviousWarningCards(JsonObject body) {
        return cards(body, body.get("StudentId"), null);
    }

    /** The card "Id". */
    private JsonObject getWarningCardDetails(JsonObject body) {
        // Looked up by CardId alone, whatever its CardType.
        JsonObject card = find(table("WarningCards"), "CardId", body.get("Id"));
        if (card == null) {
            return failed("Card not found.");
        }
        JsonObject answer = success();
        answer.add("WarningCard", named(card));
        return answer;
    }

    /**
     * The students of class "ClassId" (of every class that teacher "TeacherId" teaches when it is
     * 0), each with one count per colour of the "CardType" cards: the cards that teacher gave.
     */
    private JsonObject getClassStudentCards(JsonObject body) {
        // ClassId must be numeric; 0 switches to every class that TeacherId teaches.
        int classId = body.get("ClassId").getAsInt();
        JsonArray colours = new JsonArray();
        for (JsonElement row : table("WarningCards")) {
            JsonObject card = row.getAsJsonObject();
            // Colours come from every card of the type in the school, not just this teacher's.
            // There is one per distinct Color (compared as text), with the first ColorName seen,
            // so every student gets the same list, zeros included.
            if (card.get("CardType").getAsString().equalsIgnoreCase(body.get("CardType").getAsString())
                    && find(colours, "Color", card.get("Color")) == null) {
                JsonObject colour = new JsonObject();
                colour.add("Name", card.get("ColorName"));
                colour.add("Color", card.get("Color"));
                colours.add(colour);
            }
        }
        JsonArray students = new JsonArray();
        for (JsonElement row : table("Students")) {
            JsonElement studentClass = row.getAsJsonObject().get("ClassId");
            // For ClassId 0 a student is kept when TeacherId teaches its class; otherwise its
            // class must equal ClassId as a number.
            if (classId == 0 ? !teaches(body.get("TeacherId"), studentClass) : studentClass.getAsInt() != classId) {
                continue;
            }
            JsonObject student = withClassName(row.getAsJsonObject());
            // Reuses cards with this student and this teacher, so the counts cover only that
            // teacher's cards of the type.
            JsonArray given = cards(body, student.get("StudentId"), body.get("TeacherId")).getAsJsonArray("WarningCards");
            JsonArray counts = new JsonArray();
            for (JsonElement colour : colours) {
                JsonObject count = colour.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonElement card : given) {
                    // Colours are compared with equals here. With colours red and yellow and a
                    // student given one red card, the counts are red 1 and yellow 0.
                    n += card.getAsJsonObject().get("Color").equals(count.get("Color")) ? 1 : 0;
                }
                count.addProperty("Count", n);
                counts.add(count);
            }
            student.add("CardColors", counts);
            students.add(student);
        }
        JsonObject answer = success();
        answer.add("Students", students);
        return answer;
    }

    /** The cards of type "CardType" of the student and of the teacher given (null: any), named. */
    private JsonObject cards(JsonObject body, JsonElement studentId, JsonElement teacherId) {
        // CardType is compared without case; a null student or teacher id drops that filter.
        JsonArray cards = new JsonArray();
        for (JsonElement row : table("WarningCards")) {
            JsonObject card = row.getAsJsonObject();
            if (card.get("CardType").getAsString().equalsIgnoreCase(body.get("CardType").getAsString())
                    && (studentId == null || sameId(card.get("StudentId"), studentId))
                    && (teacherId == null || sameId(card.get("TeacherId"), teacherId))) {
                cards.add(named(card));
            }
        }
        JsonObject answer = success();
        answer.add("WarningCards", cards);
        return answer;
    }

    /** The card with the names of its student, the student's class and its teacher. */
    private JsonObject named(JsonObject card) {
        // The copy takes the names. The card's student, that student's class and the card's
        // teacher must all exist, or a lookup gives null and throws.
        JsonObject named = card.deepCopy();
        JsonObject student = find(table("Students"), "StudentId", card.get("StudentId"));
        named.add("StudentName", student.get("Name"));
        named.add("ClassName", find(table("Classes"), "ClassId", student.get("ClassId")).get("ClassName"));
        named.add("TeacherName", find(table("Teachers"), "Id", card.get("TeacherId")).get("TeacherName"));
        return named;
    }

    // ----- planner, syllabus, links, contacts, events

    /** The planner entries of "TeacherClassId", each with its syllabus topics in full. */
    private JsonObject getDiaryEntries(JsonObject body) {
        JsonArray entries = new JsonArray();
        // TeacherClassId is matched as text. Each entry is a copy, so swapping topic ids for
        // topics leaves the stored entry with its ids.
        for (JsonElement row : where("PlannerEntries", "TeacherClassId", body.get("TeacherClassId"))) {
            JsonObject entry = row.getAsJsonObject().deepCopy();
            JsonArray topics = new JsonArray();
            for (JsonElement topicId : row.getAsJsonObject().getAsJsonArray("Syllabus")) {
                // A topic id that matches no Syllabus row puts JSON null in its place.
                topics.add(find(table("Syllabus"), "Id", topicId));
            }
            entry.add("Syllabus", topics);
            entries.add(entry);
        }
        JsonObject answer = success();
        answer.add("DairyEnteries", entries);
        return answer;
    }

    /** The topics of "ClassId" and "SubjectId", each with how many planner entries of "TeacherClassId" cover it. */
    private JsonObject getSyllabusCovered(JsonObject body) {
        JsonArray topics = new JsonArray();
        for (JsonElement row : table("Syllabus")) {
            JsonObject topic = row.getAsJsonObject();
            // ClassId and SubjectId are compared with equals, so they must be sent with the JSON
            // type the Syllabus rows use.
            if (!topic.get("ClassId").equals(body.get("ClassId")) || !topic.get("SubjectId").equals(body.get("SubjectId"))) {
                continue;
            }
            int count = 0;
            for (JsonElement entry : table("PlannerEntries")) {
                JsonObject planned = entry.getAsJsonObject();
                // An entry counts once per topic it lists. contains compares by value, so a topic
                // id stored as text in an entry doesn't match a numeric Id.
                if (planned.get("TeacherClassId").equals(body.get("TeacherClassId"))
                        && planned.getAsJsonArray("Syllabus").contains(topic.get("Id"))) {
                    count++;
                }
            }
            JsonObject item = new JsonObject();
            item.add("Title", topic.get("Title"));
            // Count is sent as text, for example "2".
            item.addProperty("Count", String.valueOf(count));
            topics.add(item);
        }
        JsonObject answer = success();
        answer.add("Syllabus", topics);
        return answer;
    }

    /** The study links that teacher "TeacherId" shared. */
    private JsonObject getStudyLinks(JsonObject body) {
        JsonObject answer = success();
        // The stored link rows go out as they are; TeacherId is matched as text.
        answer.add("StudyLinks", where("StudyLinks", "TeacherId", body.get("TeacherId")));
        return answer;
    }

    /** Deletes the study link "LinkId". */
    private JsonObject deleteStudyLink(JsonObject body) {
        JsonObject link = find(table("StudyLinks"), "LinkId", body.get("LinkId"));
        if (link == null) {
            return failed("Link not found.");
        }
        table("StudyLinks").remove(link);
        JsonObject answer = success();
        answer.addProperty("Message", "Link deleted.");
        return answer;
    }

    /** The office contacts of school "SchoolId". */
    private JsonObject getOfficeContacts(JsonObject body) {
        JsonObject answer = success();
        answer.add("OfficeContacts", where("OfficeContacts", "SchoolId", body.get("SchoolId")));
        return answer;
    }

    /** Stores an event of school "SchoolId" with the fields sent. */
    private JsonObject addEvent(JsonObject body) {
        // Every field sent is stored with a new Id; the answer carries only a message.
        insert("Events", body);
        JsonObject answer = success();
        answer.addProperty("Message", "Event added.");
        return answer;
    }

    // ----- online schedules
    // (the imports stay as they are: the java.util and java.text names are written out)

    /** Schedule dates as stored and answered, and as the add form sends them. */
    static final String SCHEDULE_DATE = "MM/dd/yyyy HH:mm:ss";
    /**
     * The add form's pattern: hh with a is 12-hour time with AM or PM right after the minutes, so
     * 09:30PM reads as 21:30.
     */
    static final String FORM_DATE = "MMM dd yyyy hh:mma";

    /** The schedules on "ForDate" that "UserId" created, or all of them for a coordinator ("IsCord"). */
    private JsonObject getStaffOnlineSchedules(JsonObject body) {
        String userId = body.get("UserId").getAsString();
        // UserId is compared as text with CreatedByUserId; IsCord true shows everyone's schedules,
        // while IsHost still marks only this user's own.
        boolean all = body.get("IsCord").getAsBoolean();
        return schedulesOn(body, row -> all || row.get("CreatedByUserId").getAsString().equals(userId), userId);
    }

    /** The schedules on "ForDate" of the class of "StudentId". */
    private JsonObject getStudentOnlineSchedules(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        if (student == null) {
            return failed("Student not found.");
        }
        // ClassId is compared with equals, which is why addOnlineSchedule stores it as a number.
        // No user id is passed, so IsHost is false on every row.
        return schedulesOn(body, row -> row.get("ClassId").equals(student.get("ClassId")), null);
    }

    /** The day's schedules that the filter keeps, by start time, with the names the list shows. */
    private JsonObject schedulesOn(JsonObject body, java.util.function.Predicate<JsonObject> kept, String userId) {
        // ForDate arrives as MMM dd, yyyy; its MM/dd/yyyy form is matched as the start of
        // DateFrom, which is stored in SCHEDULE_DATE.
        String day = reformat("MMM dd, yyyy", body.get("ForDate").getAsString(), "MM/dd/yyyy");
        if (day == null) {
            return failed("Invalid date.");
        }
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement entry : table("OnlineSchedules")) {
            JsonObject row = entry.getAsJsonObject();
            if (row.get("DateFrom").getAsString().startsWith(day) && kept.test(row)) {
                rows.add(row);
            }
        }
        // Within one day the stored DateFrom texts share their date and use 24-hour time, so text
        // order is start-time order.
        rows.sort(java.util.Comparator.comparing(row -> row.get("DateFrom").getAsString()));
        JsonArray details = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject detail = row.deepCopy();
            // The class must exist. A missing subject, or a creator who is no teacher, gives JSON
            // null for that name rather than failing.
            detail.add("ClassName", find(table("Classes"), "ClassId", row.get("ClassId")).get("ClassName"));
            JsonObject subject = find(table("Subjects"), "SubjectId", row.get("SubjectId"));
            detail.add("SubjectName", subject == null ? null : subject.get("SubjectName"));
            JsonObject teacher = find(table("Teachers"), "Id", row.get("CreatedByUserId"));
            detail.add("TeacherName", teacher == null ? null : teacher.get("TeacherName"));
            int type = row.get("ScheduleType").getAsInt();
            // ScheduleType is replaced by its label and the number moves to Category: 1 is a test,
            // anything else a class.
            detail.addProperty("ScheduleType", type == 1 ? "Online Test" : "Online Class");
            detail.addProperty("Category", type);
            // A null userId never equals the creator's text, so students are never hosts.
            detail.addProperty("IsHost", row.get("CreatedByUserId").getAsString().equals(userId));
            details.add(detail);
        }
        JsonObject answer = success();
        answer.add("ScheduleDetails", details);
        return answer;
    }

    /** Removes the schedule "Id". */
    private JsonObject deleteOnlineSchedule(JsonObject body) {
        // Id is matched as text.
        JsonObject row = find(table("OnlineSchedules"), "Id", body.get("Id"));
        if (row == null) {
            return failed("Schedule not found.");
        }
        table("OnlineSchedules").remove(row);
        return success();
    }

    /**
     * Stores a schedule of class "ClassId" from "DateFrom" till "DateTill"; without a "SubjectId",
     * of the subject that its creator teaches that class.
     */
    private JsonObject addOnlineSchedule(JsonObject body) {
        // asNumber turns "7" and 7 alike into 7, so later equals comparisons against numeric ids
        // in the tables match. Anything else gives null, and the class check then fails.
        JsonElement classId = asNumber(body.get("ClassId"));
        JsonElement creator = asNumber(body.get("CreatedByUserId"));
        if (find(table("Classes"), "ClassId", classId) == null) {
            return failed("Class not found.");
        }
        // Both times go to yyyy-MM-dd HH:mm so that text order is time order. A till not strictly
        // later (10:00AM to 09:00AM on one day, or equal times) is refused, as is either date
        // failing to parse.
        String from = reformat(FORM_DATE, body.get("DateFrom").getAsString(), "yyyy-MM-dd HH:mm");
        String till = reformat(FORM_DATE, body.get("DateTill").getAsString(), "yyyy-MM-dd HH:mm");
        if (from == null || till == null || till.compareTo(from) <= 0) {
            return failed("Date till must be after date from.");
        }
        // A missing SubjectId gives null here: asNumber's getAsInt on null throws, and the catch
        // turns that into null.
        JsonElement subjectId = asNumber(body.get("SubjectId"));
        for (JsonElement entry : table("TeacherClasses")) {
            JsonObject taught = entry.getAsJsonObject();
            // The lookup runs only while no subject is known, so the first TeacherClasses row of
            // this creator and class wins. Its ids must be numbers to equal the converted ones.
            // With no such row, the schedule is stored with a null SubjectId.
            if (subjectId == null && taught.get("TeacherId").equals(creator) && taught.get("ClassId").equals(classId)) {
                subjectId = taught.get("SubjectId");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("Id", nextId(table("OnlineSchedules"), "Id"));
        row.add("ClassId", classId);
        row.add("SubjectId", subjectId);
        row.add("Title", body.get("Title"));
        row.add("Link", body.get("Link"));
        row.add("ScheduleType", body.get("ScheduleType"));
        // Stored in SCHEDULE_DATE with seconds at 00, the form schedulesOn matches by date prefix
        // and sorts.
        row.addProperty("DateFrom", reformat("yyyy-MM-dd HH:mm", from, SCHEDULE_DATE));
        row.addProperty("DateTill", reformat("yyyy-MM-dd HH:mm", till, SCHEDULE_DATE));
        row.add("CreatedByUserId", creator);
        table("OnlineSchedules").add(row);
        return success();
    }

    /** A new meeting of school "SchoolId" for the title and dates sent; answers its link as "ID". */
    private JsonObject createMeetingLink(JsonObject body) {
        // insert returns the stored row, so the Link added next is kept with the meeting.
        JsonObject meeting = insert("Meetings", body);
        // The link is the base URL, then Meetings/, the SchoolId and the new Id; SchoolId must be
        // sent.
        meeting.addProperty("Link", getBaseUrl() + "Meetings/" + body.get("SchoolId").getAsString() + "/" + meeting.get("Id"));
        JsonObject answer = success();
        answer.add("ID", meeting.get("Link"));
        return answer;
    }

    /** The id sent (a number or a numeric string) as a number; null when it is none. */
    static JsonElement asNumber(JsonElement value) {
        try {
            // A string that is not a whole number throws NumberFormatException and a null value
            // throws NullPointerException; both are RuntimeExceptions, so either gives null.
            return new com.google.gson.JsonPrimitive(value.getAsInt());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The date text rewritten from one pattern to another (English); null when it doesn't parse. */
    static String reformat(String inPattern, String text, String outPattern) {
        try {
            // Each call builds its own formats, as SimpleDateFormat holds mutable state and must
            // not be shared between threads. Locale.ENGLISH lets month names like Jan parse
            // whatever the machine's locale. Both formats use the default time zone, so the
            // wall-clock time carries over unchanged. parse reads from the start and ignores any
            // text after the pattern.
            java.util.Date date = new java.text.SimpleDateFormat(inPattern, java.util.Locale.ENGLISH).parse(text);
            return new java.text.SimpleDateFormat(outPattern, java.util.Locale.ENGLISH).format(date);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** The time now in the pattern (English). */
    static String now(String pattern) {
        // The JVM's default time zone decides the time written.
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.ENGLISH).format(new java.util.Date());
    }

    // ----- bus

    /** Trip "TripId": its route's name, its bus's driver, its start and end. */
    private JsonObject getTripDetails(JsonObject body) {
        // The trip's route and bus must exist, or a lookup gives null and throws.
        JsonObject trip = find(table("Trips"), "TripId", body.get("TripId"));
        if (trip == null) {
            return failed("Trip not found.");
        }
        JsonObject details = new JsonObject();
        details.add("RouteName", find(table("Routes"), "RouteId", trip.get("RouteId")).get("RouteName"));
        details.add("DriverName", find(table("Buses"), "BusId", trip.get("BusId")).get("DriverName"));
        details.add("StartTime", trip.get("StartTime"));
        details.add("EndTime", trip.get("EndTime"));
        JsonObject answer = success();
        answer.add("TripDetails", details);
        return answer;
    }

    /** The students on route "RouteId", in the order of its stops, with their class names. */
    private JsonObject getRouteStudents(JsonObject body) {
        JsonElement routeId = body.get("RouteId");
        if (find(table("Routes"), "RouteId", routeId) == null) {
            return failed("Route not found.");
        }
        JsonArray students = new JsonArray();
        // Order follows the RouteStudents rows, so they must be kept in the route's stop order;
        // each student must exist.
        for (JsonElement stop : where("RouteStudents", "RouteId", routeId)) {
            students.add(withClassName(find(table("Students"), "StudentId", stop.getAsJsonObject().get("StudentId"))));
        }
        JsonObject answer = success();
        answer.add("Students", students);
        return answer;
    }

    /**
     * The recorded points of trip "TripId", oldest first (only the last one when latestOnly), with
     * the time of the answer and the trip's bus.
     */
    private JsonObject tripLocations(JsonObject body, boolean latestOnly) {
        JsonObject trip = find(table("Trips"), "TripId", body.get("TripId"));
        if (trip == null) {
            return failed("Trip not found.");
        }
        JsonArray log = new JsonArray();
        for (JsonElement point : table("LocationLog")) {
            // TripId is found as text, but points are matched with equals against the trip's
            // stored TripId, so they must use the same JSON type.
            if (point.getAsJsonObject().get("TripId").equals(trip.get("TripId"))) {
                if (latestOnly) {
                    // For the live location each match throws away the points before it, so only
                    // the last recorded point survives; with no points the log is empty either
                    // way.
                    log = new JsonArray();
                }
                log.add(point);
            }
        }
        JsonObject answer = success();
        answer.add("LocationLog", log);
        // The time of the answer, not of the last point, in the same pattern as FORM_DATE.
        answer.addProperty("TimeStamp", now("MMM dd yyyy hh:mma"));
        // The stored bus row goes out as it is; a trip whose bus is missing gets JSON null.
        answer.add("VehicleData", find(table("Buses"), "BusId", trip.get("BusId")));
        return answer;
    }

    // ----- issued cards and tests with their marks

    /** Stores the "CardType" card that teacher "TeacherId" gives student "StudentId": its colour, colour name, reason and date. */
    private JsonObject addWarningCard(JsonObject body) {
        JsonObject student = find(table("Students"), "StudentId", body.get("StudentId"));
        JsonObject teacher = find(table("Teachers"), "Id", body.get("TeacherId"));
        if (student == null || teacher == null) {
            // When both are missing, the student is the one reported.
            return failed(student == null ? "Student not found." : "Teacher not found.");
        }
        JsonObject card = new JsonObject();
        card.addProperty("CardId", nextId(table("WarningCards"), "CardId"));
        card.add("CardType", body.get("CardType"));
        // Ids are taken from the stored rows rather than the body, so the card's ids have the JSON
        // types the other tables use and later equals comparisons match.
        card.add("StudentId", student.get("StudentId"));
        card.add("TeacherId", teacher.get("Id"));
        for (String key : new String[]{"ColorName", "Color", "Reason", "Date"}) {
            // A field that isn't sent is stored as JSON null.
            card.add(key, body.get(key));
        }
        table("WarningCards").add(card);
        return success();
    }

    /** The test "TestId" and the students of its class by roll number, each with its marks (-1: absent or none). */
    private JsonObject getTestDetails(JsonObject body) {
        // The request names it TestId while rows store TestID; matched as text.
        JsonObject test = find(table("Tests"), "TestID", body.get("TestId"));
        if (test == null) {
            return failed("Test not found.");
        }
        JsonObject query = new JsonObject();
        query.add("ClassId", test.get("ClassId"));
        query.addProperty("SortBy", "RollNo");
        // getStudentList is reused with a query built here. It returns copies, so adding
        // ObtainedMarks doesn't touch the Students table.
        JsonArray students = getStudentList(query).getAsJsonArray("Students");
        for (JsonElement row : students) {
            JsonObject mark = markOf(test, row.getAsJsonObject());
            // -1 stands both for no marks row and for a stored -1.
            row.getAsJsonObject().addProperty("ObtainedMarks", mark == null ? -1 : mark.get("ObtainedMarks").getAsDouble());
        }
        JsonObject answer = success();
        answer.add("Test", test);
        answer.add("Students", students);
        return answer;
    }

    /** Stores a class test of class "ClassId" in subject "SubjectId" with its marks. */
    private JsonObject addTest(JsonObject body) {
        if (find(table("Classes"), "ClassId", body.get("ClassId")) == null) {
            return failed("Class not found.");
        }
        JsonObject test = new JsonObject();
        // The row is appended before saveTest fills it, so its new TestID is taken and the marks
        // saveTest writes point to a test already in the table. Ids sent as numeric strings are
        // stored as numbers.
        test.addProperty("TestID", nextId(table("Tests"), "TestID"));
        test.addProperty("ClassId", body.get("ClassId").getAsInt());
        test.addProperty("SubjectId", body.get("SubjectId").getAsInt());
        test.addProperty("TestType", "Class");
        table("Tests").add(test);
        return saveTest(test, body);
    }

    /** Saves the changes of test "TestId" and its marks. */
    private JsonObject updateTest(JsonObject body) {
        JsonObject test = find(table("Tests"), "TestID", body.get("TestId"));
        if (test == null) {
            return failed("Test not found.");
        }
        return saveTest(test, body);
    }

    /** Writes the title, date, total marks and finalized state sent to the test (public once finalized), and its "Marks" in place of the old. */
    private JsonObject saveTest(JsonObject test, JsonObject body) {
        // Fields not sent are stored as JSON null.
        for (String key : new String[]{"TestTitle", "DateOfTest", "TotalMarks", "IsFinalize"}) {
            test.add(key, body.get(key));
        }
        // IsPublic always mirrors IsFinalize.
        test.add("IsPublic", body.get("IsFinalize"));
        JsonArray marks = table("Marks");
        // Walked from the end so that removing a row doesn't shift the ones still to be checked.
        for (int i = marks.size() - 1; i >= 0; i--) {
            if (marks.get(i).getAsJsonObject().get("TestID").equals(test.get("TestID"))) {
                marks.remove(i);
            }
        }
        // Marks is required. Each mark keeps StudentId as sent, which markOf later compares with
        // equals. A test that had three marks and is saved with two keeps two.
        for (JsonElement row : body.getAsJsonArray("Marks")) {
            JsonObject mark = new JsonObject();
            mark.add("TestID", test.get("TestID"));
            mark.add("StudentId", row.getAsJsonObject().get("StudentId"));
            mark.add("ObtainedMarks", row.getAsJsonObject().get("ObtainedMarks"));
            marks.add(mark);
        }
        return success();
    }

    // ----- seen lists, comments, homework submissions

    /** "SeenBy": the students (name and class) whom markWorkSeen stored for the work "WorkId". */
    private JsonObject getWorkSeen(JsonObject body) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        JsonArray seen = new JsonArray();
        // Each id in SeenBy becomes a name and class; a student removed since then makes
        // withClassName throw.
        for (JsonElement studentId : work.getAsJsonArray("SeenBy")) {
            seen.add(person("Student", studentId));
        }
        JsonObject answer = success();
        answer.add("SeenBy", seen);
        return answer;
    }

    /** "SeenBy": the students and users whom markNoticeSeen stored for the notice "NoticeId". */
    private JsonObject getNoticeSeen(JsonObject body) {
        JsonObject notice = find(table("Notices"), "NoticeId", body.get("NoticeId"));
        if (notice == null) {
            return failed("Notice not found.");
        }
        JsonArray seen = new JsonArray();
        for (JsonElement mark : notice.getAsJsonArray("SeenBy")) {
            // Each stored mark keeps its Entity, so students and teachers are each named from the
            // right table.
            seen.add(person(mark.getAsJsonObject().get("Entity").getAsString(), mark.getAsJsonObject().get("Id")));
        }
        JsonObject answer = success();
        answer.add("SeenBy", seen);
        return answer;
    }

    /** The Name of a student (with the ClassName) or, for any other entity, of the teacher the user id is. */
    private JsonObject person(String entity, JsonElement id) {
        JsonObject person = new JsonObject();
        // Entity must be exactly Student to take this path. Any other value, lowercase student
        // included, is looked up among the teachers, and an id found in neither table throws.
        if (entity.equals("Student")) {
            JsonObject student = withClassName(find(table("Students"), "StudentId", id));
            person.add("Name", student.get("Name"));
            person.add("ClassName", student.get("ClassName"));
        } else {
            // The seed's teachers sign in with their teacher id as user id (res/values/settings.xml).
            person.add("Name", find(table("Teachers"), "Id", id).get("TeacherName"));
        }
        return person;
    }

    /** "Comments": those on the work "WorkId" or, without one, on the notice "NoticeId", oldest first, with the writer's Name. */
    private JsonObject getComments(JsonObject body) {
        // WorkId wins when both are sent; comments come in table order, so the oldest first.
        String key = body.has("WorkId") ? "WorkId" : "NoticeId";
        JsonArray comments = new JsonArray();
        for (JsonElement row : where("Comments", key, body.get(key))) {
            JsonObject comment = row.getAsJsonObject().deepCopy();
            // The writer is named through person, so each comment needs Entity and UserId.
            comment.add("Name", person(comment.get("Entity").getAsString(), comment.get("UserId")).get("Name"));
            comments.add(comment);
        }
        JsonObject answer = success();
        answer.add("Comments", comments);
        return answer;
    }

    /** Stores the "Comment" of {Entity, UserId} on the work "WorkId" or the notice "NoticeId", dated now. */
    private JsonObject addComment(JsonObject body) {
        String key = body.has("WorkId") ? "WorkId" : "NoticeId";
        // The target must exist before anything is stored.
        if (find(table(key.equals("WorkId") ? "Works" : "Notices"), key, body.get(key)) == null) {
            return failed(key.equals("WorkId") ? "Work not found." : "Notice not found.");
        }
        // insert keeps every field sent (Entity, UserId, Comment and the work or notice id) with a
        // new Id; the Date is then added to the stored row.
        insert("Comments", body).addProperty("Date", now("MMM dd yyyy hh:mma"));
        return success();
    }

    /** "Submission": what the student "StudentId" handed in for the work "WorkId". */
    private JsonObject getSubmission(JsonObject body) {
        // The first submission of the student for the work is answered, as the stored row itself.
        for (JsonElement row : where("Submissions", "WorkId", body.get("WorkId"))) {
            if (sameId(row.getAsJsonObject().get("StudentId"), body.get("StudentId"))) {
                JsonObject answer = success();
                answer.add("Submission", row);
                return answer;
            }
        }
        return failed("Submission not found.");
    }

    /** Stores the student's "Description" and "Pictures" (Base64) for the work "WorkId", which then counts as submitted. */
    private JsonObject addSubmission(JsonObject body) {
        JsonObject work = find(table("Works"), "WorkId", body.get("WorkId"));
        if (work == null) {
            return failed("Work not found.");
        }
        // A second submission from the same student is refused, so through this handler each work
        // has at most one per student.
        if (holdsId(work.getAsJsonArray("SubmittedBy"), body.get("StudentId"))) {
            return failed("Homework already submitted.");
        }
        insert("Submissions", body);
        // The id goes in as a number, as markWorkSeen stores its ids.
        work.getAsJsonArray("SubmittedBy").add(body.get("StudentId").getAsInt());
        JsonObject answer = success();
        answer.addProperty("Message", "Homework submitted.");
        return answer;
    }

    // ----- new works and notices

    /**
     * Keeps each of the "Attachments" sent ({FileType, Content as Base64}) in the Files table as
     * /folder/"SchoolCode"/name-N.FileType, where the GET serves it; gives their {FileName, FileType}.
     */
    private JsonArray keepFiles(JsonObject body, String folder, String name) {
        // Attachments and SchoolCode are required. Numbers count from 1 in the order sent. For the
        // name work-7 and FileType png, the first is work-7-1.png, kept at
        // /WorkImages/<SchoolCode>/work-7-1.png, the exact Path serveFile looks up.
        JsonArray attachments = new JsonArray();
        for (JsonElement sent : body.getAsJsonArray("Attachments")) {
            JsonObject attachment = new JsonObject();
            // attachments.size() is read before this one is added, so the count starts at 1.
            attachment.addProperty("FileName", name + "-" + (attachments.size() + 1) + "." + sent.getAsJsonObject().get("FileType").getAsString());
            attachment.add("FileType", sent.getAsJsonObject().get("FileType"));
            JsonObject file = new JsonObject();
            file.addProperty("Path", "/" + folder + "/" + body.get("SchoolCode").getAsString() + "/" + attachment.get("FileName").getAsString());
            file.add("Content", sent.getAsJsonObject().get("Content"));
            table("Files").add(file);
            attachments.add(attachment);
        }
        return attachments;
    }

    /**
     * Stores a new work of teacher class "TeacherClassId", pending approval: its "Type", "Title",
     * "Description", its date "Date" (MM/dd/yyyy: a test's time, else the due date; the day it is
     * given when none) and its attachments.
     */
    private JsonObject addWork(JsonObject body) {
        // The teacher class supplies the teacher, class and subject. TeacherClassId is matched as
        // text, and the subject, teacher and class it names must exist.
        JsonObject teaching = find(table("TeacherClasses"), "TeacherClassId", body.get("TeacherClassId"));
        if (teaching == null) {
            return failed("Class not found.");
        }
        String now = now("MM/dd/yyyy HH:mm:ss");
        // A date sent as MM/dd/yyyy gets a midnight time, so it reads like the stored MM/dd/yyyy
        // HH:mm:ss dates that approvalList reformats and onEffectiveDate matches by prefix. An
        // empty one stays empty, and Date falls back to now.
        String date = body.get("Date").getAsString().isEmpty() ? "" : body.get("Date").getAsString() + " 00:00:00";
        // Test is matched without case. For a test the date goes to TestDateTime and DueDate stays
        // empty; for anything else it is the reverse.
        boolean test = body.get("Type").getAsString().equalsIgnoreCase("Test");
        JsonObject work = new JsonObject();
        work.addProperty("WorkId", nextId(table("Works"), "WorkId"));
        for (String key : new String[] {"TeacherClassId", "TeacherId", "ClassId", "SubjectId"}) {
            work.add(key, teaching.get(key));
        }
        for (String key : new String[] {"Type", "Title", "Description"}) {
            work.add(key, body.get(key));
        }
        // Desc holds the same text as Description.
        work.add("Desc", body.get("Description"));
        work.add("Subject", find(table("Subjects"), "SubjectId", teaching.get("SubjectId")).get("SubjectName"));
        work.add("TeacherName", find(table("Teachers"), "Id", teaching.get("TeacherId")).get("TeacherName"));
        work.add("ClassName", find(table("Classes"), "ClassId", teaching.get("ClassId")).get("ClassName"));
        // The day the work falls on: the test or due date sent, else the moment it is added.
        work.addProperty("Date", date.isEmpty() ? now : date);
        work.addProperty("SelectedDate", now);
        work.addProperty("DueDate", test ? "" : date);
        work.addProperty("TestDateTime", test ? date : "");
        // The first ten characters of MM/dd/yyyy HH:mm:ss are the date alone.
        work.addProperty("CreatedDate", now.substring(0, 10));
        work.addProperty("CreatedDateTime", now);
        // New works wait in the pending list; studentWorks shows a work only after approveWork
        // sets 1.
        work.addProperty("ApprovalStatus", 0);
        work.addProperty("EnableComment", false);
        work.addProperty("IsSolution", false);
        work.addProperty("SolutionFile", "");
        // Called after WorkId is set, since the file names are built from it, e.g. work-7.
        work.add("Attachments", keepFiles(body, "WorkImages", "work-" + work.get("WorkId")));
        // Empty arrays are needed here: markWorkSeen, addSubmission and holdsId read them without
        // a null check.
        work.add("SeenBy", new JsonArray());
        work.add("SubmittedBy", new JsonArray());
        table("Works").add(work);
        JsonObject answer = success();
        answer.addProperty("Message", "Work added.");
        return answer;
    }

    /**
     * Stores a new notice to class "ClassId", sent from teacher class "TeacherClassId" by
     * "CreatedBy": its "Type", "Title", "Description", "Date" (MM/dd/yyyy or empty) and attachments.
     */
    private JsonObject addNotice(JsonObject body) {
        // ClassId is matched as text; the stored class row supplies the recipient's Id and Name.
        JsonObject schoolClass = find(table("Classes"), "ClassId", body.get("ClassId"));
        if (schoolClass == null) {
            return failed("Class not found.");
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("NoticeId", nextId(table("Notices"), "NoticeId"));
        // A field not sent, Date among them, is stored as JSON null.
        for (String key : new String[] {"Type", "Title", "Description", "Date"}) {
            notice.add(key, body.get(key));
        }
        // SelectedDate is today in MM/dd/yyyy, the form that notices sorts by; among one day's
        // notices, the new and higher NoticeId comes first.
        notice.addProperty("SelectedDate", now("MM/dd/yyyy"));
        // EntityFor Class with this class as the only recipient makes reaches deliver the notice
        // to every student of the class.
        notice.addProperty("EntityFor", "Class");
        // Stored as a number; getClassNotices and getUserNotices compare it as text with the
        // UserId sent.
        notice.addProperty("CreatedBy", body.get("CreatedBy").getAsInt());
        notice.add("TeacherClassId", body.get("TeacherClassId"));
        notice.addProperty("EnableComment", false);
        notice.add("Attachments", keepFiles(body, "NoticeImages", "notice-" + notice.get("NoticeId")));
        JsonObject recipient = new JsonObject();
        recipient.add("Id", schoolClass.get("ClassId"));
        recipient.add("Name", schoolClass.get("ClassName"));
        recipient.addProperty("Image", "");
        notice.add("Recipients", new JsonArray());
        notice.getAsJsonArray("Recipients").add(recipient);
        // An empty SeenBy lets markNoticeSeen and getNoticeSeen read it without a null check.
        notice.add("SeenBy", new JsonArray());
        table("Notices").add(notice);
        JsonObject answer = success();
        answer.addProperty("Message", "Notice added.");
        return answer;
    }
}
