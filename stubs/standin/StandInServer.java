// Stand-in for the app's PHP server (/androidpos/<mainFolder>/...), for the start command and the tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import org.json.JSONObject;

/**
 * Stand-in for the app's PHP server: the pages under /androidpos/<mainFolder>/ that the app posts
 * its JWT requests to (Main/, API/, wallet/ and each game's GameHandler.php) and the files it
 * opens directly (winner and promo images, the download page and APK, result pages of pushes).
 * A POST carries one form field, paramList, a JWT signed as the app's JWT.java signs it (HS256
 * with the key of the "jni.key" setting); the reply is the JSON answer signed the same way when
 * its status is SUCCESS, and plain JSON with status ERROR and message otherwise. Answers are computed from the data folder (see StandInData)
 * and the request. Runs on 127.0.0.1 with the JDK's HTTP server.
 */
public class StandInServer {

    private static final int LATEST_WINNERS = 5;

    private final StandInData data;
    /**
     * The key as JWT.java hands it to jjwt: the Base64 of the key bytes with "+" replaced by "~!".
     */
    private final String signingKey;
    private final List<Map<String, Object>> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, String> locations = new ConcurrentHashMap<>();
    private final Map<String, String> referrals = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public StandInServer(File dataDir) throws IOException {
        data = new StandInData(dataDir);
        signingKey = Base64.getEncoder().encodeToString(System.getProperty("jni.key").getBytes()).replace("+", "~!");
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.url());
    }

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request received, in order: "method", "path" (doubled slashes collapsed) and "claims"
     * (the verified JWT claims of a POST, empty when its token did not verify; the query
     * parameters of a GET).
     */
    public List<Map<String, Object>> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The last OTP sent to the mobile and not yet used, or null.
     */
    public String otpFor(String mobile) {
        return otps.get(mobile);
    }

    /**
     * The last location reported for the mobile, or null.
     */
    public String locationOf(String mobile) {
        return locations.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            // "/androidpos/<mainFolder>/<route>"; links in replies keep the asked main folder.
            String[] parts = path.split("/", 4);
            String route = parts.length == 4 && parts[1].equals("androidpos") ? parts[3] : path;
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/androidpos/"
                    + (parts.length == 4 ? parts[2] : "") + "/";
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("method", exchange.getRequestMethod());
            entry.put("path", path);
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                entry.put("claims", query);
                requests.add(entry);
                get(exchange, route, query, base);
                return;
            }
            Map<String, Object> claims = verify(form(body(exchange.getRequestBody())).get("paramList"));
            entry.put("claims", claims == null ? new LinkedHashMap<String, Object>() : claims);
            requests.add(entry);
            Object reply = claims == null ? error("Invalid request.") : post(route, claims, base);
            if (reply instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) reply;
                // The app reads an ERROR reply as plain JSON before it decodes any JWT.
                reply = "ERROR".equals(json.get("status")) ? new JSONObject(json).toString()
                        : Jwts.builder().setClaims(json).signWith(SignatureAlgorithm.HS256, signingKey).compact();
            }
            send(exchange, 200, "text/html; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> verify(String token) {
        try {
            // The app's tokens expire the moment they are signed.
            return new LinkedHashMap<>(Jwts.parser().setSigningKey(signingKey).setAllowedClockSkewSeconds(300)
                    .parseClaimsJws(token).getBody());
        } catch (JwtException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The answer to a POST: a Map is sent signed (as plain JSON when its status is ERROR), a
     * String as it is.
     */
    private Object post(String route, Map<String, Object> claims, String base) throws IOException {
        String action = value(claims, "action");
        if (route.endsWith("/GameHandler.php")) {
            Map<String, Object> game = data.game(value(claims, "gamecode"));
            if (game == null || !route.equals(StandInData.str(game, "gamefoldername") + "/GameHandler.php")) {
                return error("Game not available.");
            }
            return gameHandler(game, action, claims);
        }
        switch (route + "#" + action) {
            case "Main/getGamesDetails.php#GET_GAME_DETAILS":
                return gameDetails(value(claims, "mobileno"), base);
            case "Main/PendingResult.php#PENDING_RESULT":
                return success("Tickets", data.pendingTickets(value(claims, "mobileno")));
            case "API/APIHandler.php#LATEST_WINNER_LIST":
                return success("winnerlist", data.winners(LATEST_WINNERS));
            case "API/APIHandler.php#WINNER_DETAILS":
                return success("winnerlist", data.winners(Integer.MAX_VALUE));
            case "API/APIHandler.php#CHECK_REFERRAL_CODE":
                return checkReferral(value(claims, "mobileno"), value(claims, "referralcode"));
            case "API/APIHandler.php#SUBMIT_REFERRAL_CODE":
                if (data.userByReferralCode(value(claims, "referralcode")) == null) {
                    return error("Invalid referral code.");
                }
                referrals.put(value(claims, "mobileno"), value(claims, "referralcode"));
                return success("message", "Referral code applied.");
            case "Main/OtpVerification.php#VERIFY_NUMBER":
                return verifyNumber(value(claims, "mobileno"), value(claims, "deviceId"), value(claims, "isFirst"));
            case "Main/OtpVerification.php#RESEND_OTP":
                return sendOtp(value(claims, "mobileno"));
            case "Main/OtpVerification.php#SUBMIT_OTP":
                return submitOtp(value(claims, "mobileno"), value(claims, "deviceId"), value(claims, "otp"));
            case "wallet/WalletHandler.php#GET_MPIN_DATA":
                Map<String, Object> user = data.users.get(value(claims, "mobileno"));
                boolean mpinSet = user != null && StandInData.str(profile(user), "is_mpin_set").equals("1");
                return success("show_mpin", mpinSet ? "0" : "1");
            case "wallet/WalletHandler.php#VIEW_PROFILE":
                user = data.users.get(value(claims, "mobileno"));
                if (user == null) {
                    return error("User not registered.");
                }
                Map<String, Object> profile = new LinkedHashMap<>(profile(user));
                profile.put("mobileno", value(claims, "mobileno"));
                return success("profileData", profile);
            case "Main/AboutUs.php#GET_ABOUT_US":
                return page(data.text("pages/about_us.html"));
            case "Main/Faq.php#GET_FAQ":
                return page(data.text("pages/faq.html"));
            default:
                // The location report carries no action.
                if (route.equals("Main/UpdateDeviceLocation.php")) {
                    locations.put(value(claims, "mobileno"), value(claims, "location"));
                    return success("message", "Location updated.");
                }
                return error("Invalid action.");
        }
    }

    private Object gameHandler(Map<String, Object> game, String action, Map<String, Object> claims) throws IOException {
        String gamecode = StandInData.str(game, "gamecode");
        switch (action) {
            case "GAME_LOAD":
                return data.gameLoad(game);
            case "GETWINNERDETAILS":
                List<Map<String, Object>> latest = data.results(game, value(claims, "lotcode"), value(claims, "day"), "", -1, -1);
                if (latest.isEmpty()) {
                    return error("Result not declared yet.");
                }
                Map<String, Object> result = latest.get(0);
                Map<String, Object> numbers = new LinkedHashMap<>();
                numbers.put("numbers", strings(result.get("numbers")));
                numbers.put("thunder", strings(result.get("thunder")));
                Map<String, Object> reply = success("drawDate", StandInData.str(result, "drawdate"));
                reply.put("drawTime", StandInData.str(result, "drawtime"));
                reply.put("lotcode", StandInData.str(result, "lotcode"));
                reply.put("winning_number", numbers);
                return reply;
            case "GAME_INFO":
            case "PLAY_INFO":
            case "PRIZE_SCHEME":
                return page(data.infoPage(gamecode, value(claims, "lotcode"), action));
            case "LOTTERY_LIST":
                List<Map<String, Object>> lotteryList = new ArrayList<>();
                for (Map<String, Object> lot : data.lotsOn(game, StandInData.ddMMyyyy(value(claims, "drawdate")))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("code", StandInData.str(lot, "lotcode"));
                    item.put("lotname", StandInData.str(lot, "lotname"));
                    item.put("lotto", StandInData.str(game, "gamename"));
                    // HH:mm:ss: the result screen reads it both as HH:mm and as HH:mm:ss.
                    item.put("drawtime", StandInData.str(lot, "drawtime"));
                    lotteryList.add(item);
                }
                return success("lotterylist", lotteryList);
            case "RESULT":
            case "RESULT_CHART":
                // Both result screens show the reply itself as the page; a chart without a
                // favourite range shows every number.
                return resultPage(game, claims, action.equals("RESULT_CHART") && claims.get("favnumber") != null ? value(claims, "favnumber") : null);
            default:
                return error("Invalid action.");
        }
    }

    private String resultPage(Map<String, Object> game, Map<String, ?> params, String favRange) {
        String lotcode = value(params, "lotcode");
        Map<String, Object> lot = StandInData.lot(game, lotcode);
        String title = (lot != null ? StandInData.str(lot, "lotname") : StandInData.str(game, "gamename"))
                + (favRange != null ? " Chart" : " Results");
        List<Map<String, Object>> rows = data.results(game, lotcode, value(params, "day"),
                StandInData.ddMMyyyy(value(params, "drawdate")),
                StandInData.minutes(value(params, "drawfromtime")), StandInData.minutes(value(params, "drawtotime")));
        return StandInData.resultPage(title, rows, favRange);
    }

    private Map<String, Object> gameDetails(String mobile, String base) {
        // The settings file holds the remaining keys of the answer as they are sent.
        Map<String, Object> reply = new LinkedHashMap<>(data.settings);
        reply.put("status", "SUCCESS");
        List<Map<String, Object>> gameDetails = new ArrayList<>();
        for (Map<String, Object> game : StandInData.maps(data.games)) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("gamecode", game.get("gamecode"));
            details.put("gamename", StandInData.str(game, "gamename"));
            details.put("gamefoldername", StandInData.str(game, "gamefoldername"));
            details.put("downloadData", StandInData.str(game, "downloadData"));
            details.put("downloadScheme", StandInData.str(game, "downloadScheme"));
            gameDetails.add(details);
        }
        reply.put("gamedetails", gameDetails);
        // The app loads each promo image from the promoImages folder of its main folder.
        reply.put("promoImageName", data.promoImages());
        reply.put("DOWNLOAD_FTP_URL", base + "apkdownload/LuckyKhel_");
        reply.put("LUCKY_DOWNLOAD_FTP_URL", base + "apkdownload/LuckyKhel_" + StandInData.str(data.settings, "newAppVersionCode") + ".apk");
        if (data.users.containsKey(mobile)) {
            reply.put("param7", StandInData.str(data.users.get(mobile), "param7"));
        }
        return reply;
    }

    /**
     * referral_code_exist "1": no referral can be applied to this mobile (already registered
     * or already referred).
     */
    private Object checkReferral(String mobile, String code) {
        Map<String, Object> owner = data.userByReferralCode(code);
        if (owner == null) {
            return error("Invalid referral code.");
        }
        boolean exists = data.users.containsKey(mobile) || referrals.containsKey(mobile);
        Map<String, Object> reply = success("referral_code_exist", exists ? "1" : "0");
        reply.put("message", exists ? "A referral code can not be applied to this mobile number." : "Referral code is valid.");
        return reply;
    }

    private Map<String, Object> verifyNumber(String mobile, String deviceId, String isFirst) {
        Map<String, Object> user = data.users.get(mobile);
        if (user != null && deviceId.equals(user.get("deviceId"))) {
            Map<String, Object> reply = success("action", "ALREADY_REGISTERED");
            reply.put("param7", StandInData.str(user, "param7"));
            return reply;
        }
        String registered = data.mobileOfDevice(deviceId);
        if (registered != null && !isFirst.equals("1")) {
            Map<String, Object> reply = success("action", "CHANGE_MOBILE");
            reply.put("message", "This device is registered with mobile number XXXXXX"
                    + registered.substring(Math.max(0, registered.length() - 4)) + ". Do you want to register " + mobile + " instead?");
            return reply;
        }
        return sendOtp(mobile);
    }

    private Map<String, Object> sendOtp(String mobile) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(mobile, otp);
        System.out.println("OTP for " + mobile + ": " + otp);
        Map<String, Object> reply = success("action", "OTP_SENT");
        reply.put("message", "OTP sent to " + mobile + ".");
        return reply;
    }

    /**
     * The right code registers the mobile for the device (a device holds one mobile).
     */
    private Map<String, Object> submitOtp(String mobile, String deviceId, String otp) {
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) {
            return error("Invalid OTP.");
        }
        otps.remove(mobile);
        for (Map<String, Object> other : data.users.values()) {
            if (deviceId.equals(other.get("deviceId"))) {
                other.remove("deviceId");
            }
        }
        Map<String, Object> user = data.users.get(mobile);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("mobileno", mobile);
            user.put("param7", UUID.randomUUID().toString().replace("-", ""));
            data.users.put(mobile, user);
        }
        user.put("deviceId", deviceId);
        Map<String, Object> reply = success("param7", StandInData.str(user, "param7"));
        reply.put("message", "Mobile number verified.");
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> profile(Map<String, Object> user) {
        return user.get("profile") == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) user.get("profile");
    }

    private void get(HttpExchange exchange, String route, Map<String, String> query, String base) throws IOException {
        if (route.equals("Main/ViewWinnerImage.php")) {
            file(exchange, data.file("winners/" + value(query, "mobileno") + ".png"));
        } else if (route.startsWith("promoImages/")) {
            file(exchange, data.file("promo/" + route.substring("promoImages/".length())));
        } else if (route.equals("apkdownload/LuckyKhelDownload.php")) {
            String apk = "LuckyKhel_" + StandInData.str(data.settings, "newAppVersionCode") + ".apk";
            String html = "<html><body><h3>Download</h3><p><a href=\"" + base + "apkdownload/" + apk + "\">" + apk + "</a></p></body></html>\n";
            send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (route.equals("apkdownload/LuckyKhel_" + StandInData.str(data.settings, "newAppVersionCode") + ".apk")) {
            file(exchange, data.file("app.apk"));
        } else if (route.equals("Main/ViewResult.php") && data.game(value(query, "gamecode")) != null) {
            String html = resultPage(data.game(value(query, "gamecode")), query, null);
            send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body.length > 0) {
                out.write(body);
            }
        }
    }

    private static String body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * A URL-encoded form or query.
     */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String value(Map<String, ?> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : value.toString();
    }

    private static List<String> strings(Object numbers) {
        List<String> list = new ArrayList<>();
        if (numbers != null) {
            for (Object number : (List<?>) numbers) {
                list.add(number.toString());
            }
        }
        return list;
    }

    private static Map<String, Object> page(String html) {
        return html == null ? error("Data not available.") : success("htmlData", html);
    }

    private static Map<String, Object> success(String key, Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "SUCCESS");
        reply.put(key, value);
        return reply;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "ERROR");
        reply.put("message", message);
        return reply;
    }
}
