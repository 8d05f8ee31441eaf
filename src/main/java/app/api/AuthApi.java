/*
 * Declares the Retrofit calls for login, password changes, version and account checks,
 * reservations, sale invoices and survey answers. Except for the token request, each method takes
 * its whole relative path from a caller-supplied @Path value, resolved against the base URL of
 * whichever client built the service. Authenticated calls send either an Authorization header or a
 * Cookie header, depending on the endpoint.
 */
package app.api;

import app.model.ApiResponse;
import app.model.FoodOrder;
import app.model.LoginResponse;
import app.model.MobileUserInfo;
import app.model.PaymentInfo;
import app.model.ReserveResult;
import app.model.SurveyAnswerRequest;
import app.model.VersionInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

public interface AuthApi {
    /**
     * Sends both passwords as form fields over POST; Retrofit percent-encodes the path value, so a
     * slash inside it is sent as %2F.
     */
    @FormUrlEncoded
    @POST("{PSW}")
    Call<Object> changePassword(@Field("OldPlainTextPassword") String oldPassword,
                                 @Field("NewPlainTextPassword") String newPassword,
                                 @Path("PSW") String url, @Header("Authorization") String authorization);

    /**
     * The only fixed path here; sends the token-request fields form-encoded and parses the reply
     * as LoginResponse.
     */
    @FormUrlEncoded
    @POST("identity/connect/token")
    Call<LoginResponse> requestToken(@Field("grant_type") String grantType,
                                      @Field("username") String username,
                                      @Field("password") String password,
                                      @Field("scope") String scope,
                                      @Field("client_id") String clientId,
                                      @Field("client_secret") String clientSecret);

    @POST("{Version}")
    Call<VersionInfo> getVersion(@Path("Version") String versionUrl, @QueryMap Map<String, Object> param);

    @POST("{EReserveUrl}")
    Call<ApiResponse> getEReserve(@Path("EReserveUrl") String eReserveUrl, @QueryMap Map<String, Object> param, @Header("Cookie") String cookie);

    /**
     * Posts the reservation list as a JSON body and reads a list of the same type back.
     */
    @POST("{Reservation}")
    Call<List<ReserveResult>> getReservation(@Body List<ReserveResult> reserveResults, @Path("Reservation") String reservationUrl, @Header("Authorization") String authorization);

    @POST("{FreeSaleInvoice}")
    Call<PaymentInfo> submitFreeSaleInvoice(@Body List<FoodOrder> foodOrders, @Path("FreeSaleInvoice") String freeSaleInvoiceUrl,
                                             @QueryMap Map<String, Object> param, @Header("Authorization") String authorization);


    /**
     * Same form fields as changePassword but sent with PUT under its own path key.
     */
    @FormUrlEncoded
    @PUT("{PSWFish}")
    Call<Object> changePasswordFish(@Field("OldPlainTextPassword") String oldPassword,
                                     @Field("NewPlainTextPassword") String newPassword,
                                     @Path("PSWFish") String url, @Header("Authorization") String authorization);

    @POST("{Check}")
    Call<MobileUserInfo> getCheck(@Path("Check") String checkUrl, @QueryMap Map<String, Object> param);

    /**
     * Reuses the PSW key but sends parameters as a query map with a Cookie header instead of form
     * fields.
     */
    @POST("{PSW}")
    Call<ApiResponse> changePasswordStudent(@Path("PSW") String changePasswordUrl, @QueryMap Map<String, Object> param, @Header("Cookie") String cookie);

    @POST("{FreeSaleCartList}")
    Call<List<FoodOrder>> getFreeSaleCartList(@Body List<FoodOrder> foodOrders, @Path("FreeSaleCartList") String freeSaleCartListUrl,
                                               @Header("Authorization") String authorization);

    @POST("{SurveyReturn}")
    Call<String> submitSurveyReturn(@Body List<SurveyAnswerRequest> surveyAnswers,
                                     @Path("SurveyReturn") String surveyReturnUrl, @Header("Authorization") String authorization);
}
