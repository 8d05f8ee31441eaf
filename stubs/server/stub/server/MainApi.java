/*
 * Stand-in (test code, not the real thing): the customer server's main API (SoftwareType "0",
 * api/v0/..., bearer token) as the app's callers use it, answered from data.json and the state.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.State.fa;
import static stub.server.State.m;
import static stub.server.State.name;
import static stub.server.State.today;

final class MainApi {
    private static final String[] KINDS = {"", "تک گزینه ای", "چند گزینه ای", "تشریحی"};

    static boolean route(State s, StandInServer.Req r) throws IOException {
        State.Account a = r.user;
        boolean post = r.method.equals("POST");
        List<Object> list = new ArrayList<>();
        switch (r.path) {
            case "identity/connect/userinfo":
                r.json(200, m("given_name", a.givenName, "family_name", a.familyName, "StudentId", a.studentId,
                        "Personneli", a.card, "Stid", a.studentId, "ExpireDate", a.expire, "Credit", String.valueOf(a.credit),
                        "SurveyForce", s.openSurveys(a, 1).size(), "role", "Student", "CenterName", a.centerName));
                return true;
            case "api/v0/credit": r.json(200, String.valueOf(a.credit)); return true;
            case "api/v0/reservation":
                if (post) r.json(200, reserve(s, a, r.array()));
                else if (r.has("lastdate") || r.has("navigation")) r.json(200, week(s, a, r));
                else r.json(200, report(s, a, State.parseDate(r.param("fromdate")), State.parseDate(r.param("todate"))));
                return true;
            case "api/v0/instantsale":
                for (State.Named meal : s.d.meals)
                    if (a.instantSale && !s.menu(today(), meal.id).isEmpty())
                        list.add(mealPlan(s, a, today(), meal, s.d.instantSaleMeals.contains(meal.id) ? 0 : 1));
                r.json(200, list);
                return true;
            case "api/v0/activenotification":
                for (State.Note n : s.d.notifications)
                    if (n.accounts.contains(a.user))
                        list.add(m("ID", n.id, "Title", n.title, "RegisterDate", fa(today().plusDays(n.day)), "HtmlText", n.html));
                r.json(200, list);
                return true;
            case "api/v0/changepassword": // POST the password, PUT the second ("fish") password
                String old = r.param("OldPlainTextPassword"), neu = r.param("NewPlainTextPassword");
                boolean fish = r.method.equals("PUT"), ok = neu != null && !neu.isEmpty() && (fish ? a.fishPassword : a.password).equals(old);
                if (ok && fish) a.fishPassword = neu;
                else if (ok) a.password = neu;
                r.json(200, ok);
                return true;
            case "api/v0/surveyanswer":
                List<State.Survey> open = s.openSurveys(a, "1".equals(r.param("ParticipationType")) ? 1 : 2);
                if (post) r.json(200, submitAnswers(s, a, r.array()));
                else if (!"1".equals(r.param("ParticipationType"))) {
                    for (State.Survey sv : open)
                        list.add(m("SurveyID", sv.id, "SurveyName", sv.title, "ActiveToDateTime", fa(today().plusDays(14)), "Type", 1,
                                "TypeTitle", "نظرسنجی", "ParticipationType", 2, "ParticipationTypeTitle", "اختیاری"));
                    r.json(200, list);
                } else if (open.isEmpty()) r.json(404, m("Message", "نظرسنجی اجباری وجود ندارد"));
                else r.json(200, survey(open.get(0)));
                return true;
            case "api/v0/chargecard": charge(s, a, r); return true;
            case "api/v0/freesale": freeSale(s, a, r, post); return true;
            default:
                if (!r.path.startsWith("api/v0/survey/")) return false;
                State.Survey sv = s.survey(State.toInt(r.path.substring(14), -1));
                if (sv == null || !sv.accounts.contains(a.user)) r.json(404, m("Message", "نظرسنجی یافت نشد"));
                else r.json(200, survey(sv));
                return true;
        }
    }

    static int programId(LocalDate day, int meal) { return (int) day.toEpochDay() * 10 + meal; }

    static boolean eaten(State.Reservation x) { return x.date.isBefore(today()); }

    static int num(JsonObject o, String key, int def) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- the week (Saturday to Friday) holding lastdate moved by navigation days, and the report ----
    private static List<Object> week(State s, State.Account a, StandInServer.Req r) {
        LocalDate start = State.weekStart(State.parseDate(r.param("lastdate")).plusDays(r.intParam("navigation", 0)));
        List<Object> groups = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = start.plusDays(i);
            List<Object> meals = new ArrayList<>();
            for (State.Named meal : s.d.meals)
                if (!s.menu(day, meal.id).isEmpty()) meals.add(mealPlan(s, a, day, meal, day.isAfter(today()) ? 0 : 1));
            groups.add(m("GroupId", (int) day.toEpochDay(), "DayTitle", State.DAYS[i], "DayDate", fa(day), "DayId", i,
                    "DayState", meals.isEmpty() ? "1" : "0", "DayStateTitle", meals.isEmpty() ? "برنامه ای تعریف نشده است" : "",
                    "ActiveDay", String.valueOf(day.equals(today())), "Meals", meals));
        }
        return groups;
    }

    /** One meal of one day; MealState 0 open for reserving, 1 closed (today and before). */
    private static Map<String, Object> mealPlan(State s, State.Account a, LocalDate day, State.Named meal, int mealState) {
        List<Integer> foods = s.menu(day, meal.id);
        List<Object> limits = new ArrayList<>(), types = new ArrayList<>(), menu = new ArrayList<>(), reserved = new ArrayList<>();
        for (State.Limit l : s.d.limits)
            limits.add(m("FoodType", l.type, "MaxCount", s.remaining(a.user, day, meal.id, l.type, l.priceType), "PriceType", l.priceType));
        for (State.Named t : s.d.foodTypes) {
            long n = foods.stream().filter(id -> s.food(id).type == t.id).count();
            if (n > 0) types.add(m("ID", t.id, "Name", t.name, "_Total", n));
        }
        for (int id : foods) {
            State.Food f = s.food(id);
            List<Object> selves = new ArrayList<>();
            for (int self : f.selves)
                selves.add(m("SelfId", self, "SelfName", name(s.d.selves, self), "Yarane", String.valueOf(f.yarane),
                        "Price", String.valueOf(f.price), "MaxReserveCount", f.maxCount));
            menu.add(m("FoodId", f.id, "FoodName", f.name, "FoodType", f.type, "FoodState", 0, "PriceId", f.id, "SelfMenu", selves));
        }
        for (State.Reservation x : s.reservations(a.user, day, day, meal.id)) {
            State.Food f = s.food(x.food);
            reserved.add(m("Id", x.id, "SelfId", x.self, "SelfName", name(s.d.selves, x.self), "FoodName", f.name, "FoodType", f.type,
                    "FoodTypeTitle", name(s.d.foodTypes, f.type), "FoodId", f.id, "Count", x.count, "PriceType", x.priceType,
                    "Yarane", String.valueOf(x.yarane), "Price", String.valueOf(x.price), "ReserveState", eaten(x) ? 1 : 2, "Op", 2, "OpTitle", "رزرو"));
        }
        return m("Id", programId(day, meal.id), "Date", fa(day), "DayName", State.DAYS[State.dayIndex(day)], "MealId", meal.id,
                "MealName", meal.name, "MealState", mealState, "MealStateTitle", mealState == 0 ? "قابل رزرو" : "پایان مهلت رزرو",
                "FoodCountLimit", limits, "FoodTypeMenu", types, "FoodMenu", menu, "LastReserved", reserved);
    }

    private static List<Object> report(State s, State.Account a, LocalDate from, LocalDate to) {
        List<Object> list = new ArrayList<>();
        for (State.Reservation x : s.reservations(a.user, from, to, 0)) {
            State.Food f = s.food(x.food);
            list.add(m("Id", x.id, "Date", fa(x.date), "MealName", name(s.d.meals, x.meal), "FoodName", f.name,
                    "SelfName", name(s.d.selves, x.self), "Count", String.valueOf(x.count), "Price", String.valueOf(x.price),
                    "FoodTypeName", name(s.d.foodTypes, f.type), "PriceType", x.priceType, "State", eaten(x) ? 1 : 2));
        }
        return list;
    }

    // ---- reserve, change and cancel: OP 2 (a day after today), 6 cancel, 14 instant sale (today) ----
    private static JsonArray reserve(State s, State.Account a, JsonArray items) {
        for (JsonElement e : items) {
            String result = apply(s, a, e.getAsJsonObject());
            e.getAsJsonObject().addProperty("StateCode", result.charAt(0) - '0');
            e.getAsJsonObject().addProperty("StateMessage", result.substring(2));
        }
        return items;
    }

    /** "code message": 0 reserved or changed, 4 removed, 1 closed, 2 nothing to change, 3 quota, 5 credit, 6 invalid. */
    private static String apply(State s, State.Account a, JsonObject o) {
        LocalDate date;
        try {
            date = State.parseDate(o.get("Date").getAsString());
        } catch (RuntimeException e) {
            return "6 تاریخ نامعتبر است";
        }
        int meal = num(o, "MealID", 0), counts = num(o, "Counts", -1), op = num(o, "OP", 0);
        State.Food f = s.food(num(o, "FoodID", 0));
        if (f == null || !s.menu(date, meal).contains(f.id)) return "6 این غذا در برنامه این وعده نیست";
        State.Reservation x = s.reservation(a.user, date, meal, f.id);
        int self = x != null ? x.self : num(o, "SelfID", 0);
        if (!f.selves.contains(self)) return "6 این غذا در این سلف سرو نمی شود";
        if (op == 14 ? !date.equals(today()) || !a.instantSale || !s.d.instantSaleMeals.contains(meal) : !date.isAfter(today()))
            return op == 14 ? "1 فروش روزانه این وعده فعال نیست" : "1 مهلت رزرو این وعده به پایان رسیده است";
        int have = x == null ? 0 : x.count;
        if (counts < 0 || op != 2 && op != 6 && op != 14 || op == 6 && counts > have) return "6 درخواست نامعتبر است";
        if (counts == have) return have == 0 ? "2 این غذا رزرو نشده است" : "2 این غذا قبلا رزرو شده است";
        if (counts < have) {
            a.credit += (long) x.price * (have - counts);
            if (counts == 0) s.reservations.remove(x);
            else x.count = counts;
            return "4 غذا حذف شد و مبلغ آن به اعتبار شما بازگشت";
        }
        int priceType = x != null ? x.priceType : num(o, "PriceType", 1) == 2 ? 2 : 1;
        if (s.remaining(a.user, date, meal, f.type, priceType) < counts - have) return "3 سقف رزرو این نوع غذا در این وعده پر شده است";
        long cost = (long) (priceType == 2 ? f.price - f.yarane : f.price) * (counts - have);
        if (a.credit < cost) return "5 اعتبار شما کافی نیست";
        a.credit -= cost;
        if (x == null) s.book(a, date, meal, f, self, counts, priceType);
        else x.count = counts;
        return "0 غذا با موفقیت رزرو شد";
    }

    // ---- surveys ----
    private static Map<String, Object> survey(State.Survey sv) {
        List<Object> questions = new ArrayList<>();
        for (State.Question q : sv.questions) {
            List<Object> answers = new ArrayList<>();
            for (State.Answer an : q.answers) answers.add(m("ID", an.id, "TextAnswer", an.text));
            questions.add(m("ID", q.id, "TextQuestion", q.text, "AnswerType", q.kind, "AnswerTypeTitle", KINDS[q.kind], "AnswerList", answers));
        }
        String from = fa(today().minusDays(7)), to = fa(today().plusDays(14));
        return m("ID", sv.id, "Title", sv.title, "State", 1, "StateTitle", "فعال", "Type", 1, "TypeTitle", "نظرسنجی",
                "ParticipationType", sv.participation, "ParticipationTypeTitle", sv.participation == 1 ? "اجباری" : "اختیاری",
                "ActiveFromDateTime", from, "ActiveToDateTime", to, "FromDate", from, "ToDate", to, "QuestionList", questions);
    }

    /** "0" when every question of each survey sent is answered with its own options; those surveys are then marked answered. */
    private static String submitAnswers(State s, State.Account a, JsonArray items) {
        Set<State.Survey> sent = new LinkedHashSet<>();
        Map<Integer, JsonObject> byQuestion = new HashMap<>();
        for (JsonElement e : items) {
            State.Survey sv = s.survey(num(e.getAsJsonObject(), "SurveyID", 0));
            if (sv == null || !sv.accounts.contains(a.user)) return "1";
            sent.add(sv);
            byQuestion.put(num(e.getAsJsonObject(), "QuestionID", 0), e.getAsJsonObject());
        }
        boolean complete = !sent.isEmpty();
        for (State.Survey sv : sent) for (State.Question q : sv.questions) complete &= answered(q, byQuestion.get(q.id));
        if (complete) for (State.Survey sv : sent) s.answered.add(a.user + "#" + sv.id);
        return complete ? "0" : "1";
    }

    /** Radio: one own option; check boxes: one or more; text: its answer id and some text. */
    private static boolean answered(State.Question q, JsonObject o) {
        JsonArray ids = o != null && o.has("AnswerIDList") ? o.getAsJsonArray("AnswerIDList") : new JsonArray();
        int own = 0;
        for (JsonElement id : ids) for (State.Answer an : q.answers) if (an.id == id.getAsInt()) own++;
        String text = o != null && o.has("AnswerText") && !o.get("AnswerText").isJsonNull() ? o.get("AnswerText").getAsString().trim() : "";
        return own > 0 && own == ids.size() && (q.kind == 1 ? own == 1 : q.kind == 2 || !text.isEmpty());
    }

    // ---- top-up and the free restaurant ----
    private static void charge(State s, State.Account a, StandInServer.Req r) throws IOException {
        List<Object> banks = new ArrayList<>();
        boolean bank = false;
        for (State.Bank b : s.d.banks) {
            banks.add(m("BankID", b.bankId, "BankName", b.name, "IPGBankID", b.ipgBankId, "IPGID", b.ipgId, "IPGName", b.ipgName));
            bank |= b.ipgBankId == r.intParam("IPGBankID", -1);
        }
        long amount = r.intParam("Amount", -1);
        if (!r.has("IPGBankID") && !r.has("Amount"))
            r.json(200, m("MinIncrease", s.d.minCharge, "MaxIncrease", s.d.maxCharge, "ListIpgBanks", banks));
        else if (!bank || amount < s.d.minCharge || amount > s.d.maxCharge) r.json(400, m("Message", "مبلغ یا بانک معتبر نیست"));
        else r.json(200, m("InvoiceNumber", s.invoice(a.user, amount, null).number, "Date", fa(today()),
                    "Time", DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalTime.now())));
    }

    /** GET: the selves, or one self and meal's menu; POST: the cart checked, or with applicant an invoice for it. */
    private static void freeSale(State s, State.Account a, StandInServer.Req r, boolean post) throws IOException {
        List<Object> list = new ArrayList<>();
        if (!post && !r.has("SelfId") && !r.has("MealId")) {
            for (State.FreeSelf fs : s.d.freeSale) {
                List<Object> meals = new ArrayList<>();
                for (State.FreeMeal fm : fs.meals) meals.add(m("MealId", fm.meal, "MealName", name(s.d.meals, fm.meal)));
                list.add(m("SelfId", fs.self, "SelfName", name(s.d.selves, fs.self), "Meals", meals));
            }
            r.json(200, list);
            return;
        }
        if (!post) {
            int self = r.intParam("SelfId", -1);
            State.FreeMeal fm = s.freeMeal(self, r.intParam("MealId", -1));
            if (fm != null && fm.closed == null)
                for (int id : fm.foods) {
                    State.Food f = s.food(id);
                    list.add(m("FoodId", f.id, "FoodName", f.name, "FoodTypeId", f.type, "FoodTypeName", name(s.d.foodTypes, f.type),
                            "Yarane", 0, "Price", f.price));
                }
            r.json(200, m("State", fm == null ? 1 : fm.closed != null ? 2 : 0, "Message", fm == null ? "فروش آزاد این سلف و وعده تعریف نشده است"
                    : fm.closed != null ? fm.closed : "", "Foods", list, "Limits", new ArrayList<>()));
            return;
        }
        JsonArray items = r.array();
        List<State.Reservation> orders = new ArrayList<>();
        long total = 0;
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            int self = num(o, "SelfId", -1), meal = num(o, "MealId", -1), count = num(o, "Count", 0);
            State.FreeMeal fm = s.freeMeal(self, meal);
            State.Food f = s.food(num(o, "FoodId", -1));
            String refused = fm == null || fm.closed != null ? "فروش آزاد این وعده فعال نیست"
                    : f == null || !fm.foods.contains(f.id) ? "این غذا در فروش آزاد موجود نیست" : count < 1 ? "تعداد نامعتبر است" : null;
            o.addProperty("State", refused == null ? 0 : 1);
            o.addProperty("Message", refused == null ? "تایید شد" : refused);
            if (refused != null) continue;
            o.addProperty("FoodName", f.name);
            o.addProperty("Price", f.price);
            o.addProperty("Yarane", 0);
            orders.add(s.order(a.user, meal, f.id, self, count, f.price));
            total += (long) f.price * count;
        }
        if (!r.has("applicant")) r.json(200, items);
        else if (orders.isEmpty() || orders.size() < items.size()) r.text(400, "سبد خرید اقلام تایید نشده دارد");
        else r.json(200, m("InvoiceNumber", s.invoice(a.user, total, orders).number, "Amount", total));
    }
}
