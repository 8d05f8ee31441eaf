/*
 * Declares the Retrofit endpoints that send data, as form fields, as a request body written by the
 * configured converter, or as query parameters only. LoginUser alone has a fixed path,
 * identity/connect/token, resolved against the base URL. Every other method takes its whole
 * relative path as an argument, as in GetClient. The Calls returned stay idle until they are
 * executed or enqueued.
 */
package com.callenor.Connect;

import b.b.c.G;
import b.b.c.I;
import b.b.c.e;
import b.b.c.n;
import b.b.c.q;
import b.b.c.w;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PostClient {
    /**
     * Sends the seven arguments as form fields. A null argument drops its field rather than
     * sending an empty value.
     */
    @FormUrlEncoded
    @POST("identity/connect/token")
    Call<q> LoginUser(@Field("grant_type") String grant_type, @Field("username") String username, @Field("password") String password, @Field("usertype") String usertype, @Field("scope") String scope, @Field("client_id") String client_id, @Field("client_secret") String client_secret);

    /**
     * The Integer parameters are boxed, so passing null leaves that field out of the form. For
     * example, Counts 2 is sent as Counts=2, and Price is sent as whatever string the caller
     * gives.
     */
    @FormUrlEncoded
    @POST("{Reservation}")
    Call <List<w>> SaveReserve(@Field("Date") String Date, @Field("MealID") Integer MealID, @Field("FoodID") Integer FoodID, @Field("SelfID") Integer SelfID, @Field("Counts") Integer Counts, @Field("Price") String Price, @Field("OP") Integer OP, @Field("Provider") Integer Provider, @Path("Reservation") String Reservation, @Header("Authorization") String Authorization);

    /**
     * The request body and the response share type a_2.
     */
    @POST("{BToken}")
    Call<b.b.c.a_2> GetToken(@Body b.b.c.a_2 tokenRequest, @Path("BToken") String BToken, @Header("Authorization") String Authorization);

    @POST("{SurveyReturn}")
    Call <String> saveSurvey(@Body List<G> surveyAnswers, @Path("SurveyReturn") String SurveyReturn, @Header("Authorization") String Authorization);

    /**
     * Sends no body; all parameters go in the query string built from the map.
     */
    @POST("{Version}")
    Call <I> GetVersion(@Path("Version") String Version, @QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("{PSW}")
    Call <Object> SavePSW(@Field("OldPlainTextPassword") String OldPlainTextPassword, @Field("NewPlainTextPassword") String NewPlainTextPassword, @Path("PSW") String PSW, @Header("Authorization") String Authorization);

    /**
     * Sends the same two form fields as SavePSW, but with PUT instead of POST.
     */
    @FormUrlEncoded
    @PUT("{PSWFish}")
    Call <Object> SavePSWFish(@Field("OldPlainTextPassword") String OldPlainTextPassword, @Field("NewPlainTextPassword") String NewPlainTextPassword, @Path("PSWFish") String PSWFish, @Header("Authorization") String Authorization);

    /**
     * Uses the same placeholder name as SavePSW, but sends its values as query parameters with a
     * Cookie header instead of as form fields.
     */
    @POST("{PSW}")
    Call<n> ExirSavePSW(@Path("PSW") String PSW, @QueryMap Map<String, Object> params, @Header("Cookie") String Cookie);


    @POST("{EReserveUrl}")
    Call <n>  ExirSaveReserve(@Path("EReserveUrl") String EReserveUrl, @QueryMap Map<String, Object> params, @Header("Cookie") String Cookie);

    /**
     * Like GetVersion, sends only query parameters and no credential header.
     */
    @POST("{Check}")
    Call <e> GetCheck(@Path("Check") String Check, @QueryMap Map<String, Object> params);

}
