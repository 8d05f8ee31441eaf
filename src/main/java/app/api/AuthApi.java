package app.api;

import app.model.ApiResponse;
import app.model.FoodOrder;
import app.model.LoginResponse;
import app.model.MobileUserInfo;
import app.model.PaymentInfo;
import app.model.ReserveResult;
import app.model.SurveyAnswerRequest;
import app.model.VersionInfo;

import g.w.a_2;
import g.w.c_2;
import g.w.e_2;
import g.w.i;
import g.w.m;
import g.w.n;
import g.w.q;
import g.w.s;

import java.util.List;
import java.util.Map;

/**
 * Only requestToken has a fixed relative path, resolved against the client's base URL; every other
 * call takes its full address from the caller.
 */
public interface AuthApi {
    @e_2
    @m("{PSW}")
    g.b_2<Object> changePassword(@c_2("OldPlainTextPassword") String oldPassword,
                                 @c_2("NewPlainTextPassword") String newPassword,
                                 @q("PSW") String url, @i("Authorization") String authorization);

    /**
     * These form fields follow the OAuth 2.0 password grant, so the client id and secret go in the
     * body next to the user's credentials.
     */
    @e_2
    @m("identity/connect/token")
    g.b_2<LoginResponse> requestToken(@c_2("grant_type") String grantType,
                                      @c_2("username") String username,
                                      @c_2("password") String password,
                                      @c_2("scope") String scope,
                                      @c_2("client_id") String clientId,
                                      @c_2("client_secret") String clientSecret);

    @m("{Version}")
    g.b_2<VersionInfo> getVersion(@q("Version") String versionUrl, @s Map<String, Object> param);

    @m("{EReserveUrl}")
    g.b_2<ApiResponse> getEReserve(@q("EReserveUrl") String eReserveUrl, @s Map<String, Object> param, @i("Cookie") String cookie);

    /**
     * The same ReserveResult type is both the request body and the result list.
     */
    @m("{Reservation}")
    g.b_2<List<ReserveResult>> getReservation(@a_2 List<ReserveResult> rMeals, @q("Reservation") String reservationUrl, @i("Authorization") String authorization);

    @m("{FreeSaleInvoice}")
    g.b_2<PaymentInfo> submitFreeSaleInvoice(@a_2 List<FoodOrder> foodOrders, @q("FreeSaleInvoice") String freeSaleInvoiceUrl,
                                             @s Map<String, Object> param, @i("Authorization") String authorization);


    /**
     * Uses the same form fields as changePassword but a different method annotation and its own
     * "PSWFish" address.
     */
    @e_2
    @n("{PSWFish}")
    g.b_2<Object> changePasswordFish(@c_2("OldPlainTextPassword") String oldPassword,
                                     @c_2("NewPlainTextPassword") String newPassword,
                                     @q("PSWFish") String url, @i("Authorization") String authorization);

    @m("{Check}")
    g.b_2<MobileUserInfo> getCheck(@q("Check") String checkUrl, @s Map<String, Object> param);

    /**
     * Shares the "PSW" placeholder with changePassword but sends a cookie and a map instead of
     * form fields.
     */
    @m("{PSW}")
    g.b_2<ApiResponse> getPassword(@q("PSW") String forgetPassword, @s Map<String, Object> param, @i("Cookie") String cookie);

    @m("{FreeSaleCartList}")
    g.b_2<List<FoodOrder>> getFreeSaleCartList(@a_2 List<FoodOrder> foodOrders, @q("FreeSaleCartList") String freeSaleCartListUrl,
                                               @i("Authorization") String authorization);

    @m("{SurveyReturn}")
    g.b_2<String> submitSurveyReturn(@a_2 List<SurveyAnswerRequest> reserveResults,
                                     @q("SurveyReturn") String surveyReturnUrl, @i("Authorization") String authorization);
}
