/*
 * Stand-in (test code, not the real thing): data and state of the stand-in activation service and
 * customer server. The data comes from stubs/server/data.json; reservations, credit, passwords,
 * surveys answered and invoices change in memory. Dates are Persian (Jalali), from the clock.
 */
package stub.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class State {
    static final String DATA_FILE = "stubs/server/data.json";
    /** Persian weekday names as the app compares them, index 0 = Saturday. */
    static final String[] DAYS = {"شنبه", "یک شنبه", "دو شنبه", "سه شنبه", "چهار شنبه", "پنج شنبه", "جمعه"};

    // ---- the data file ----
    static class Named { int id; String name; }
    static class Center { String name, version; }
    static class Bank { int bankId, ipgBankId, ipgId; String name, ipgName; }
    static class Registration { String code, phone, user; }
    static class Account {
        String user, givenName, familyName, password, fishPassword, flavour, uc, studentId, card, expire, centerName;
        long credit;
        boolean instantSale = true;
        String fullName() { return givenName + " " + familyName; }
    }
    /** The same price and subsidy (yarane) at each self that serves the food. */
    static class Food { int id, type, price, yarane, maxCount = 1; String name; List<Integer> selves; }
    static class Limit { int type, priceType, max; }
    static class FreeMeal { int meal; String closed; List<Integer> foods; }
    static class FreeSelf { int self; List<FreeMeal> meals; }
    static class Answer { int id; String text; }
    static class Question { int id, kind; String text; List<Answer> answers; }
    static class Survey { int id, participation; String title; List<String> accounts; List<Question> questions; }
    static class Note { int id, day; String title, html; List<String> accounts; }
    static class ResDef { String user; int day, meal, pick, priceType = 2, count = 1; }
    static class Data {
        Center center;
        int programWeeksBefore, programWeeksAfter;
        long minCharge, maxCharge;
        List<Bank> banks;
        List<Registration> registrations;
        List<Account> accounts;
        List<Named> meals, foodTypes, selves;
        List<Food> foods;
        Map<String, Map<String, List<Integer>>> menu;
        List<Limit> limits;
        List<Integer> instantSaleMeals;
        List<FreeSelf> freeSale;
        List<Survey> surveys;
        List<Note> notifications;
        List<ResDef> reservations;
    }

    // ---- what the calls change ----
    /** A reservation, or a free-sale order (kept apart, never in reservations). */
    static class Reservation { int id, meal, food, self, count, priceType, price, yarane; String user; LocalDate date; }
    /** A top-up, or a free-sale purchase when it has orders. */
    static class Invoice { int number; long amount; String user, ref = ""; boolean paid; List<Reservation> orders; }

    final Data d;
    final List<Reservation> reservations = new ArrayList<>(), freeSaleOrders = new ArrayList<>();
    final Map<Integer, Invoice> invoices = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** user#surveyId of the surveys answered in full. */
    final Set<String> answered = new HashSet<>();
    int nextReservation = 1, nextInvoice = 100001;

    State(Gson gson) {
        try {
            d = gson.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ResDef r : d.reservations) {
            LocalDate date = today().plusDays(r.day);
            List<Integer> foods = menu(date, r.meal);
            if (r.pick >= foods.size()) continue;
            Food f = food(foods.get(r.pick));
            book(account(r.user), date, r.meal, f, f.selves.get(0), r.count, r.priceType);
        }
    }

    /** Price type 2 is the subsidised price (price less yarane), 1 the full price. */
    Reservation book(Account a, LocalDate date, int meal, Food f, int self, int count, int priceType) {
        Reservation x = order(a.user, meal, f.id, self, count, f.price);
        x.id = nextReservation++;
        x.date = date;
        x.priceType = priceType;
        x.yarane = priceType == 2 ? f.yarane : 0;
        x.price -= x.yarane;
        reservations.add(x);
        return x;
    }

    Reservation order(String user, int meal, int food, int self, int count, int price) {
        Reservation x = new Reservation();
        x.user = user;
        x.date = today();
        x.meal = meal;
        x.food = food;
        x.self = self;
        x.count = count;
        x.price = price;
        x.priceType = 1;
        return x;
    }

    Invoice invoice(String user, long amount, List<Reservation> orders) {
        Invoice inv = new Invoice();
        inv.number = nextInvoice++;
        inv.user = user;
        inv.amount = amount;
        inv.orders = orders;
        invoices.put(inv.number, inv);
        return inv;
    }

    // ---- look-ups ----
    Account account(String user) { return d.accounts.stream().filter(a -> a.user.equals(user)).findFirst().orElse(null); }

    Food food(int id) { return d.foods.stream().filter(f -> f.id == id).findFirst().orElse(null); }

    Survey survey(int id) { return d.surveys.stream().filter(s -> s.id == id).findFirst().orElse(null); }

    static String name(List<Named> list, int id) { return list.stream().filter(n -> n.id == id).map(n -> n.name).findFirst().orElse(""); }

    FreeMeal freeMeal(int self, int meal) {
        for (FreeSelf fs : d.freeSale)
            if (fs.self == self) for (FreeMeal fm : fs.meals) if (fm.meal == meal) return fm;
        return null;
    }

    /** Surveys of this account with this participation type (1 forced, 2 optional) not yet answered. */
    List<Survey> openSurveys(Account a, int participation) {
        return d.surveys.stream().filter(s -> s.participation == participation && s.accounts.contains(a.user)
                && !answered.contains(a.user + "#" + s.id)).collect(Collectors.toList());
    }

    /** The program exists from programWeeksBefore weeks before this week to programWeeksAfter after it. */
    boolean inProgram(LocalDate date) {
        long weeks = (weekStart(date).toEpochDay() - weekStart(today()).toEpochDay()) / 7;
        return weeks >= -d.programWeeksBefore && weeks <= d.programWeeksAfter;
    }

    List<Integer> menu(LocalDate date, int meal) {
        Map<String, List<Integer>> day = inProgram(date) ? d.menu.get(String.valueOf(dayIndex(date))) : null;
        List<Integer> foods = day == null ? null : day.get(String.valueOf(meal));
        return foods == null ? Collections.<Integer>emptyList() : foods;
    }

    /** The account's reservations from..to, of one meal (0 = all), by date and meal. */
    List<Reservation> reservations(String user, LocalDate from, LocalDate to, int meal) {
        return reservations.stream().filter(x -> x.user.equals(user) && !x.date.isBefore(from) && !x.date.isAfter(to)
                && (meal == 0 || x.meal == meal)).sorted(Comparator.comparing((Reservation x) -> x.date).thenComparing(x -> x.meal))
                .collect(Collectors.toList());
    }

    Reservation reservation(String user, LocalDate date, int meal, int food) {
        for (Reservation x : reservations(user, date, date, meal)) if (x.food == food) return x;
        return null;
    }

    /** How many of this food type at this price type the account holds in one meal. */
    int used(String user, LocalDate date, int meal, int type, int priceType) {
        return reservations(user, date, date, meal).stream().filter(x -> food(x.food).type == type && x.priceType == priceType)
                .mapToInt(x -> x.count).sum();
    }

    /** The count still allowed for this food type and price type (0 when no limit names it). */
    int remaining(String user, LocalDate date, int meal, int type, int priceType) {
        for (Limit l : d.limits)
            if (l.type == type && l.priceType == priceType) return Math.max(0, l.max - used(user, date, meal, type, priceType));
        return 0;
    }

    // ---- Persian (Jalali) dates ----
    static LocalDate today() { return LocalDate.now(); }

    /** Index of the weekday in a Saturday-to-Friday week. */
    static int dayIndex(LocalDate date) { return (date.getDayOfWeek().getValue() + 1) % 7; }

    static LocalDate weekStart(LocalDate date) { return date.minusDays(dayIndex(date)); }

    static boolean leap(int year) { return (25 * year + 11) % 33 < 8; }

    static int monthLength(int year, int month) { return month <= 6 ? 31 : month <= 11 ? 30 : leap(year) ? 30 : 29; }

    /** 1 Farvardin 1403 fell on 20 March 2024; years are counted from there. */
    private static final long ANCHOR = LocalDate.of(2024, 3, 20).toEpochDay();

    static int[] jalali(LocalDate date) {
        long days = date.toEpochDay() - ANCHOR;
        int y = 1403;
        while (days < 0) days += leap(--y) ? 366 : 365;
        while (days >= (leap(y) ? 366 : 365)) days -= leap(y++) ? 366 : 365;
        int m = 1;
        while (days >= monthLength(y, m)) days -= monthLength(y, m++);
        return new int[]{y, m, (int) days + 1};
    }

    static LocalDate gregorian(int y, int m, int day) {
        long days = day - 1;
        for (int i = 1; i < m; i++) days += monthLength(y, i);
        for (int i = 1403; i < y; i++) days += leap(i) ? 366 : 365;
        for (int i = y; i < 1403; i++) days -= leap(i) ? 366 : 365;
        return LocalDate.ofEpochDay(ANCHOR + days);
    }

    /** yyyy/mm/dd */
    static String fa(LocalDate date) {
        int[] j = jalali(date);
        return String.format("%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    /** A Persian date ("1403/5/7", Persian digits allowed) or a Gregorian one ("2024-07-28..."); empty = today. */
    static LocalDate parseDate(String s) {
        s = ascii(s == null ? "" : s.trim());
        if (s.isEmpty()) return today();
        if (s.contains("-")) return LocalDate.parse(s.substring(0, 10));
        String[] p = s.split("[/ ]");
        return gregorian(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(ascii(s).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String ascii(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray())
            b.append(c >= '\u06F0' && c <= '\u06F9' ? (char) (c - '\u06F0' + '0') : c >= '\u0660' && c <= '\u0669' ? (char) (c - '\u0660' + '0') : c);
        return b.toString();
    }

    /** A JSON object in key order: m("A", 1, "B", "x"). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
