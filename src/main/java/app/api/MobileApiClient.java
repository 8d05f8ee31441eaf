/*
 * Creates Retrofit service proxies for a mobile host, with one shared OkHttp client and a
 * Gson-converting builder fixed at class load.
 */
package app.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobileApiClient {
    /**
     * Uses the mobileApi.baseUrl system property when it is set, otherwise the built-in default.
     */
    public static String baseUrl = System.getProperty("mobileApi.baseUrl", "https://m.vendor.example/");
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = retrofitBuilder.client(httpClient).build();

        return retrofit.create(serviceClass);
    }
}
