package app.api;

import e.x;

import g.s;

public class MobileApiClient {
    /**
     * The builder captures this at class load, so reassigning it later has no effect on created
     * services.
     */
    public static String baseUrl = "https://m.vendor.example/";
    private static x httpClient = new x.b_2().a();
    private static s.b_2 retrofitBuilder = new s.b_2()
            .a(baseUrl)
            .a(g.v.a.a_2.a());

    /**
     * Every service created here shares the one static builder and client.
     */
    public static <S> S createService(Class<S> serviceClass) {
        s.b_2 reBuilder = retrofitBuilder.a(httpClient);
        s retrofit = reBuilder.a();

        return retrofit.a(serviceClass);
    }
}
