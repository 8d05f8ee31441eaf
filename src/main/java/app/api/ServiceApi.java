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

import e.d0;

import g.w.f_2;
import g.w.i;
import g.w.q;
import g.w.s;

import java.util.List;
import java.util.Map;

/**
 * The path of every call here is only a placeholder that matches the argument's tag, so callers
 * must pass the complete endpoint address each time.
 */
public interface ServiceApi {
    @f_2("{CenterInfo}")
    g.b_2<CenterInfo> getCenterInfo(@q("CenterInfo") String centerInfoUrl);

    @f_2("{FreeSaleSelfList}")
    g.b_2<List<SelfMealInfo>> getFreeSaleSelfList(@q("FreeSaleSelfList") String freeSaleSelfListUrl,
                                                  @i("Authorization") String authorization);

    /**
     * Declared as Void, so the call's result carries no parsed body.
     */
    @f_2("{ELoginUrl}")
    g.b_2<Void> eLogin(@q("ELoginUrl") String eLoginUrl, @s Map<String, Object> param);

    @f_2("{SurveyOptionalList}")
    g.b_2<List<SurveySummary>> getSurveyOptionalList(@q("SurveyOptionalList") String surveyOptionalListUrl, @s Map<String, Object> param,
                                                     @i("Authorization") String authorization);

    /**
     * Declared with d0 instead of a model type, so callers read and parse the raw body themselves.
     */
    @f_2("{EDateUrl}")
    g.b_2<d0> getEDate(@q("EDateUrl") String eDateUrl);

    @f_2("{NotificationList}")
    g.b_2<List<NewsItem>> getNotificationList(@q("NotificationList") String notificationListUrl, @i("Authorization") String authorization);

    @f_2("{FreeSaleOrderList}")
    g.b_2<MenuResponse> getFreeSaleOrderList(@q("FreeSaleOrderList") String freeSaleOrderListUrl, @s Map<String, Object> param,
                                             @i("Authorization") String authorization);

    /**
     * The declared String result is what callers get; there is no model class to map it into.
     */
    @f_2("{DateTools}")
    g.b_2<String> getDateTools(@q("DateTools") String dateToolsApiUrl);

    @f_2("{SurveyOptionalDetail}")
    g.b_2<Survey> getSurveyOptionalDetail(@q("SurveyOptionalDetail") String surveyOptionalDetailUrl, @i("Authorization") String authorization);

    @f_2("{SurveyForcedDetail}")
    g.b_2<Survey> getSurveyForcedDetail(@q("SurveyForcedDetail") String surveyForcedDetail, @s Map<String, Object> param,
                                        @i("Authorization") String authorization);

    @f_2("{BankList}")
    g.b_2<IncreaseLimits> getBankList(@q("BankList") String bankListUrl, @i("Authorization") String authorization);

    /**
     * This endpoint takes a "Cookie" header instead of "Authorization", as does getEUserInfo; the
     * caller must hold the cookie from the matching login flow.
     */
    @f_2("{EReservationList}")
    g.b_2<WeekMenu> getEReservationList(@q("EReservationList") String eReservationListUrl, @s Map<String, Object> param,
                                        @i("Cookie") String cookie);

    @f_2("{UserInfo}")
    g.b_2<StudentProfile> getUserInfo(@q("UserInfo") String userInfoUrl, @i("Authorization") String authorization);

    @f_2("{ReservationList}")
    g.b_2<List<MealGroup>> getReservationList(@q("ReservationList") String reservationListUrl, @s Map<String, Object> param,
                                              @i("Authorization") String authorization);

    @f_2("{UserCredit}")
    g.b_2<String> getUserCredit(@q("UserCredit") String userCreditApiUrl, @i("Authorization") String authorization);

    /**
     * The template and the argument tag both use "InvoiceNumber", whatever the parameter is
     * called.
     */
    @f_2("{InvoiceNumber}")
    g.b_2<InvoiceSummary> getInvoiceNumber(@q("InvoiceNumber") String ploginUrl, @s Map<String, Object> param, @i("Authorization") String authorization);

    @f_2("{InstanceSaleList}")
    g.b_2<List<MealPlan>> getInstanceSaleList(@q("InstanceSaleList") String instanceSaleListUrl, @i("Authorization") String authorization);

    @f_2("{ReservationReport}")
    g.b_2<List<ReservationRecord>> getReservationReport(@q("ReservationReport") String reservationReport, @s Map<String, Object> param,
                                                        @i("Authorization") String authorization);

    /**
     * This is the cookie-based counterpart to getUserInfo and returns a different model.
     */
    @f_2("{EUserInfo}")
    g.b_2<StudentInfo> getEUserInfo(@q("EUserInfo") String eUserInfoUrl, @i("Cookie") String cookie);

}
