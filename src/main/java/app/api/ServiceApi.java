/*
 * Declares the Retrofit GET calls that read center details, menus, meal and reservation lists,
 * invoices, credit, notifications, surveys and user profiles. Each method takes its whole relative
 * path from a @Path argument whose key must match the placeholder in its @GET string, plus
 * optional query parameters through @QueryMap. Most calls authenticate with an Authorization
 * header; the E-prefixed ones send a Cookie header or nothing, and getCenterInfo and getDateTools
 * send no header.
 */
package app.api;

import app.model.CenterInfo;
import app.model.IncreaseLimits;
import app.model.InvoiceSummary;
import app.model.MealGroup;
import app.model.MealPlan;
import app.model.MenuResponse;
import app.model.NewsItem;
import app.model.ReservationRecord;
import app.model.SelfMealInfo;
import app.model.StudentInfo;
import app.model.StudentProfile;
import app.model.Survey;
import app.model.SurveySummary;
import app.model.WeekMenu;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface ServiceApi {
    /**
     * Sends no auth header of either kind.
     */
    @GET("{CenterInfo}")
    Call<CenterInfo> getCenterInfo(@Path("CenterInfo") String centerInfoUrl);

    @GET("{FreeSaleSelfList}")
    Call<List<SelfMealInfo>> getFreeSaleSelfList(@Path("FreeSaleSelfList") String freeSaleSelfListUrl,
                                                  @Header("Authorization") String authorization);

    /**
     * Call<Void> skips body conversion, so callers get only the status and headers.
     */
    @GET("{ELoginUrl}")
    Call<Void> eLogin(@Path("ELoginUrl") String eLoginUrl, @QueryMap Map<String, Object> param);

    @GET("{SurveyOptionalList}")
    Call<List<SurveySummary>> getSurveyOptionalList(@Path("SurveyOptionalList") String surveyOptionalListUrl, @QueryMap Map<String, Object> param,
                                                     @Header("Authorization") String authorization);

    /**
     * Declared with ResponseBody instead of a model type, so callers read and parse the raw body
     * themselves.
     */
    @GET("{EDateUrl}")
    Call<ResponseBody> getEDate(@Path("EDateUrl") String eDateUrl);

    /**
     * Takes only the path and the Authorization header, no query parameters.
     */
    @GET("{NotificationList}")
    Call<List<NewsItem>> getNotificationList(@Path("NotificationList") String notificationListUrl, @Header("Authorization") String authorization);

    @GET("{FreeSaleOrderList}")
    Call<MenuResponse> getFreeSaleOrderList(@Path("FreeSaleOrderList") String freeSaleOrderListUrl, @QueryMap Map<String, Object> param,
                                             @Header("Authorization") String authorization);

    /**
     * The result is read through the Gson converter as a String rather than a model type.
     */
    @GET("{DateTools}")
    Call<String> getDateTools(@Path("DateTools") String dateToolsApiUrl);

    @GET("{SurveyOptionalDetail}")
    Call<Survey> getSurveyOptionalDetail(@Path("SurveyOptionalDetail") String surveyOptionalDetailUrl, @Header("Authorization") String authorization);

    /**
     * Unlike the optional-survey detail, this one also takes query parameters.
     */
    @GET("{SurveyForcedDetail}")
    Call<Survey> getSurveyForcedDetail(@Path("SurveyForcedDetail") String surveyForcedDetail, @QueryMap Map<String, Object> param,
                                        @Header("Authorization") String authorization);

    @GET("{BankList}")
    Call<IncreaseLimits> getBankList(@Path("BankList") String bankListUrl, @Header("Authorization") String authorization);

    /**
     * Authenticates with a Cookie header, as getEUserInfo does, instead of Authorization.
     */
    @GET("{EReservationList}")
    Call<WeekMenu> getEReservationList(@Path("EReservationList") String eReservationListUrl, @QueryMap Map<String, Object> param,
                                        @Header("Cookie") String cookie);

    /**
     * The profile comes back as StudentProfile, while the Cookie-based getEUserInfo returns
     * StudentInfo.
     */
    @GET("{UserInfo}")
    Call<StudentProfile> getUserInfo(@Path("UserInfo") String userInfoUrl, @Header("Authorization") String authorization);

    @GET("{ReservationList}")
    Call<List<MealGroup>> getReservationList(@Path("ReservationList") String reservationListUrl, @QueryMap Map<String, Object> param,
                                              @Header("Authorization") String authorization);

    @GET("{UserCredit}")
    Call<String> getUserCredit(@Path("UserCredit") String userCreditApiUrl, @Header("Authorization") String authorization);

    /**
     * Combines query parameters with the Authorization header and maps the reply to
     * InvoiceSummary.
     */
    @GET("{InvoiceNumber}")
    Call<InvoiceSummary> getInvoiceNumber(@Path("InvoiceNumber") String invoiceNumberUrl, @QueryMap Map<String, Object> param, @Header("Authorization") String authorization);

    @GET("{InstanceSaleList}")
    Call<List<MealPlan>> getInstantSaleList(@Path("InstanceSaleList") String instantSaleListUrl, @Header("Authorization") String authorization);

    /**
     * Returns a list of ReservationRecord built from the JSON array in the reply.
     */
    @GET("{ReservationReport}")
    Call<List<ReservationRecord>> getReservationReport(@Path("ReservationReport") String reservationReport, @QueryMap Map<String, Object> param,
                                                        @Header("Authorization") String authorization);

    @GET("{EUserInfo}")
    Call<StudentInfo> getEUserInfo(@Path("EUserInfo") String eUserInfoUrl, @Header("Cookie") String cookie);

}
