/*
 * Stand-in (test code, not the real thing): the customer server's second API (SoftwareType "1",
 * /api/ApiStudentUtils/..., /api/ApiFoodStudentReservation/..., session cookie) as the app's callers
 * use it, answered from data.json and the state.
 */
package stub.server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.State.fa;
import static stub.server.State.m;
import static stub.server.State.name;

final class SecondApi {
    static boolean route(State s, StandInServer.Req r) throws IOException {
        State.Account a = r.user;
        switch (r.path) {
            case "api/apistudentutils/get":
                r.json(200, m("IdPersonCompany", s.d.accounts.indexOf(a) + 1, "Name", a.fullName(),
                        "CodeStudent", State.toInt(a.studentId, 0), "NameUnivercity", a.centerName, "Credit", a.credit));
                return true;
            case "api/apistudentutils/changepassword1":
                String neu = r.param("newPassword");
                if (neu == null || neu.isEmpty() || !a.password.equals(r.param("oldPassword"))) {
                    r.json(200, result(a, -1, "رمز عبور فعلی صحیح نیست", 0));
                } else {
                    a.password = neu;
                    r.json(200, result(a, 0, "رمز عبور با موفقیت تغییر کرد", 0));
                }
                return true;
            case "api/apifoodstudentreservation/getprogramstudent": r.json(200, week(s, a, r)); return true;
            case "api/apifoodstudentreservation/createprogramstudent": r.json(200, create(s, a, r)); return true;
            case "api/apifoodstudentreservation/cancelprogramstudent": r.json(200, cancel(s, a, r.intParam("idReserve", -1))); return true;
            default: return false;
        }
    }

    private static Map<String, Object> result(State.Account a, int code, String message, int id) {
        return m("ErrorCode", code, "ErrorMessage", message, "Id", id, "Credit", String.valueOf(a.credit));
    }

    /** The week (Saturday to Friday) holding datetime, moved by numberWeek weeks; Dt is its Saturday. */
    private static Map<String, Object> week(State s, State.Account a, StandInServer.Req r) {
        LocalDate start = State.weekStart(State.parseDate(r.param("datetime")).plusWeeks(r.intParam("numberWeek", 0)));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = start.plusDays(i);
            for (State.Named meal : s.d.meals) {
                List<Integer> foods = s.menu(day, meal.id);
                if (foods.isEmpty()) continue;
                List<Object> items = new ArrayList<>(), reserved = new ArrayList<>();
                for (int id : foods) {
                    State.Food f = s.food(id);
                    List<Object> selves = new ArrayList<>();
                    for (int self : f.selves) selves.add(m("Id", self, "Name", name(s.d.selves, self)));
                    items.add(m("Id", MainApi.programId(day, meal.id) * 100 + f.id, "FoodName", f.name, "IdModeFoodPrice", 2,
                            "Price", String.valueOf(f.price - f.yarane), "IdFood", f.id, "Count", f.maxCount, "Selfs", selves));
                }
                for (State.Reservation x : s.reservations(a.user, day, day, meal.id)) {
                    boolean eaten = MainApi.eaten(x);
                    reserved.add(m("Id", x.id, "FoodName", s.food(x.food).name, "IdFood", x.food, "IdModeFoodPrice", x.priceType,
                            "Count", x.count, "SelfName", name(s.d.selves, x.self), "IdSelf", x.self, "Price", String.valueOf(x.price),
                            "DtFa", fa(day), "LastState", eaten ? 1 : 0, "LastStateName", eaten ? "مصرف شده" : "رزرو شده"));
                }
                list.add(m("List", items, "Dt", day + "T00:00:00", "IdMeal", meal.id, "MealName", meal.name, "StudentReserve", reserved,
                        "DayOfWeekName", State.DAYS[i], "DtFa", fa(day)));
            }
        }
        return m("Dt", fa(start), "List", list);
    }

    private static Map<String, Object> create(State s, State.Account a, StandInServer.Req r) {
        LocalDate day;
        try {
            day = State.parseDate(r.param("dt"));
        } catch (RuntimeException e) {
            return result(a, -1, "تاریخ نامعتبر است", 0);
        }
        int meal = r.intParam("idMeal", -1), count = r.intParam("count", 0);
        State.Food f = s.food(r.intParam("idFood", -1));
        if (f == null || !s.menu(day, meal).contains(f.id)) return result(a, -1, "این غذا در برنامه این روز نیست", 0);
        int self = r.intParam("idSelf", -1);
        if (!f.selves.contains(self)) return result(a, -2, "این غذا در سلف انتخاب شده سرو نمی شود", 0);
        if (day.isBefore(State.today())) return result(a, -3, "مهلت رزرو این وعده به پایان رسیده است", 0);
        if (count < 1 || count > f.maxCount) return result(a, -4, "تعداد انتخاب شده مجاز نیست", 0);
        if (s.reservation(a.user, day, meal, f.id) != null) return result(a, -5, "این غذا قبلا رزرو شده است", 0);
        long cost = (long) (f.price - f.yarane) * count;
        if (a.credit < cost) return result(a, -6, "اعتبار شما برای رزرو این غذا کافی نیست", 0);
        a.credit -= cost;
        return result(a, 0, "غذا با موفقیت رزرو شد", s.book(a, day, meal, f, self, count, 2).id);
    }

    private static Map<String, Object> cancel(State s, State.Account a, int id) {
        for (State.Reservation x : s.reservations)
            if (x.id == id && x.user.equals(a.user)) {
                if (x.date.isBefore(State.today())) return result(a, -3, "مهلت لغو این رزرو به پایان رسیده است", id);
                a.credit += (long) x.price * x.count;
                s.reservations.remove(x);
                return result(a, 0, "رزرو با موفقیت لغو شد", id);
            }
        return result(a, -1, "رزرو مورد نظر یافت نشد", id);
    }
}
