/*
 * Declares the Retrofit GET endpoints the app reads from. Every method's template is a bare
 * placeholder, so the caller passes the whole relative path, and Retrofit resolves it against the
 * base URL of whichever Retrofit instance creates this interface. Each method returns an unstarted
 * Call, which sends its request only on execute() or enqueue() and converts the body to the
 * declared type. A request carries an Authorization header, a Cookie header or no header, and some
 * also take a map of query parameters.
 */
package com.callenor.Connect;

import b.b.c.C;
import b.b.c.D;
import b.b.c.H;
import b.b.c.d_2;
import b.b.c.j;
import b.b.c.o;
import b.b.c.p;
import b.b.c.r;
import b.b.c.u;
import b.b.c.v;
import b.b.c.x;

import c.Q;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Because every template is only a placeholder, the method chosen decides the response type, not
 * the URL.
 */
public interface GetClient {
    /**
     * If Authorization is null, Retrofit leaves the header out; if the path argument is null,
     * building the request throws.
     */
    @GET("{UserCredit}")
    Call <String> GetUserCredit(@Path("UserCredit") String UserCredit , @Header("Authorization") String Authorization);

    @GET("{CenterInfo}")
    Call<d_2> GetCenterInfo(@Path("CenterInfo") String CenterInfo);

    @GET("{DateTools}")
    Call<String> GetTodayDate(@Path("DateTools") String DateTools);


    /**
     * Like ExirLoginUser, this call sends no header.
     */
    @GET("{EDateUrl}")
    Call<Q> GetExirTodayDate(@Path("EDateUrl") String EDateUrl);

    @GET("{NotificationList}")
    Call <List<r>> GetNotification(@Path("NotificationList") String NotificationList, @Header("Authorization") String Authorization);

    @GET("{UserInfo}")
    Call <H> GetUserInfo(@Path("UserInfo") String UserInfo, @Header("Authorization") String Authorization);

    @GET("{InstanceStateList}")
    Call <List<u>>GetInstanceState(@Path("InstanceStateList") String InstanceStateList, @Header("Authorization") String Authorization);

    /**
     * Each map entry becomes a query parameter after the path, and an empty map adds nothing. A
     * null key or value makes Retrofit throw when the request is built.
     */
    @GET("{ReservationList}")
    Call <List<v>> GetReservation(@Path("ReservationList") String ReservationList, @QueryMap Map<String, Object> params, @Header("Authorization") String Authorization);

    /**
     * Sends the session as a raw Cookie header instead of Authorization, as do the other
     * Exir-named calls that send a header.
     */
    @GET("{EReservationList}")
    Call <j> GetExirReservation(@Path("EReservationList") String EReservationList, @QueryMap Map<String, Object> params, @Header("Cookie") String Cookie);

    @GET("{BankList}")
    Call <b.b.c.c_2> GetBankList(@Path("BankList") String BankList, @Header("Authorization") String Authorization);


    @GET("{InvoiceNumber}")
    Call <p> GetInvoice(@Path("InvoiceNumber") String InvoiceNumber, @QueryMap Map<String, Object> params,@Header("Authorization") String Authorization);

    @GET("{ReservationReport}")
    Call <List<x>> GetReservationReport(@Path("ReservationReport") String ReservationReport, @QueryMap Map<String, Object> params, @Header("Authorization") String Authorization);
    @GET("{SurveyOptionalList}")
    Call <List<D>> GetSurveyOptionalList(@Path("SurveyOptionalList") String SurveyOptionalList, @QueryMap Map<String, Object> params, @Header("Authorization") String Authorization);

    /**
     * Both the forced and optional survey detail calls decode into C, but only the forced one
     * takes query parameters.
     */
    @GET("{SurveyForcedDetail}")
    Call <C> GetSurveyForcedDetail(@Path("SurveyForcedDetail") String SurveyForcedDetail, @QueryMap Map<String, Object> params, @Header("Authorization") String Authorization);
    @GET("{SurveyOptionalDetail}")
    Call <C> GetSurveyOptionalDetail(@Path("SurveyOptionalDetail") String SurveyOptionalDetail, @Header("Authorization") String Authorization);

    @GET("{EUserInfo}")
    Call<o> GetExirUserInfo(@Path("EUserInfo") String EUserInfo, @Header("Cookie") String Cookie);

    /**
     * The Void type discards the response body, so the caller gets only the status and headers.
     */
    @GET("{ELoginUrl}")
    Call <Void> ExirLoginUser(@Path("ELoginUrl") String ELoginUrl, @QueryMap Map<String, Object> params);

}
