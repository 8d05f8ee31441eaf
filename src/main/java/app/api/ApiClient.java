package app.api;

import app.util.UserSession;

import e.x;

import g.s;

public class ApiClient {
    /**
     * Read once at class load, and the builder below captures it then, so assigning baseUrl later
     * does not change new services.
     */
    public static String baseUrl = UserSession.getInstance().getUsername();
    private static x httpClient = new x.b_2().a();
    private static s.b_2 retrofitBuilder = new s.b_2()
            .a(baseUrl)
            .a(g.v.a.a_2.a());


    /**
     * The static builder and client are shared by every service this class creates.
     */
    public static <S> S createService(Class<S> serviceClass) {
        s.b_2 reBuilder = retrofitBuilder.a(httpClient);
        s retrofit = reBuilder.a();

        return retrofit.a(serviceClass);
    }
}
