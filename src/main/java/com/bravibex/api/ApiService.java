/*
 * Declares every server endpoint as a Retrofit POST call that returns the reply as a raw
 * JsonObject. Each method sends the caller's token in the "Token" header and the given JsonObject
 * as the request body. The relative path in @POST is resolved against the base URL that ApiClient
 * was built with. ApiClient creates the implementation, and a returned Call does nothing until the
 * caller runs execute or enqueue on it. Because replies stay as JsonObject, each caller reads the
 * fields it needs and checks "Status" itself.
 */
package com.bravibex.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The school server's methods: each takes the session token and a JSON body and answers JSON
 * with a "Status" ("Success" or else a "Message").
 */
public interface ApiService {

    /**
     * Each method maps one-to-one to the path in its annotation, and the method name matches the
     * path. To add an endpoint, declare another method of the same shape here; ApiClient needs no
     * change.
     */
    @POST("retrieveNotifications")
    Call<JsonObject> retrieveNotifications(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("markNotificationRead")
    Call<JsonObject> markNotificationRead(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * The class-result and student-test calls each have a "Term" variant that posts to its own
     * path. Nothing in this interface links a plain call to its Term variant; the body decides
     * what each returns.
     */
    @POST("getClassResults")
    Call<JsonObject> getClassResults(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getTermClassResults")
    Call<JsonObject> getTermClassResults(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentTests")
    Call<JsonObject> getStudentTests(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getTermStudentTests")
    Call<JsonObject> getTermStudentTests(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * getLiveLocation, getRouteHistory, and the later getRouteStudents and getTripDetails all take
     * the same token-and-body form as the rest. Any parameters go inside the JSON body, since
     * these methods have no query or path parameters.
     */
    @POST("getLiveLocation")
    Call<JsonObject> getLiveLocation(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getRouteHistory")
    Call<JsonObject> getRouteHistory(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getNoticeDetails")
    Call<JsonObject> getNoticeDetails(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * updateWork, approveWork, rejectWork and deleteWork all act on an existing work. The work it
     * acts on must be named in the body; none is part of the path.
     */
    @POST("updateWork")
    Call<JsonObject> updateWork(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("approveWork")
    Call<JsonObject> approveWork(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("rejectWork")
    Call<JsonObject> rejectWork(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("deleteWork")
    Call<JsonObject> deleteWork(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("deleteNotice")
    Call<JsonObject> deleteNotice(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * The markWorkSeen and markNoticeSeen calls are each paired with a getWorkSeen or
     * getNoticeSeen call further down, all posting to separate paths.
     */
    @POST("markWorkSeen")
    Call<JsonObject> markWorkSeen(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("markNoticeSeen")
    Call<JsonObject> markNoticeSeen(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getWorkDetails")
    Call<JsonObject> getWorkDetails(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * The staff and student online-schedule lists, together with deleteOnlineSchedule,
     * addOnlineSchedule and createMeetingLink, share this one interface. The token sent decides
     * whose data the server answers with.
     */
    @POST("getStaffOnlineSchedules")
    Call<JsonObject> getStaffOnlineSchedules(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentOnlineSchedules")
    Call<JsonObject> getStudentOnlineSchedules(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("deleteOnlineSchedule")
    Call<JsonObject> deleteOnlineSchedule(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addOnlineSchedule")
    Call<JsonObject> addOnlineSchedule(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("createMeetingLink")
    Call<JsonObject> createMeetingLink(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * The timetable calls (getTimeTable, getStudentTimeTable and the later getTeacherTimeTable)
     * post to three distinct paths, so each variant is chosen by calling its own method.
     */
    @POST("getTimeTable")
    Call<JsonObject> getTimeTable(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentTimeTable")
    Call<JsonObject> getStudentTimeTable(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getClasses")
    Call<JsonObject> getClasses(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getWorks")
    Call<JsonObject> getWorks(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getNotices")
    Call<JsonObject> getNotices(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getDiaryEntries")
    Call<JsonObject> getDiaryEntries(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getPreviousWorks")
    Call<JsonObject> getPreviousWorks(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getDayReport")
    Call<JsonObject> getDayReport(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getParentNotices")
    Call<JsonObject> getParentNotices(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getClassNotices")
    Call<JsonObject> getClassNotices(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getUserNotices")
    Call<JsonObject> getUserNotices(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * The warning-card calls are split across several paths: teacher, issue, student, previous,
     * details, and the later addWarningCard and getClassStudentCards. Each is a separate method
     * with the same signature.
     */
    @POST("getTeacherWarningCards")
    Call<JsonObject> getTeacherWarningCards(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getIssueStudentWarningCards")
    Call<JsonObject> getIssueStudentWarningCards(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentWarningCards")
    Call<JsonObject> getStudentWarningCards(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getPreviousWarningCards")
    Call<JsonObject> getPreviousWarningCards(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getWarningCardDetails")
    Call<JsonObject> getWarningCardDetails(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentList")
    Call<JsonObject> getStudentList(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getPendingApprovals")
    Call<JsonObject> getPendingApprovals(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getRouteStudents")
    Call<JsonObject> getRouteStudents(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getTeacherTimeTable")
    Call<JsonObject> getTeacherTimeTable(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * A Call object can be executed only once. To retry, clone it or call this method again with
     * the same token and body.
     */
    @POST("searchStudent")
    Call<JsonObject> searchStudent(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getFreeTeachers")
    Call<JsonObject> getFreeTeachers(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("issueOutpass")
    Call<JsonObject> issueOutpass(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addEvent")
    Call<JsonObject> addEvent(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getOfficeContacts")
    Call<JsonObject> getOfficeContacts(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getOutpasses")
    Call<JsonObject> getOutpasses(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getClassStudentCards")
    Call<JsonObject> getClassStudentCards(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getApprovedWorks")
    Call<JsonObject> getApprovedWorks(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudyLinks")
    Call<JsonObject> getStudyLinks(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("deleteStudyLink")
    Call<JsonObject> deleteStudyLink(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getSyllabusCovered")
    Call<JsonObject> getSyllabusCovered(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getStudentSubjects")
    Call<JsonObject> getStudentSubjects(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getTripDetails")
    Call<JsonObject> getTripDetails(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addWarningCard")
    Call<JsonObject> addWarningCard(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getTestDetails")
    Call<JsonObject> getTestDetails(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addTest")
    Call<JsonObject> addTest(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("updateTest")
    Call<JsonObject> updateTest(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getWorkSeen")
    Call<JsonObject> getWorkSeen(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getNoticeSeen")
    Call<JsonObject> getNoticeSeen(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * getComments, addComment, getSubmission and addSubmission post to their own paths. Any
     * reference to a work or notice must be carried in the JSON body.
     */
    @POST("getComments")
    Call<JsonObject> getComments(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addComment")
    Call<JsonObject> addComment(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("getSubmission")
    Call<JsonObject> getSubmission(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addSubmission")
    Call<JsonObject> addSubmission(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    /**
     * addWork and addNotice create items. The body is sent as the JsonObject given, serialized by
     * the Gson converter.
     */
    @POST("addWork")
    Call<JsonObject> addWork(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("addNotice")
    Call<JsonObject> addNotice(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);
}
