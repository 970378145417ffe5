// Stand-in for the PHP server's database: the sample data folder and the queries on it.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the PHP server's database and the queries its pages run: games and their
 * lotteries, results, winners, tickets and users, read from the plain JSON files of a data folder,
 * and the answers computed from them (coming draw dates, latest results, result pages, pending
 * tickets). Users registered through the OTP pages are kept in memory only.
 */
class StandInData {

    /**
     * Draw times are Indian times, as GameActivity reads them ("GMT+5:30"), so "today" and the
     * coming draws are worked out in that zone.
     */
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+5:30");

    private final File dir;
    final Map<String, Object> settings;
    final List<Object> games;
    private final List<Object> results;
    private final List<Object> winners;
    private final List<Object> tickets;
    /**
     * Keyed by mobile number. Each user has deviceId, param7, an optional referralcode and profile.
     */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    StandInData(File dir) throws IOException {
        this.dir = dir;
        settings = (Map<String, Object>) readJson("settings.json");
        games = (List<Object>) readJson("games.json");
        results = (List<Object>) readJson("results.json");
        winners = (List<Object>) readJson("winners.json");
        tickets = (List<Object>) readJson("tickets.json");
        for (Object user : (List<Object>) readJson("users.json")) {
            users.put(str((Map<String, Object>) user, "mobileno"), (Map<String, Object>) user);
        }
    }

    private Object readJson(String name) throws IOException {
        try {
            return toJava(new JSONTokener(text(name)).nextValue());
        } catch (JSONException e) {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
    }

    /**
     * The file's text, or null when the data folder has no such file.
     */
    String text(String name) throws IOException {
        File file = new File(dir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    File file(String name) {
        return new File(dir, name);
    }

    /**
     * JSONObject to LinkedHashMap and JSONArray to ArrayList, so replies can be signed as claims.
     */
    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(List<Object> list) {
        return (List<Map<String, Object>>) (List<?>) list;
    }

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(ZONE);
        return format;
    }

    static Calendar now() {
        return Calendar.getInstance(ZONE, Locale.US);
    }

    Map<String, Object> game(String gamecode) {
        for (Map<String, Object> game : maps(games)) {
            if (str(game, "gamecode").equals(gamecode)) {
                return game;
            }
        }
        return null;
    }

    static Map<String, Object> lot(Map<String, Object> game, String lotcode) {
        for (Map<String, Object> lot : list(game, "lottery")) {
            if (str(lot, "lotcode").equals(lotcode)) {
                return lot;
            }
        }
        return null;
    }

    /**
     * A lot's "day" is a Calendar weekday (1 Sunday .. 7 Saturday) or "daily".
     */
    static boolean drawsOn(Map<String, Object> lot, Calendar date) {
        String day = str(lot, "day");
        return day.equalsIgnoreCase("daily") || Integer.parseInt(day) == date.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The first draw of the lot after now, as dd-MM-yyyy: today when its time is still to come,
     * else the next day it draws on.
     */
    static String nextDrawDate(Map<String, Object> lot, Calendar now) {
        String[] time = str(lot, "drawtime").split(":");
        Calendar draw = (Calendar) now.clone();
        draw.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        draw.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        draw.set(Calendar.SECOND, Integer.parseInt(time[2]));
        draw.set(Calendar.MILLISECOND, 0);
        if (!draw.after(now)) {
            draw.add(Calendar.DATE, 1);
        }
        while (!drawsOn(lot, draw)) {
            draw.add(Calendar.DATE, 1);
        }
        return format("dd-MM-yyyy").format(draw.getTime());
    }

    /**
     * GAME_LOAD: the game's own keys, and each lottery with its coming draw date and the
     * frequency text the app compares ("Weekly", or "7 days a Week" for daily lots).
     */
    Map<String, Object> gameLoad(Map<String, Object> game) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "SUCCESS");
        @SuppressWarnings("unchecked")
        Map<String, Object> gameData = (Map<String, Object>) game.get("gameData");
        reply.putAll(gameData);
        if (game.containsKey("lottery")) {
            Calendar now = now();
            List<Map<String, Object>> lottery = new ArrayList<>();
            for (Map<String, Object> lot : list(game, "lottery")) {
                Map<String, Object> entry = new LinkedHashMap<>(lot);
                entry.put("drawdate", nextDrawDate(lot, now));
                entry.put("freq", str(lot, "day").equalsIgnoreCase("daily") ? "7 days a Week" : "Weekly");
                lottery.add(entry);
            }
            reply.put("lottery", lottery);
        }
        return reply;
    }

    /**
     * The lots of the game that draw on the date (dd-MM-yyyy), earliest first.
     */
    List<Map<String, Object>> lotsOn(Map<String, Object> game, String date) {
        Calendar day = calendar(date);
        List<Map<String, Object>> lots = new ArrayList<>();
        for (Map<String, Object> lot : list(game, "lottery")) {
            if (drawsOn(lot, day)) {
                lots.add(lot);
            }
        }
        Collections.sort(lots, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return str(a, "drawtime").compareTo(str(b, "drawtime"));
            }
        });
        return lots;
    }

    /**
     * "yyyy-MM-dd" (as the result screens send it) to "dd-MM-yyyy"; other text is kept.
     */
    static String ddMMyyyy(String date) {
        if (!date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return date;
        }
        try {
            return format("dd-MM-yyyy").format(format("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    static Calendar calendar(String ddMMyyyy) {
        Calendar calendar = now();
        try {
            calendar.setTime(format("dd-MM-yyyy").parse(ddMMyyyy));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a dd-MM-yyyy date: " + ddMMyyyy);
        }
        return calendar;
    }

    /**
     * Minutes of the day of "hh:mm a" (the result screen's draw-time range) or "HH:mm[:ss]"; -1 for
     * an empty text.
     */
    static int minutes(String time) {
        if (time.isEmpty()) {
            return -1;
        }
        Calendar calendar = now();
        try {
            calendar.setTime(format("hh:mm a").parse(time));
        } catch (ParseException e) {
            try {
                calendar.setTime(format("HH:mm").parse(time));
            } catch (ParseException e1) {
                throw new IllegalArgumentException("Not a time: " + time);
            }
        }
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * The stored results of the game, each with its lot's lotname and drawtime added, newest
     * first. Empty filters are left out: lotcode, day (a weekday 1..7 of the draw date), date
     * (dd-MM-yyyy), and the draw-time range fromTime..toTime in minutes (both ends included).
     */
    List<Map<String, Object>> results(Map<String, Object> game, String lotcode, String day, String date,
                                       int fromTime, int toTime) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> result : maps(results)) {
            Map<String, Object> lot = lot(game, str(result, "lotcode"));
            if (!str(result, "gamecode").equals(str(game, "gamecode")) || lot == null) {
                continue;
            }
            if (!lotcode.isEmpty() && !lotcode.equals(str(lot, "lotcode"))) {
                continue;
            }
            if (day.matches("[1-7]") && Integer.parseInt(day) != calendar(str(result, "drawdate")).get(Calendar.DAY_OF_WEEK)) {
                continue;
            }
            if (!date.isEmpty() && !date.equals(str(result, "drawdate"))) {
                continue;
            }
            int time = minutes(str(lot, "drawtime").substring(0, 5));
            if (fromTime >= 0 && toTime >= 0 && (time < fromTime || time > toTime)) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>(result);
            entry.put("lotname", str(lot, "lotname"));
            entry.put("drawtime", str(lot, "drawtime"));
            found.add(entry);
        }
        Collections.sort(found, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return sortKey(b).compareTo(sortKey(a));
            }
        });
        return found;
    }

    private static String sortKey(Map<String, Object> result) {
        String[] date = str(result, "drawdate").split("-");
        return date[2] + date[1] + date[0] + str(result, "drawtime");
    }

    /**
     * The HTML page of RESULT (numbers of each draw) or RESULT_CHART (per draw, the numbers that
     * fall within the favourite range "from-upto").
     */
    static String resultPage(String title, List<Map<String, Object>> rows, String favRange) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>\n");
        html.append("<h3>").append(escape(title)).append("</h3>\n");
        if (rows.isEmpty()) {
            html.append("<p>No results for this selection</p>\n");
            return html.append("</body></html>\n").toString();
        }
        long from = 0, upto = 0;
        if (favRange != null) {
            String[] range = favRange.split("-");
            from = Long.parseLong(range[0].trim());
            upto = Long.parseLong(range[1].trim());
            html.append("<p>Numbers from ").append(from).append(" to ").append(upto).append("</p>\n");
        }
        html.append("<table border=\"1\" cellpadding=\"4\">\n<tr><th>Date</th><th>Time</th><th>Draw</th><th>Numbers</th></tr>\n");
        for (Map<String, Object> row : rows) {
            StringBuilder numbers = new StringBuilder();
            for (Object number : (List<?>) row.get("numbers")) {
                String digits = number.toString().replaceAll("\\D", "");
                if (favRange == null || (!digits.isEmpty() && Long.parseLong(digits) >= from && Long.parseLong(digits) <= upto)) {
                    numbers.append(numbers.length() > 0 ? " " : "").append(escape(number.toString()));
                }
            }
            List<?> thunder = row.get("thunder") == null ? Collections.emptyList() : (List<?>) row.get("thunder");
            if (favRange == null && !thunder.isEmpty()) {
                numbers.append(" + ");
                for (Object number : thunder) {
                    numbers.append(escape(number.toString())).append(" ");
                }
            }
            html.append("<tr><td>").append(str(row, "drawdate"))
                    .append("</td><td>").append(str(row, "drawtime").substring(0, 5))
                    .append("</td><td>").append(escape(str(row, "lotname")))
                    .append("</td><td>").append(numbers.length() > 0 ? numbers.toString().trim() : "-")
                    .append("</td></tr>\n");
        }
        return html.append("</table>\n</body></html>\n").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The mobile's tickets whose draw has no stored result yet, grouped by game code.
     */
    Map<String, Object> pendingTickets(String mobile) {
        Map<String, Object> byGame = new LinkedHashMap<>();
        for (Map<String, Object> ticket : maps(tickets)) {
            if (!str(ticket, "mobileno").equals(mobile) || hasResult(ticket)) {
                continue;
            }
            String gamecode = str(ticket, "gamecode");
            if (!byGame.containsKey(gamecode)) {
                byGame.put(gamecode, new ArrayList<Object>());
            }
            Map<String, Object> entry = new LinkedHashMap<>(ticket);
            entry.remove("mobileno");
            @SuppressWarnings("unchecked")
            List<Object> gameTickets = (List<Object>) byGame.get(gamecode);
            gameTickets.add(entry);
        }
        return byGame;
    }

    private boolean hasResult(Map<String, Object> ticket) {
        for (Map<String, Object> result : maps(results)) {
            if (str(result, "gamecode").equals(str(ticket, "gamecode")) && str(result, "lotcode").equals(str(ticket, "lotcode"))
                    && str(result, "drawdate").equals(str(ticket, "drawdate"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Winners, latest "date" (yyyy-MM-dd HH:mm:ss) first; at most limit of them.
     */
    List<Map<String, Object>> winners(int limit) {
        List<Map<String, Object>> sorted = new ArrayList<>(maps(winners));
        Collections.sort(sorted, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return str(b, "date").compareTo(str(a, "date"));
            }
        });
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    /**
     * The mobile registered from the device, or null.
     */
    String mobileOfDevice(String deviceId) {
        for (Map<String, Object> user : users.values()) {
            if (deviceId.equals(user.get("deviceId"))) {
                return str(user, "mobileno");
            }
        }
        return null;
    }

    Map<String, Object> userByReferralCode(String code) {
        for (Map<String, Object> user : users.values()) {
            if (!code.isEmpty() && str(user, "referralcode").equalsIgnoreCase(code)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The info page of the game for the action (GAME_INFO, PLAY_INFO, PRIZE_SCHEME): the lot's
     * own page "info/<gamecode>_<lotcode>_<action>.html" when there is one, else the game's
     * "info/<gamecode>_<action>.html"; null when neither exists.
     */
    String infoPage(String gamecode, String lotcode, String action) throws IOException {
        String page = lotcode.isEmpty() ? null : text("info/" + gamecode + "_" + lotcode + "_" + action + ".html");
        return page != null ? page : text("info/" + gamecode + "_" + action + ".html");
    }

    /**
     * The promo image files, in name order.
     */
    List<String> promoImages() {
        String[] names = file("promo").list();
        List<String> list = names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }
}
