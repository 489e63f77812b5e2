// A plain stand-in for the SDK maker's sign-in and billing server, used by the tests and by the start
// command; it is not that server's code and knows only what the SDK's callers send and read. It is an
// HTTP server on 127.0.0.1 (a free port) that keeps accounts, login sessions, bound phones, real-name
// records, SMS codes, role reports, gifts and orders in memory, checks the "authkey" header the way
// HttpClient signs a request, and answers {"code":..,"msg":"..","data":..} (200 on success, 206 when
// the login token is no longer valid, another code with a message otherwise). ly/login takes a user
// name with its password, or a platform account id with a session that the platform stand-in
// (MiCommplatform) signed for that id, checked with its SESSION_KEY; any other name is refused with
// 401 and no account is made. SMS codes are random and only printed to System.out and readable through
// lastSmsCode; orders stay unpaid unless a test calls markPaid (or gives the account a wallet balance
// through setWallet).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SdkServer {

    public static final int DEFAULT_APP_ID = 10001;
    public static final String DEFAULT_APP_KEY = "fjdtestappkey0001";

    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_INVALID = 206;
    public static final int CODE_FAILED = 400;      // bad or missing parameter, refused action
    public static final int CODE_AUTH = 401;        // bad authkey, wrong credentials, logged out
    public static final int CODE_TIME_OVER = 403;   // kid/check: a minor's play time is over
    public static final int CODE_NOT_FOUND = 404;   // unknown path

    private static SdkServer instance;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final int appId;
    private volatile String appKey;

    private String kefuQq = "800018001";
    private String kefuGzh = "fjd_kefu";
    private long minorPlayLimitSeconds = 3600;
    private int nextUid = 100001;
    private int nextDevice = 1;
    private int nextOrder = 1;

    private final Map<String, Account> accounts = new LinkedHashMap<>();      // uid -> account
    private final Map<String, Account> accountsByName = new HashMap<>();      // user name -> account
    private final Map<String, Session> sessions = new HashMap<>();            // uid -> login session
    private final Map<String, Code> codes = new HashMap<>();                  // mobile or e-mail -> last code
    private final Map<String, String> devices = new HashMap<>();              // udid -> device number
    private final Map<String, Map<String, String>> roles = new HashMap<>();   // uid -> last role report
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();

    static class Account {
        String uid, name, passwd, mobile, email, autoToken, realName, idCard, nick, gender = "1", answer;
        boolean adult, platform;
        int chb, silver;
        final Map<String, String> giftCodes = new LinkedHashMap<>();
    }

    static class Session {
        String token;
        long since;      // login time, from which a minor's play time counts
        boolean stale;   // expired by a test: 206 until kid/check or sdk/refreshToken
    }

    static class Code {
        String code, type, uid;
        boolean used;
    }

    static class Gift {
        String id, title, summary;
    }

    static class Order {
        String id, uid, productName, cpData;
        int amount;      // in fen, as ly/trade sends it
        boolean paid;
    }

    /** A refusal: the answer's code and message. */
    @SuppressWarnings("serial")
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Starts the server once per class loader, with app id 10001 and app key "fjdtestappkey0001", and
     * points the system properties fjd.host.passport, fjd.host.pay and fjd.host.h5 at it.
     */
    public static synchronized SdkServer get() {
        if (instance == null) {
            try {
                instance = new SdkServer(DEFAULT_APP_ID, DEFAULT_APP_KEY);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
            System.setProperty("fjd.host.passport", instance.baseUrl() + "an/");
            System.setProperty("fjd.host.pay", instance.baseUrl() + "pay/");
            System.setProperty("fjd.host.h5", instance.baseUrl());
        }
        return instance;
    }

    public SdkServer(int appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        addGift("1", "新手礼包", "金币x1000，体力x50");
        addGift("2", "每日礼包", "金币x200，经验药水x2");
        addGift("3", "VIP礼包", "钻石x50，高级宝箱x1");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
        log("listening on " + baseUrl() + " (app id " + appId + ")");
    }

    /** Starts the server for the start command and prints its addresses. */
    public static void main(String[] args) {
        SdkServer server = get();
        System.out.println("fjd.host.passport=" + System.getProperty("fjd.host.passport"));
        System.out.println("fjd.host.pay=" + System.getProperty("fjd.host.pay"));
        System.out.println("fjd.host.h5=" + System.getProperty("fjd.host.h5"));
        System.out.println("app id " + server.appId + ", app key " + server.appKey);
    }

    // ---------------------------------------------------------------- calls for tests

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** The last code "sent" to a mobile number (or e-mail address), or null. */
    public synchronized String lastSmsCode(String target) {
        Code c = codes.get(target);
        return c == null ? null : c.code;
    }

    /** Marks an order paid; false when there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        o.paid = true;
        log("order " + orderId + " marked paid");
        return true;
    }

    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    /** The ids of the orders made so far, oldest first. */
    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /** The uid of an account by its user name, or null. */
    public synchronized String uidOf(String userName) {
        Account a = accountsByName.get(userName);
        return a == null ? null : a.uid;
    }

    public synchronized boolean isLoggedIn(String uid) {
        return sessions.containsKey(uid);
    }

    /** Makes the uid's login token stale: its requests answer 206 until kid/check or sdk/refreshToken. */
    public synchronized void expireToken(String uid) {
        Session s = sessions.get(uid);
        if (s != null) {
            s.stale = true;
        }
    }

    /** Play time (from login) that kid/check allows a user who is not an adult; 0 refuses at once. */
    public synchronized void setMinorPlayLimit(long seconds) {
        minorPlayLimitSeconds = seconds;
    }

    /** The last role/report or game/enterGame fields of a uid, or null. */
    public synchronized Map<String, String> lastRole(String uid) {
        Map<String, String> role = roles.get(uid);
        return role == null ? null : new LinkedHashMap<>(role);
    }

    /** Gives an account points (chb/payment) and silver (silver/payment). */
    public synchronized void setWallet(String uid, int chb, int silver) {
        Account a = accounts.get(uid);
        if (a != null) {
            a.chb = chb;
            a.silver = silver;
        }
    }

    /** The answer that passwd/verifyQuestion accepts for an account. */
    public synchronized void setSecurityAnswer(String userName, String answer) {
        Account a = accountsByName.get(userName);
        if (a != null) {
            a.answer = answer;
        }
    }

    public synchronized void setKefu(String qq, String gzh) {
        kefuQq = qq;
        kefuGzh = gzh;
    }

    public synchronized void addGift(String id, String title, String summary) {
        Gift g = new Gift();
        g.id = id;
        g.title = title;
        g.summary = summary;
        gifts.put(id, g);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/page/")) {
                reply(ex, 200, "text/html; charset=UTF-8", page(path.substring(6), ex.getRequestURI().getQuery()));
                return;
            }
            String name = path.startsWith("/an/") ? path.substring(4)
                    : path.startsWith("/pay/") ? path.substring(5) : path.substring(1);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject answer = new JSONObject();
            try {
                JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                String authKey = ex.getRequestHeaders().getFirst("authkey");
                refuseIf(authKey == null || !authKey.equals(sign(req, appKey)), CODE_AUTH, "签名错误(authkey)");
                refuseIf(!String.valueOf(appId).equals(req.optString("app_id")), CODE_FAILED, "应用ID错误");
                Object data;
                synchronized (this) {
                    data = dispatch(name, req);
                }
                answer.put("code", CODE_OK).put("msg", "成功").put("data", data);
            } catch (Refusal r) {
                answer.put("code", r.code).put("msg", r.getMessage()).put("data", new JSONObject());
            } catch (JSONException e) {
                answer.put("code", CODE_FAILED).put("msg", "请求格式错误").put("data", new JSONObject());
            }
            log(name + " " + body + " -> " + answer);
            reply(ex, 200, "application/json; charset=UTF-8", answer.toString());
        } catch (Exception e) {
            log("error: " + e);
            reply(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * As HttpClient signs: keys in natural String order, non-empty values only, "key=value" joined by
     * "&", the app key appended, MD5 in lowercase hex.
     */
    public static String sign(JSONObject req, String appKey) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = req.optString(key, "");
            if (!value.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(key).append('=').append(value);
            }
        }
        return md5(sb + appKey);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized String page(String name, String query) {
        String text;
        if (name.equals("pay")) {
            String tradeId = query == null ? "" : query.replaceFirst("^.*trade_id=([^&]*).*$", "$1");
            Order o = orders.get(tradeId);
            text = o == null ? "订单不存在" : "订单 " + o.id + "，" + o.productName + "，金额 " + o.amount
                    + "，" + (o.paid ? "已支付" : "未支付");
        } else {
            text = name + " document of app " + appId;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><p>"
                + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- endpoints

    private Object dispatch(String name, JSONObject req) throws JSONException {
        switch (name) {
            case "doc":
                return new JSONObject().put("private", baseUrl() + "page/private?app_id=" + appId)
                        .put("user", baseUrl() + "page/user?app_id=" + appId)
                        .put("collect", baseUrl() + "page/collect?app_id=" + appId);
            case "active/device": {
                String udid = str(req, "udid");
                String no = str(req, "server_device_no");
                if (no.isEmpty() || !devices.containsValue(no)) {
                    no = devices.get(udid);
                }
                if (no == null) {
                    no = "D" + (100000 + nextDevice++);
                    devices.put(udid, no);
                }
                return new JSONObject().put("server_device_no", no);
            }
            case "kefu":
                return new JSONObject().put("qq", kefuQq).put("gzh", kefuGzh);
            case "auto/login": {
                Account a = newAccount(null, randomText(8, "abcdefghjkmnpqrstuvwxyz23456789"));
                return loginAnswer(a).put("passwd", a.passwd);
            }
            case "hand/reg": {
                String userName = need(req, "account_hand");
                String passwd = need(req, "passwd");
                refuseIf(accountsByName.containsKey(userName), CODE_FAILED, "账号已存在");
                return loginAnswer(newAccount(userName, passwd));
            }
            case "ly/login": {
                String userId = need(req, "userId");
                String session = need(req, "session");
                // A platform session is "nonce:signature", signed for this id by the platform stand-in.
                String[] parts = session.split(":");
                boolean platformSession = parts.length == 2 && parts[1].equals(UUID.nameUUIDFromBytes(
                        (userId + ":" + parts[0] + ":" + MiCommplatform.SESSION_KEY).getBytes(StandardCharsets.UTF_8)).toString());
                Account a = accountsByName.get(userId);
                if (a == null && platformSession) {
                    // Not a user name: a platform account id, kept under that id as its user name.
                    a = newAccount(userId, null);
                    a.platform = true;
                }
                // A platform account accepts the session the platform gave for it; others check the password.
                refuseIf(a == null || (a.platform ? !platformSession : a.passwd == null || !a.passwd.equals(session)),
                        CODE_AUTH, "账号或密码错误");
                return loginAnswer(a);
            }
            case "login/autoLogin": {
                Account a = accountsByName.get(need(req, "account"));
                refuseIf(a == null || a.autoToken == null || !a.autoToken.equals(str(req, "at")), CODE_AUTH, "自动登录已失效，请重新登录");
                return loginAnswer(a);
            }
            case "sms/send": {
                String mobile = mobile(req, "mobile");
                String type = str(req, "type");
                Account owner = byMobile(mobile);
                refuseIf(type.equals("2") && owner != null && !owner.uid.equals(str(req, "uid")), CODE_FAILED, "该手机号已绑定其他账号");
                refuseIf(type.equals("3") && owner == null, CODE_FAILED, "该手机号未绑定账号");
                sendCode(mobile, type, str(req, "uid"));
                JSONObject data = new JSONObject().put("mobile", mask(mobile)).put("type", type);
                return owner == null ? data : data.put("uid", owner.uid);
            }
            case "sms/login": {
                String mobile = mobile(req, "mobile");
                useCode(mobile, need(req, "code"));
                Account a = byMobile(mobile);
                if (a == null) {
                    a = newAccount(mobile, null);
                    a.mobile = mobile;
                }
                return loginAnswer(a);
            }
            case "sdk/refreshToken": {
                Account a = accountsByName.get(need(req, "account"));
                String passwd = str(req, "passwd");
                String at = str(req, "at");
                boolean known = a != null && ((!passwd.isEmpty() && passwd.equals(a.passwd))
                        || (!at.isEmpty() && at.equals(a.autoToken)));
                refuseIf(!known, CODE_AUTH, "登录已失效，请重新登录");
                Session s = sessions.get(a.uid);
                newSession(a, s == null ? System.currentTimeMillis() : s.since);
                return new JSONObject().put("uid", a.uid).put("token", sessions.get(a.uid).token);
            }
            case "kid/check": {
                Account a = account(req);
                Session s = sessions.get(a.uid);
                refuseIf(s == null, CODE_AUTH, "登录已失效，请重新登录");
                long left = minorPlayLimitSeconds - (System.currentTimeMillis() - s.since) / 1000;
                refuseIf(!a.adult && left <= 0, CODE_TIME_OVER, "您是未成年用户，今日游戏时间已用完，请注意休息");
                if (s.stale) {
                    newSession(a, s.since);
                }
                return new JSONObject().put("uid", a.uid).put("token", sessions.get(a.uid).token)
                        .put("is_adult", a.adult ? "1" : "0").put("remain_time", a.adult ? "-1" : String.valueOf(left));
            }
            case "user/logout": {
                String uid = str(req, "uid");
                sessions.remove(uid);
                return new JSONObject().put("uid", uid);
            }
            case "game/enterGame": {
                Account a = loggedIn(req);
                need(req, "role_id");
                need(req, "server_id");
                Map<String, String> role = saveRole(a, req);
                return new JSONObject().put("server_id", role.get("server_id")).put("role_id", role.get("role_id"))
                        .put("session_id", randomText(16, "0123456789abcdef")).put("pay_sort", "1,2,3")
                        .put("pay_identity_type", a.realName == null ? "1" : "0");
            }
            case "stat/gameHeart": {
                Account a = loggedIn(req);
                saveRole(a, req);
                long online = (System.currentTimeMillis() - sessions.get(a.uid).since) / 1000;
                return new JSONObject().put("uid", a.uid).put("online", String.valueOf(online));
            }
            case "role/report": {
                Account a = loggedIn(req);
                need(req, "role_id");
                Map<String, String> role = saveRole(a, req);
                return new JSONObject().put("role_id", role.get("role_id")).put("level", str(req, "level"));
            }
            case "user/mobile-bind": {
                Account a = loggedIn(req);
                String mobile = mobile(req, "mobile");
                refuseIf(a.mobile != null, CODE_FAILED, "该账号已绑定手机");
                refuseIf(byMobile(mobile) != null, CODE_FAILED, "该手机号已绑定其他账号");
                useCode(mobile, need(req, "code"));
                a.mobile = mobile;
                return new JSONObject().put("uid", a.uid).put("mobile", mobile);
            }
            case "user/bindVerifyCode": {
                Account a = loggedIn(req);
                String ac = need(req, "ac");
                for (Map.Entry<String, Code> e : codes.entrySet()) {
                    Code c = e.getValue();
                    if (!c.used && c.code.equals(ac) && a.uid.equals(c.uid) && byMobile(e.getKey()) == null) {
                        c.used = true;
                        a.mobile = e.getKey();
                        return new JSONObject().put("uid", a.uid).put("mobile", a.mobile);
                    }
                }
                throw new Refusal(CODE_FAILED, "验证码错误");
            }
            case "user/oldMobileCode": {
                Account a = loggedIn(req);
                refuseIf(a.mobile == null, CODE_FAILED, "该账号未绑定手机");
                sendCode(a.mobile, "4", a.uid);
                return new JSONObject().put("mobile", mask(a.mobile));
            }
            case "user/newMobileCode": {
                Account a = loggedIn(req);
                String bm = mobile(req, "bm");
                refuseIf(byMobile(bm) != null, CODE_FAILED, "该手机号已绑定账号");
                sendCode(bm, "5", a.uid);
                return new JSONObject().put("mobile", mask(bm));
            }
            case "user/reBindMobile": {
                Account a = loggedIn(req);
                String bm = mobile(req, "bm");
                refuseIf(a.mobile == null, CODE_FAILED, "该账号未绑定手机");
                refuseIf(byMobile(bm) != null, CODE_FAILED, "该手机号已绑定账号");
                checkCode(a.mobile, need(req, "oac"));
                checkCode(bm, need(req, "nac"));
                useCode(a.mobile, str(req, "oac"));
                useCode(bm, str(req, "nac"));
                a.mobile = bm;
                return new JSONObject().put("uid", a.uid).put("mobile", bm);
            }
            case "user/realname": {
                Account a = loggedIn(req);
                String realName = need(req, "realname");
                String idCard = need(req, "idcard").toUpperCase();
                refuseIf(a.realName != null, CODE_FAILED, "该账号已实名认证");
                LocalDate birth;
                try {
                    if (!idCard.matches("\\d{17}[\\dX]")) {
                        throw new IllegalArgumentException();
                    }
                    birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    throw new Refusal(CODE_FAILED, "身份证号码格式错误");
                }
                a.realName = realName;
                a.idCard = idCard;
                a.adult = !birth.plusYears(18).isAfter(LocalDate.now());
                return new JSONObject().put("uid", a.uid).put("is_realname", "1").put("is_adult", a.adult ? "1" : "0");
            }
            case "user/checkCardInfo": {
                Account a = loggedIn(req);
                int oa = req.optInt("oa", 0);
                boolean canPay = a.realName != null && (a.adult || oa <= 5000);
                return new JSONObject().put("scene", str(req, "scene")).put("oa", String.valueOf(oa))
                        .put("is_realname", a.realName == null ? "0" : "1").put("is_adult", a.adult ? "1" : "0")
                        .put("can_pay", canPay ? "1" : "0")
                        .put("tip", a.realName == null ? "请先完成实名认证" : canPay ? "" : "未成年人单次充值不能超过50元");
            }
            case "ucenter/modifyInfo": {
                Account a = loggedIn(req);
                a.nick = need(req, "nick");
                a.gender = str(req, "gd").equals("2") ? "2" : "1";
                return new JSONObject().put("uid", a.uid).put("nickname", a.nick).put("gender", a.gender);
            }
            case "user/modify-pwd": {
                Account a = loggedIn(req);
                refuseIf(a.passwd == null || !a.passwd.equals(str(req, "passwd_old")), CODE_FAILED, "原密码错误");
                a.passwd = need(req, "passwd");
                return new JSONObject().put("uid", a.uid).put("username", a.name);
            }
            case "gift/list": {
                Account a = loggedIn(req);
                JSONArray list = new JSONArray();
                for (Gift g : gifts.values()) {
                    JSONObject item = new JSONObject().put("id", g.id).put("title", g.title).put("summary", g.summary)
                            .put("is_got", a.giftCodes.containsKey(g.id) ? 1 : 0);
                    if (a.giftCodes.containsKey(g.id)) {
                        item.put("code", a.giftCodes.get(g.id));
                    }
                    list.put(item);
                }
                return list;
            }
            case "gift/get": {
                Account a = loggedIn(req);
                Gift g = gifts.get(str(req, "gift_id"));
                refuseIf(g == null, CODE_FAILED, "礼包不存在");
                String code = a.giftCodes.get(g.id);
                if (code == null) {
                    code = randomText(12, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
                    a.giftCodes.put(g.id, code);
                }
                return new JSONObject().put("gift_id", g.id).put("code", code);
            }
            case "ly/trade": {
                Account a = loggedIn(req);
                Order o = new Order();
                o.amount = req.optInt("amount", 0);
                refuseIf(o.amount <= 0, CODE_FAILED, "金额错误");
                o.id = "T" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
                o.uid = a.uid;
                o.productName = str(req, "product_name");
                o.cpData = str(req, "cp_data");
                orders.put(o.id, o);
                return new JSONObject().put("trade_id", o.id).put("pay_url", baseUrl() + "page/pay?trade_id=" + o.id)
                        .put("amount", String.valueOf(o.amount)).put("product_name", o.productName);
            }
            case "trade/search": {
                Order o = order(loggedIn(req), req, "trade_id");
                return new JSONObject().put("trade_id", o.id).put("pay_status", o.paid ? "1" : "0")
                        .put("amount", String.valueOf(o.amount)).put("cp_data", o.cpData);
            }
            case "chb/payment":
            case "silver/payment": {
                Account a = loggedIn(req);
                Order o = order(a, req, "so");
                boolean chb = name.startsWith("chb");
                int count = req.optInt(chb ? "nc" : "ns", 0);
                int balance = chb ? a.chb : a.silver;
                refuseIf(o.paid, CODE_FAILED, "订单已支付");
                if (count <= 0 || count > balance) {
                    throw new Refusal(CODE_FAILED, chb ? "积分不足" : "银币不足");
                }
                if (chb) {
                    a.chb -= count;
                } else {
                    a.silver -= count;
                }
                o.paid = true;
                return new JSONObject().put("so", o.id).put("pay_status", "1").put(chb ? "chb" : "silver", String.valueOf(balance - count));
            }
            case "passwd/gateWay": {
                Account a = named(req);
                return new JSONObject().put("account", a.name).put("mobile", a.mobile == null ? "" : mask(a.mobile))
                        .put("email", a.email == null ? "" : a.email).put("has_question", a.answer == null ? "0" : "1");
            }
            case "passwd/mbEmailCode": {
                Account a = named(req);
                String e = need(req, "e");
                refuseIf(!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), CODE_FAILED, "邮箱格式错误");
                a.email = e;
                sendCode(e, "email", a.uid);
                return new JSONObject().put("account", a.name).put("email", e);
            }
            case "passwd/mbVerifyMcode": {
                Account a = named(req);
                String ac = need(req, "ac");
                String target = a.mobile != null && isPending(a.mobile, ac) ? a.mobile : a.email;
                refuseIf(target == null, CODE_FAILED, "验证码错误");
                useCode(target, ac);
                a.passwd = need(req, "passwd");
                return new JSONObject().put("account", a.name);
            }
            case "passwd/verifyQuestion": {
                Account a = named(req);
                refuseIf(a.answer == null, CODE_FAILED, "该账号未设置密保问题");
                refuseIf(!a.answer.equals(str(req, "qa")), CODE_FAILED, "密保答案错误");
                a.passwd = need(req, "passwd");
                return new JSONObject().put("account", a.name);
            }
            case "h5/sms/resetpwd": {
                String mobile = mobile(req, "mobile");
                Account a = byMobile(mobile);
                refuseIf(a == null, CODE_FAILED, "该手机号未绑定账号");
                useCode(mobile, need(req, "code"));
                a.passwd = need(req, "passwd");
                return new JSONObject().put("uid", a.uid).put("username", a.name);
            }
            default:
                throw new Refusal(CODE_NOT_FOUND, "接口不存在: " + name);
        }
    }

    // ---------------------------------------------------------------- state helpers

    private Account newAccount(String name, String passwd) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.name = name == null ? "guest" + a.uid : name;
        if (accountsByName.containsKey(a.name)) {
            a.name = a.name + "_" + a.uid;
        }
        a.passwd = passwd;
        accounts.put(a.uid, a);
        accountsByName.put(a.name, a);
        log("new account " + a.name + " (uid " + a.uid + ")");
        return a;
    }

    private void newSession(Account a, long since) {
        Session s = new Session();
        s.token = randomText(32, "0123456789abcdef");
        s.since = since;
        sessions.put(a.uid, s);
    }

    /** Starts a login session and answers what LoginRequestApi.RequestListener reads. */
    private JSONObject loginAnswer(Account a) throws JSONException {
        newSession(a, System.currentTimeMillis());
        if (a.autoToken == null) {
            a.autoToken = randomText(32, "0123456789abcdef");
        }
        return new JSONObject().put("uid", a.uid).put("username", a.name).put("token", sessions.get(a.uid).token)
                .put("auto_token", a.autoToken).put("mobile", a.mobile == null ? "" : a.mobile)
                .put("is_realname", a.realName == null ? "0" : "1").put("is_adult", a.adult ? "1" : "0").put("fcm", "1");
    }

    /** The account named by "uid". */
    private Account account(JSONObject req) {
        String uid = str(req, "uid");
        refuseIf(uid.isEmpty(), CODE_FAILED, "请先登录");
        Account a = accounts.get(uid);
        refuseIf(a == null, CODE_FAILED, "用户不存在");
        return a;
    }

    /** The account named by "uid", which must hold a valid login token. */
    private Account loggedIn(JSONObject req) {
        Account a = account(req);
        Session s = sessions.get(a.uid);
        refuseIf(s == null || s.stale, CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        return a;
    }

    private Account named(JSONObject req) {
        Account a = accountsByName.get(need(req, "account"));
        refuseIf(a == null, CODE_FAILED, "账号不存在");
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The order named by the request's key, which must belong to the account. */
    private Order order(Account a, JSONObject req, String key) {
        Order o = orders.get(need(req, key));
        refuseIf(o == null || !o.uid.equals(a.uid), CODE_FAILED, "订单不存在");
        return o;
    }

    private Map<String, String> saveRole(Account a, JSONObject req) {
        Map<String, String> role = roles.computeIfAbsent(a.uid, k -> new LinkedHashMap<>());
        for (String key : new String[]{"role_id", "role_name", "server_id", "server_name", "level", "diamonds", "amount", "power", "online"}) {
            if (!str(req, key).isEmpty()) {
                role.put(key, str(req, key));
            }
        }
        return role;
    }

    private void sendCode(String target, String type, String uid) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.type = type;
        c.uid = uid;
        codes.put(target, c);
        log("code " + c.code + " sent to " + target + " (type " + type + ")");
    }

    private boolean isPending(String target, String code) {
        Code c = codes.get(target);
        return c != null && !c.used && c.code.equals(code);
    }

    private void checkCode(String target, String code) {
        refuseIf(!isPending(target, code), CODE_FAILED, "验证码错误");
    }

    private void useCode(String target, String code) {
        checkCode(target, code);
        codes.get(target).used = true;
    }

    // ---------------------------------------------------------------- request helpers

    private static void refuseIf(boolean refused, int code, String msg) {
        if (refused) {
            throw new Refusal(code, msg);
        }
    }

    private static String str(JSONObject req, String key) {
        return req.optString(key, "");
    }

    private static String need(JSONObject req, String key) {
        String value = str(req, key);
        refuseIf(value.isEmpty(), CODE_FAILED, "缺少参数: " + key);
        return value;
    }

    private static String mobile(JSONObject req, String key) {
        String mobile = need(req, key);
        refuseIf(!mobile.matches("1\\d{10}"), CODE_FAILED, "手机号格式错误");
        return mobile;
    }

    private static String mask(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private String randomText(int length, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static void log(String text) {
        System.out.println("[SdkServer] " + text);
    }
}
