/*
 * Stand-in (test code, not the real thing) for the two servers the app talks to: the activation service
 * (app.api.MobileApiClient) and the customer server (app.api.ApiClient, at the WebService address the
 * activation gives). Replies are computed from the request, stubs/server/data.json and the state. The
 * payment page is a billing stand-in: it answers unpaid; only a test's own markPaid makes an invoice paid.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static stub.server.State.m;

public class StandInServer {
    static final String COOKIE = "SessionId";
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    State state;
    private final Map<String, Integer> failures = new HashMap<>(), hits = new HashMap<>();

    private StandInServer() {
        state = new State(gson);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 with a free port and fresh state from data.json. */
    public static StandInServer start() { return new StandInServer(); }

    /** "http://127.0.0.1:PORT/" */
    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** Reloads the state from data.json; sessions (who is logged in) are kept. */
    public synchronized void reset() {
        Map<String, String> sessions = state.sessions;
        state = new State(gson);
        state.sessions.putAll(sessions);
        failures.clear();
        hits.clear();
    }

    /** A test's own call: requests to this path (as routed, e.g. "api/v0/credit") answer this status, or break off the reply when it is 0, until reset. */
    public synchronized void fail(String path, int code) { failures.put(path, code); }

    /** How many requests reached this path since the last reset. */
    public synchronized int hits(String path) { return hits.getOrDefault(path, 0); }

    /** The only way an invoice becomes paid (a test's own call): books the credit or the free-sale order. */
    public synchronized void markPaid(String invoiceNumber) {
        State.Invoice inv = state.invoices.get(State.toInt(invoiceNumber, -1));
        if (inv == null) throw new IllegalArgumentException("no invoice " + invoiceNumber);
        if (inv.paid) return;
        inv.paid = true;
        inv.ref = String.valueOf(700000000L + inv.number);
        if (inv.orders == null) state.account(inv.user).credit += inv.amount;
        else state.freeSaleOrders.addAll(inv.orders);
    }

    public synchronized long credit(String user) { return state.account(user).credit; }

    public synchronized String password(String user) { return state.account(user).password; }

    public synchronized String fishPassword(String user) { return state.account(user).fishPassword; }

    public synchronized int reservationCount(String user) { return (int) state.reservations.stream().filter(x -> x.user.equals(user)).count(); }

    public synchronized int freeSaleOrderCount(String user) { return (int) state.freeSaleOrders.stream().filter(o -> o.user.equals(user)).count(); }

    public synchronized boolean surveyAnswered(String user, int surveyId) { return state.answered.contains(user + "#" + surveyId); }

    /** The newest invoice number of this user, or null. */
    public synchronized String lastInvoice(String user) {
        String last = null;
        for (State.Invoice inv : state.invoices.values()) if (inv.user.equals(user)) last = String.valueOf(inv.number);
        return last;
    }

    /** The return link the payment page of this invoice carries now. */
    public synchronized String returnLink(String invoiceNumber) { return returnLink(state.invoices.get(State.toInt(invoiceNumber, -1)), ""); }

    // ---- HTTP plumbing ----
    final class Req {
        final HttpExchange ex;
        final String method, path, body;
        final Map<String, String> q = new LinkedHashMap<>();
        State.Account user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            // Addresses come as Retrofit @Path values, so '/' and '?' arrive encoded: the decoded path may
            // hold "//" and a query of its own. Split by hand, as URI reads a leading "//" as an authority.
            String target = ex.getRequestURI().toString();
            int i = target.indexOf('?');
            String p = URLDecoder.decode((i < 0 ? target : target.substring(0, i)).replace("+", "%2B"), StandardCharsets.UTF_8);
            if (i >= 0) parse(target.substring(i + 1), true);
            i = p.indexOf('?');
            if (i >= 0) {
                parse(p.substring(i + 1), false);
                p = p.substring(0, i);
            }
            path = p.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parse(body, true);
        }

        private void parse(String query, boolean encoded) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                q.put(k.toLowerCase(), encoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
            }
        }

        String param(String name) { return q.get(name.toLowerCase()); }

        boolean has(String name) { return q.containsKey(name.toLowerCase()); }

        int intParam(String name, int def) { return State.toInt(param(name), def); }

        /** The JSON list in the body (empty when there is none). */
        JsonArray array() {
            JsonElement e = body.trim().isEmpty() ? null : new JsonParser().parse(body);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        void send(int code, String type, byte[] data) throws IOException {
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }

        void json(int code, Object value) throws IOException {
            send(code, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        void text(int code, String s) throws IOException {
            send(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            hits.merge(r.path, 1, Integer::sum);
            Integer fail = failures.get(r.path);
            if (fail != null) {
                if (fail > 0) r.json(fail, m("Message", "stand-in failure"));
                else ex.sendResponseHeaders(200, 1); // the connection closes before the promised body
            } else if (!open(r)) {
                r.user = user(r);
                if (r.user == null) r.json(401, m("Message", "Authorization has been denied for this request."));
                else if (!MainApi.route(state, r) && !SecondApi.route(state, r)) r.json(404, m("Message", "No HTTP resource was found that matches the request URI."));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = ("{\"Message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    /** The addresses that need no session. */
    private boolean open(Req r) throws IOException {
        switch (r.path) {
            case "api/apiappcheckcode": activate(r); return true;
            case "api/v0/centerinfo": r.json(200, m("CenterName", state.d.center.name, "Version", state.d.center.version)); return true;
            case "api/v0/datetools":
                r.json(200, State.fa(State.today()) + " " + DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalTime.now()));
                return true;
            case "my/servertime": r.text(200, State.fa(State.today())); return true;
            case "identity/connect/token": token(r); return true;
            case "api/apifoodaccount/get": cookieLogin(r); return true;
            case "images/logomobile.png": r.send(200, "image/png", LOGO); return true;
            case "androidpayment/get": paymentPage(r); return true;
            default: return false;
        }
    }

    private void activate(Req r) throws IOException {
        String code = State.ascii(String.valueOf(r.param("Code"))).trim(), phone = State.ascii(String.valueOf(r.param("Phone"))).trim();
        for (State.Registration reg : state.d.registrations)
            if (reg.code.equals(code) && reg.phone.equals(phone)) {
                State.Account a = state.account(reg.user);
                r.json(200, m("MobileUserID", a.user, "MobileUserFullName", a.fullName(), "WebService", url(), "UC", a.uc, "SoftwareType", a.flavour));
                return;
            }
        r.json(400, m("Message", "کد فعال سازی یا شماره همراه معتبر نیست"));
    }

    private State.Account checkPassword(String user, String password) {
        State.Account a = state.account(State.ascii(String.valueOf(user)).trim());
        return a != null && a.password.equals(State.ascii(String.valueOf(password))) ? a : null;
    }

    private void token(Req r) throws IOException {
        State.Account a = "password".equals(r.param("grant_type")) ? checkPassword(r.param("username"), r.param("password")) : null;
        if (a == null) r.json(400, m("error", "invalid_grant", "error_description", "نام کاربری یا رمز عبور صحیح نیست"));
        else r.json(200, m("access_token", newSession(a.user), "expires_in", 3600, "token_type", "Bearer", "scope", r.param("scope")));
    }

    private void cookieLogin(Req r) throws IOException {
        State.Account a = checkPassword(r.param("Email"), r.param("password"));
        if (a == null) {
            r.json(401, m("Message", "نام کاربری یا رمز عبور صحیح نیست"));
            return;
        }
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSession(a.user) + "; path=/; HttpOnly");
        r.send(200, null, new byte[0]);
    }

    private String newSession(String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(token, user);
        return token;
    }

    /** The account of the bearer token or the session cookie (the app sends the whole Set-Cookie value back). */
    private State.Account user(Req r) {
        for (String header : new String[]{"Authorization", "Cookie"}) {
            String v = r.ex.getRequestHeaders().getFirst(header);
            if (v != null)
                for (String piece : v.split("[;=\\s]+")) {
                    String user = state.sessions.get(piece);
                    if (user != null) return state.account(user);
                }
        }
        return null;
    }

    private void paymentPage(Req r) throws IOException {
        State.Invoice inv = state.invoices.get(r.intParam("invoiceNumber", -1));
        String link = returnLink(inv, String.valueOf(r.param("amount")));
        String html = "<html><body dir=\"rtl\"><p>درگاه پرداخت (آزمایشی)</p><a id=\"return\" href=\""
                + link.replace("&", "&amp;") + "\">بازگشت به برنامه</a></body></html>";
        r.ex.getResponseHeaders().set("Location", link);
        r.send(302, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String returnLink(State.Invoice inv, String amount) {
        String description = inv == null ? "فاکتور مورد نظر یافت نشد"
                : !inv.paid ? "پرداخت انجام نشد. تراکنش از سوی بانک تایید نشده است"
                : inv.orders == null ? "افزایش اعتبار با موفقیت انجام شد" : "پرداخت سفارش فروش آزاد با موفقیت انجام شد";
        return "callenor://chargereturn?description=" + URLEncoder.encode(description, StandardCharsets.UTF_8).replace("+", "%20")
                + "&refrencenumber=" + (inv == null ? "" : inv.ref) + "&amount=" + (inv == null ? amount : String.valueOf(inv.amount));
    }

    /** A 16x16 placeholder PNG (a ring). */
    private static final byte[] LOGO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAASklEQVR42mP4//8/"
            + "AzYsPXHzf2SMSx1BjYQMIkkzNkNI1oxuCFmakQ3BaQAxYQM2gBjN+AwZDgZQHIhUiUaKExJVkjJVMhM52RkAJxmcO2Sk/lAAAAAASUVORK5CYII=");
}
