/*
 * Creates Retrofit service proxies aimed at the customer server from the user session, using one
 * shared OkHttp client and one Gson-converting builder.
 */
package app.api;

import app.util.UserSession;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Reassigning this later leaves the builder's URL unchanged.
     */
    public static String baseUrl = UserSession.getInstance().getCustomerServer();
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create());


    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = retrofitBuilder.client(httpClient).build();

        return retrofit.create(serviceClass);
    }
}
