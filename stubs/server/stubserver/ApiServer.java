/*
 * STAND-IN for the app's API server, which cannot be had: a small HTTP server on 127.0.0.1 that
 * answers every method the app's BookDataService, UserDataService, SCDataService and AdDataService
 * call. It checks each request's sign and computes every answer from the request, the seed data
 * in seed.json and what earlier requests changed (users, verify codes, purchases, reports...).
 * Start it by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ApiServer
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class ApiServer {
    public static final int PORT = 18266;
    private static final String SIGNKEY = "booklib-sign-2016";
    private static final String BASE = "http://127.0.0.1:" + PORT;

    private final HttpServer http;
    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> verifycodes = new HashMap<String, String>();
    private final Set<String> tradenos = new TreeSet<String>();
    private final Random random = new Random();
    private int nextuserid = 20001;
    /** Every API request: its path, "?", and its decoded query. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
    /** What the app reported: "comment", "readchapter", "readtime", "download", "pushbind", "notifyclick", ... */
    public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

    public ApiServer() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (Object user : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) ((JSONObject) user).clone();
            u.put("Bought", new JSONArray());
            users.put(u.getString("UserID"), u);
        }
        for (Object book : seed.getJSONArray("books")) {
            books.put(((JSONObject) book).getString("BookID"), (JSONObject) book);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::Handle);
    }

    public static ApiServer Start() throws Exception {
        ApiServer server = new ApiServer();
        server.http.start();
        return server;
    }

    public void Stop() {
        http.stop(0);
    }

    /** The last verify code sent to this phone (what the SMS would carry). */
    public synchronized String LastVerifyCode(String phone) {
        return verifycodes.get(phone);
    }

    public synchronized JSONObject User(String userid) {
        return users.get(userid);
    }

    public synchronized List<Map<String, String>> Reports(String kind) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> report : reports) {
            if (kind.equals(report.get("report"))) {
                list.add(report);
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        Start();
        System.out.println("API server stand-in on " + BASE + "/api/ (Ctrl-C stops it)");
    }

    private void Handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] parts = path.split("/");
            String method = parts[parts.length - 1];
            if (path.startsWith("/img/")) {
                Send(exchange, "image/png", Image(method));
                return;
            }
            String raw = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            // The URL carries the query the app signed. The app form-encodes the values that may
            // hold any text, so each value is decoded once more.
            String query = URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
            Map<String, String> p = new HashMap<String, String>();
            for (String item : query.split("&")) {
                int pos = item.indexOf('=');
                if (pos > 0 && !p.containsKey(item.substring(0, pos))) {
                    p.put(item.substring(0, pos), URLDecoder.decode(item.substring(pos + 1), "UTF-8"));
                }
            }
            requests.add(path + "?" + query);
            if (path.equals("/api/sc/index")) {
                Send(exchange, "text/html; charset=utf-8", HomePage(p.get("readsex")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            int signpos = query.lastIndexOf("&sign=");
            if (signpos < 0 || !Md5(query.substring(0, signpos) + SIGNKEY).equals(query.substring(signpos + 6))) {
                answer = Answer(1001, "签名错误", null);
            } else {
                if (parts.length == 5 && parts[2].equals("book")) {
                    p.putIfAbsent("bookid", parts[3]);
                }
                synchronized (this) {
                    answer = Dispatch(parts[2], method, p);
                }
            }
            Send(exchange, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void Send(HttpExchange exchange, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JSONObject Answer(int code, String message, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    static String Md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private JSONObject Dispatch(String api, String method, Map<String, String> p) throws Exception {
        switch (api) {
            case "book":
                return BookApi(method, p);
            case "sc":
                return ScApi(method, p);
            case "user":
                return UserApi(method, p);
            case "ad":
                return AdApi(method, p);
            case "vip":
                return method.equals("getbookchapterdowninfo") ? ChapterDownInfo(p, true) : Answer(404, "没有这个接口：" + method, null);
            default:
                return Answer(404, "没有这个接口：" + api, null);
        }
    }

    // ---------------------------------------------------------------- users

    /** The user a request names: its userid when that is a known user, else the device's user. */
    private JSONObject CurrentUser(Map<String, String> p) throws Exception {
        JSONObject u = users.get(p.get("userid"));
        return u != null ? u : DeviceUser(p.get("imei"));
    }

    /** The user first made for this device (imei), made now when there is none. */
    private JSONObject DeviceUser(String imei) throws Exception {
        for (JSONObject u : users.values()) {
            if (imei != null && imei.equals(u.getString("Imei"))) {
                return u;
            }
        }
        return NewUser(imei);
    }

    private JSONObject NewUser(String imei) throws Exception {
        JSONObject u = new JSONObject();
        u.put("UserID", String.valueOf(nextuserid++));
        u.put("NickName", "书友" + u.getString("UserID"));
        u.put("UserPass", Md5(imei + random.nextLong()));
        u.put("Imei", imei);
        u.put("Money", 0);
        u.put("IsTemp", true);
        u.put("Bought", new JSONArray());
        users.put(u.getString("UserID"), u);
        return u;
    }

    private static JSONObject UserInfo(JSONObject u) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"UserID", "UserPass", "NickName", "Phone"}) {
            info.put(key, u.get(key));
        }
        return info;
    }

    /** The user whose field (Phone, NickName) has this value, or null. */
    private JSONObject UserBy(String field, String value) {
        for (JSONObject u : users.values()) {
            if (value != null && value.equals(u.getString(field))) {
                return u;
            }
        }
        return null;
    }

    /** null when the code is the last one sent to the phone (it is then used up), else the error answer. */
    private JSONObject CheckVerifyCode(String phone, String code) {
        if (code == null || !code.equals(verifycodes.get(phone))) {
            return Answer(1, "验证码错误", null);
        }
        verifycodes.remove(phone);
        return null;
    }

    private JSONObject Report(String kind, Map<String, String> p, String message) throws Exception {
        Map<String, String> report = new HashMap<String, String>(p);
        report.put("report", kind);
        JSONObject u = CurrentUser(p);
        if (u != null) {
            report.put("reporter", u.getString("UserID"));
        }
        reports.add(report);
        return Answer(0, message, null);
    }

    private JSONObject UserApi(String method, Map<String, String> p) throws Exception {
        JSONObject u = CurrentUser(p);
        switch (method) {
            case "userautologin": {
                JSONObject user = users.get(p.get("userid"));
                if (user == null || !user.getString("UserPass").equals(p.get("userpass"))) {
                    user = DeviceUser(p.get("openid"));
                }
                JSONObject data = new JSONObject(true);
                data.put("UserInfo", UserInfo(user));
                data.put("UserRecom", seed.get("userrecom"));
                data.put("ChangduSeconds", String.valueOf(ChangduSeconds(user)));
                data.put("ChangduURL", BASE + "/api/vip/");
                return Answer(0, "登录成功", data);
            }
            case "userregister": {
                if ("1".equals(p.get("regtype"))) {
                    if (UserBy("Phone", p.get("phone")) != null) {
                        return Answer(1, "该手机号已注册", null);
                    }
                    JSONObject wrong = CheckVerifyCode(p.get("phone"), p.get("verifycode"));
                    if (wrong != null) {
                        return wrong;
                    }
                }
                JSONObject user = "1".equals(p.get("regtype")) ? NewUser(p.get("imei")) : DeviceUser(p.get("imei"));
                if ("1".equals(p.get("regtype"))) {
                    user.put("Phone", p.get("phone"));
                    user.put("UserPass", p.get("userpass"));
                    user.put("IsTemp", false);
                }
                return Answer(0, "注册成功", UserInfo(user));
            }
            case "userlogin": {
                JSONObject user = "1".equals(p.get("logintype")) ? UserBy("Phone", p.get("phone")) : UserBy("NickName", p.get("nickname"));
                if (user == null) {
                    return Answer(1, "账号不存在", null);
                }
                if (!user.getString("UserPass").equals(p.get("userpass"))) {
                    return Answer(1, "账号或密码错误", null);
                }
                JSONObject data = new JSONObject();
                data.put("UserInfo", UserInfo(user));
                return Answer(0, "登录成功", data);
            }
            case "getphoneverifycode": {
                String phone = p.get("phone");
                if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                    return Answer(1, "手机号格式不正确", null);
                }
                if ("2".equals(p.get("codetype")) && UserBy("Phone", phone) == null) {
                    return Answer(1, "该手机号尚未注册", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                verifycodes.put(phone, code);
                System.out.println("[SMS to " + phone + "] verify code " + code);
                return Answer(0, "验证码已发送", null);
            }
            case "userresetpassword": {
                JSONObject user = UserBy("Phone", p.get("phone"));
                if (user == null) {
                    return Answer(1, "该手机号尚未注册", null);
                }
                JSONObject wrong = CheckVerifyCode(p.get("phone"), p.get("verifycode"));
                if (wrong != null) {
                    return wrong;
                }
                user.put("UserPass", p.get("userpass"));
                return Answer(0, "密码重置成功，请重新登录", null);
            }
            case "userbindphone": {
                JSONObject other = UserBy("Phone", p.get("phone"));
                if (other != null && other != u) {
                    return Answer(1, "该手机号已绑定其他账号", null);
                }
                JSONObject wrong = CheckVerifyCode(p.get("phone"), p.get("verifycode"));
                if (wrong != null) {
                    return wrong;
                }
                u.put("Phone", p.get("phone"));
                u.put("IsTemp", false);
                return Answer(0, "手机号绑定成功", null);
            }
            case "userupdateinfo": {
                JSONObject other = UserBy("NickName", p.get("nickname"));
                if (other != null && other != u) {
                    return Answer(1, "该昵称已被使用", null);
                }
                if (!p.getOrDefault("phone", "").equals(u.getString("Phone"))) {
                    JSONObject wrong = CheckVerifyCode(p.get("phone"), p.get("verifycode"));
                    if (wrong != null) {
                        return wrong;
                    }
                }
                u.put("NickName", p.get("nickname"));
                u.put("Phone", p.get("phone"));
                u.put("UserPass", p.get("userpass"));
                u.put("IsTemp", false);
                return Answer(0, "资料已更新", UserInfo(u));
            }
            case "getuserupdateinfo":
                return Answer(0, "", UserInfo(u));
            case "userchangeaccount": {
                boolean temp = u.getBooleanValue("IsTemp") && u.getString("Phone") == null;
                JSONObject data = new JSONObject();
                data.put("NeedComfirm", temp ? 1 : 0);
                data.put("IsTempUser", temp ? 1 : 0);
                data.put("Message", temp ? "您当前是临时账号，切换前请绑定手机号，以免丢失已购内容" : "");
                return Answer(0, "", data);
            }
            case "userfeedback":
                if (p.getOrDefault("feedback", "").trim().isEmpty()) {
                    return Answer(1, "反馈内容不能为空", null);
                }
                return Report("feedback", p, "感谢您的反馈");
            case "userbindpushaccount":
                return Report("pushbind", p, "绑定成功");
            case "reportnotifydisplay":
                return Report("notifydisplay", p, "");
            case "reportnotifyclick":
                return Report("notifyclick", p, "");
            case "userignorenotify":
                return Report("ignorenotify", p, "");
            case "reportappcomparepoint":
                return Report("comparepoint", p, "");
            case "getbookshelftoprecom":
                return Answer(0, "", seed.getJSONArray("toprecoms"));
            case "getfontlist":
                return Answer(0, "", seed.getJSONArray("fonts"));
            case "getdefaultfont":
                return Answer(0, "", seed.getJSONArray("fonts").get(0));
            case "getsplashinfo": {
                JSONObject data = new JSONObject();
                data.put("SplashImg", BASE + "/img/splash");
                return Answer(0, "", data);
            }
            case "getappupdateinfo": {
                JSONObject update = seed.getJSONObject("appupdate");
                boolean newer = update.getString("LatestVersion").compareTo(p.getOrDefault("appversion", "")) > 0;
                JSONObject data = new JSONObject();
                data.put("HasUpdate", newer ? 1 : 0);
                data.put("UpdateMessage", newer ? update.getString("UpdateMessage") : "当前已是最新版本");
                data.put("UpdateURL", newer ? BASE + update.getString("UpdateURL") : "");
                return Answer(0, data.getString("UpdateMessage"), data);
            }
            case "getappkefuinfo":
                return Answer(0, "", seed.getJSONObject("kefu"));
            case "getuserpaygiftinfo": {
                JSONObject pays = seed.getJSONObject("pays");
                JSONObject pay = pays.getJSONObject(p.getOrDefault("payscene", ""));
                return Answer(0, "", pay == null ? pays.getJSONObject("default") : pay);
            }
            case "userpay": {
                String tradeno = p.get("tradeno");
                if (tradeno == null || !tradenos.add(tradeno)) {
                    return Answer(1, "订单号无效或已使用", null);
                }
                int money = (int) Double.parseDouble(p.getOrDefault("paymoney", "0"));
                JSONObject pay = seed.getJSONObject("pays").getJSONObject(p.getOrDefault("pluspara", ""));
                if (pay != null && pay.getIntValue("ChangduDays") > 0) {
                    u.put("ChangduEnd", System.currentTimeMillis() + pay.getIntValue("ChangduDays") * 86400000L);
                } else {
                    u.put("Money", u.getIntValue("Money") + money * 100);
                }
                JSONObject data = new JSONObject();
                data.put("UserMoney", u.getIntValue("Money"));
                return Answer(0, "充值成功", data);
            }
            case "getusershubiquaninfo":
                for (Object q : seed.getJSONArray("quans")) {
                    if (String.valueOf(((JSONObject) q).get("QuanID")).equals(p.get("quanid"))) {
                        return Answer(0, "", q);
                    }
                }
                return Answer(1, "书币券不存在", null);
            case "useractiveshubiquan":
            case "usergetshubiquan":
            case "usergetfreegift": {
                String key = method.equals("usergetfreegift") ? "gifts" : "quans";
                String field = method.equals("usergetfreegift") ? "GiftNo" : method.equals("usergetshubiquan") ? "QuanNo" : "QuanID";
                String value = p.get(method.equals("usergetfreegift") ? "giftno" : method.equals("usergetshubiquan") ? "quanno" : "quanid");
                for (Object item : seed.getJSONArray(key)) {
                    JSONObject g = (JSONObject) item;
                    if (String.valueOf(g.get(field)).equals(value)) {
                        JSONArray taken = u.getJSONArray("Taken");
                        if (taken == null) {
                            u.put("Taken", taken = new JSONArray());
                        }
                        if (taken.contains(key + value)) {
                            return Answer(1, "已经领取过了", null);
                        }
                        taken.add(key + value);
                        u.put("Money", u.getIntValue("Money") + g.getIntValue("Coins"));
                        return Answer(0, "领取成功，获得" + g.getIntValue("Coins") + "书币", null);
                    }
                }
                return Answer(1, "无效的编号", null);
            }
            case "getluckinfo": {
                JSONObject data = new JSONObject();
                data.put("LuckType", p.get("lucktype"));
                data.put("Draws", u.getIntValue("Draws"));
                data.put("Prizes", seed.getJSONArray("lucky"));
                return Answer(0, "", data);
            }
            case "userluckresult": {
                JSONArray prizes = seed.getJSONArray("lucky");
                JSONObject prize = prizes.getJSONObject(u.getIntValue("Draws") % prizes.size());
                u.put("Draws", u.getIntValue("Draws") + 1);
                u.put("Money", u.getIntValue("Money") + prize.getIntValue("Coins"));
                return Answer(0, prize.getString("Prize"), prize);
            }
            case "getuserrecoverbooks": {
                JSONArray list = new JSONArray();
                for (Map<String, String> report : reports) {
                    JSONObject book = books.get(report.get("bookid"));
                    if (report.get("report").startsWith("read") && u.getString("UserID").equals(report.get("reporter"))
                            && book != null && !list.contains(BookInfo(book))) {
                        list.add(BookInfo(book));
                    }
                }
                return Answer(0, "", list);
            }
            case "usercommonrecom": {
                for (JSONObject book : books.values()) {
                    if (!book.getString("BookID").equals(p.get("bookid"))) {
                        return Answer(0, "", Link("推荐阅读《" + book.getString("BookName") + "》", "bookpage",
                                "booktype=2&bookid=" + book.getString("BookID")));
                    }
                }
                return Answer(1, "暂无推荐", null);
            }
            default:
                return Answer(404, "没有这个接口：" + method, null);
        }
    }

    // ---------------------------------------------------------------- books

    static JSONObject BookInfo(JSONObject book) {
        JSONObject info = new JSONObject(true);
        info.put("BookID", book.getString("BookID"));
        info.put("BookType", "2");
        info.put("BookName", book.getString("BookName"));
        info.put("BookImg", BASE + "/img/book" + book.getString("BookID"));
        return info;
    }

    static JSONObject Link(String title, String op, String oppara) {
        JSONObject link = new JSONObject(true);
        link.put("RecomTitle", title);
        link.put("RecomOp", op);
        link.put("OpPara", oppara);
        return link;
    }

    private boolean Bought(JSONObject u, String bookid, String chapterid) {
        return u != null && (u.getJSONArray("Bought").contains(bookid + "/" + chapterid)
                || u.getLongValue("ChangduEnd") > System.currentTimeMillis());
    }

    /** The seconds left of the user's unlimited-reading window, 0 when there is none. */
    private static long ChangduSeconds(JSONObject u) {
        return u == null ? 0 : Math.max(0, (u.getLongValue("ChangduEnd") - System.currentTimeMillis()) / 1000);
    }

    private JSONObject Chapter(JSONObject book, String chapterid, boolean withcontent) {
        JSONArray chapters = book.getJSONArray("Chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            if (chapterid.equals("0") ? i == 0 : c.getString("ChapterID").equals(chapterid)) {
                JSONObject data = new JSONObject(true);
                data.put("ChapterID", c.getString("ChapterID"));
                data.put("ChapterName", c.getString("ChapterName"));
                data.put("Vip", c.getBooleanValue("Vip"));
                data.put("PreChapterID", i > 0 ? chapters.getJSONObject(i - 1).getString("ChapterID") : "");
                data.put("NextChapterID", i + 1 < chapters.size() ? chapters.getJSONObject(i + 1).getString("ChapterID") : "");
                data.put("NeedBuy", !withcontent);
                data.put("ChapterContent", withcontent ? c.getString("Content") : "");
                return data;
            }
        }
        return null;
    }

    private JSONObject ChapterDownInfo(Map<String, String> p, boolean vipurl) throws Exception {
        JSONObject book = books.get(p.get("bookid"));
        JSONObject chapter = book == null ? null : Chapter(book, p.getOrDefault("chapterid", ""), true);
        if (chapter == null) {
            return Answer(1, "章节不存在", null);
        }
        if (chapter.getBooleanValue("Vip") && !(vipurl && Bought(CurrentUser(p), book.getString("BookID"), chapter.getString("ChapterID")))) {
            return Answer(1, "VIP章节需购买后才能下载", null);
        }
        return Answer(0, "", chapter);
    }

    /**
     * Adds to tobuy the VIP chapters not yet bought that buytype names from chapterid on: a number
     * ("1", "10", "50") up to that many, "all" every one left. Returns their price ("all" 20% off),
     * or -1 when the book has no such chapter.
     */
    private int Price(JSONObject u, JSONObject book, String chapterid, String buytype, List<String> tobuy) {
        int cost = 0;
        boolean started = chapterid == null;
        int limit = buytype != null && buytype.matches("\\d+") ? Integer.parseInt(buytype) : Integer.MAX_VALUE;
        for (Object item : book.getJSONArray("Chapters")) {
            JSONObject c = (JSONObject) item;
            started = started || c.getString("ChapterID").equals(chapterid);
            if (started && c.getBooleanValue("Vip") && tobuy.size() < limit && !Bought(u, book.getString("BookID"), c.getString("ChapterID"))) {
                tobuy.add(book.getString("BookID") + "/" + c.getString("ChapterID"));
                cost += c.getIntValue("Price");
            }
        }
        if (!started) {
            return -1;
        }
        return "all".equals(buytype) ? cost * 8 / 10 : cost;
    }

    /** Buys what Price names, when the balance covers it. */
    private JSONObject Buy(JSONObject u, JSONObject book, String chapterid, String buytype) {
        List<String> tobuy = new ArrayList<String>();
        int cost = Price(u, book, chapterid, buytype, tobuy);
        if (cost < 0) {
            return Answer(1, "章节不存在", null);
        }
        if (u.getIntValue("Money") < cost) {
            JSONObject answer = Answer(888, "书币余额不足（需要" + cost + "书币），请先充值", null);
            answer.put("recomop", Link("充值", "topay", "payscene=chapterbuy&bookid=" + book.getString("BookID")));
            return answer;
        }
        u.put("Money", u.getIntValue("Money") - cost);
        u.getJSONArray("Bought").addAll(tobuy);
        return Answer(0, "购买成功，花费" + cost + "书币", null);
    }

    private JSONObject BookApi(String method, Map<String, String> p) throws Exception {
        JSONObject u = CurrentUser(p);
        String bookid = p.getOrDefault("bookid", "");
        JSONObject book = books.get(bookid);
        switch (method) {
            case "getbookshelfdata": {
                JSONArray list = new JSONArray();
                for (JSONObject b : books.values()) {
                    boolean single = "dxb".equals(p.get("clienttype"));
                    String para = p.getOrDefault("clientpara", "0");
                    if (single ? b.getString("BookID").equals(para) : para.equals("0") || b.getString("ReadSex").equals(para)) {
                        list.add(BookInfo(b));
                    }
                }
                return Answer(0, "", list);
            }
            case "getuserrecommendbook": {
                JSONArray list = new JSONArray();
                int cnt = Integer.parseInt(p.getOrDefault("cnt", "3"));
                for (JSONObject b : books.values()) {
                    if (list.size() < cnt && !b.getString("BookID").equals(p.get("recompara"))) {
                        list.add(BookInfo(b));
                    }
                }
                return Answer(0, "", list);
            }
            case "checkbookchapterupdate": {
                StringBuilder updated = new StringBuilder();
                for (String id : p.getOrDefault("booksinfo", "").split(";")) {
                    if (books.containsKey(id) && books.get(id).getBooleanValue("Updated")) {
                        updated.append(id).append(";");
                    }
                }
                return Answer(0, "", updated.toString());
            }
            case "userreportdownbooksuccess":
                return Report("download", p, "");
            default:
                break;
        }
        if (book == null) {
            return Answer(1, "书籍不存在", null);
        }
        switch (method) {
            case "getbookchapterinfo": {
                JSONObject chapter = Chapter(book, p.getOrDefault("chapterid", ""), true);
                if (chapter == null) {
                    return Answer(1, "章节不存在", null);
                }
                if (chapter.getBooleanValue("Vip") && !Bought(u, bookid, chapter.getString("ChapterID"))) {
                    chapter = Chapter(book, chapter.getString("ChapterID"), false);
                } else if (chapter.getBooleanValue("Vip") && ChangduSeconds(u) > 0) {
                    chapter.put("ChangduSeconds", ChangduSeconds(u));
                    chapter.put("ChangduURL", BASE + "/api/vip/");
                }
                return Answer(0, "", chapter);
            }
            case "getbookchapterdowninfo":
                return ChapterDownInfo(p, false);
            case "getbookchapterlist": {
                JSONArray list = new JSONArray();
                for (Object c : book.getJSONArray("Chapters")) {
                    JSONObject item = Chapter(book, ((JSONObject) c).getString("ChapterID"), false);
                    item.remove("ChapterContent");
                    item.remove("NeedBuy");
                    list.add(item);
                }
                JSONObject data = new JSONObject();
                data.put("ChapterList", list);
                return Answer(0, "", data);
            }
            case "getbookpriceinfo": {
                JSONObject chapter = Chapter(book, p.getOrDefault("chapterid", ""), false);
                if (chapter == null) {
                    return Answer(1, "章节不存在", null);
                }
                JSONArray options = new JSONArray();
                for (String[] o : new String[][]{{"1", "本章"}, {"10", "后10章"}, {"50", "后50章"}, {"all", "全本8折"}}) {
                    JSONObject option = new JSONObject(true);
                    option.put("PriceName", o[1] + " " + Price(u, book, chapter.getString("ChapterID"), o[0], new ArrayList<String>()) + "书币");
                    option.put("BuyType", o[0]);
                    option.put("DiscountImg", o[0].equals("all") ? BASE + "/img/discount" : "");
                    options.add(option);
                }
                JSONObject data = new JSONObject();
                data.put("ChapterPriceList", options);
                return Answer(0, "", data);
            }
            case "userbuybook":
                return Buy(u, book, p.get("chapterid"), p.get("buytype"));
            case "userbuybookdownload":
                return Buy(u, book, null, "all");
            case "getbookdowninfo":
            case "getbookdowndata": {
                JSONObject data = BookInfo(book);
                data.put("ChapterCount", book.getJSONArray("Chapters").size());
                return Answer(0, "", data);
            }
            case "userreportreadchapter":
                return Report("readchapter", p, "");
            case "userreportreadtime":
                return Report("readtime", p, "");
            case "addbookcomment":
                if (p.getOrDefault("bookcomment", "").trim().isEmpty()) {
                    return Answer(1, "评论内容不能为空", null);
                }
                return Report("comment", p, "评论成功");
            default:
                return Answer(404, "没有这个接口：" + method, null);
        }
    }

    // ---------------------------------------------------------------- pages and ads

    /** The books of a reading preference: "0" all, else those whose ReadSex is it. */
    private List<JSONObject> BooksFor(String readsex) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : books.values()) {
            if (readsex == null || readsex.equals("0") || b.getString("ReadSex").equals(readsex)) {
                list.add(b);
            }
        }
        return list;
    }

    private JSONObject Page(String title, List<JSONObject> pagebooks, JSONArray links) {
        JSONObject page = new JSONObject(true);
        page.put("Title", title);
        JSONArray list = new JSONArray();
        for (JSONObject b : pagebooks) {
            list.add(BookInfo(b));
        }
        page.put("Books", list);
        page.put("Links", links);
        return page;
    }

    private JSONObject ScApi(String method, Map<String, String> p) throws Exception {
        if (!method.equals("commonpage") && !method.equals("tablist")) {
            return Answer(404, "没有这个接口：" + method, null);
        }
        String listtype = p.getOrDefault("listtype", "");
        String readsex = p.get("readsex");
        JSONArray links = new JSONArray();
        List<JSONObject> all = new ArrayList<JSONObject>(books.values());
        if (method.equals("tablist")) {
            for (String[] tab : new String[][]{{"精选", "v4.index"}, {"排行", "v4.rankindex"}, {"完本", "v4.end"}, {"分类", "v4.classindex"}}) {
                links.add(Link(tab[0], "openpage", "listtype=" + tab[1] + "&readsex=" + readsex));
            }
            return Answer(0, "", Page("书城", new ArrayList<JSONObject>(), links));
        }
        switch (listtype) {
            case "v4.bookpage": {
                JSONObject book = books.get(p.get("bookid"));
                if (book == null) {
                    return Answer(1, "书籍不存在", null);
                }
                List<JSONObject> related = new ArrayList<JSONObject>();
                for (JSONObject b : all) {
                    if (b != book && b.getString("Category").equals(book.getString("Category"))) {
                        related.add(b);
                    }
                }
                for (JSONObject b : all) {
                    if (b != book && !related.contains(b)) {
                        related.add(b);
                    }
                }
                links.add(Link("作者：" + book.getString("BookWriter") + "　分类：" + book.getString("Category"), "bookpage",
                        "booktype=2&bookid=" + book.getString("BookID")));
                links.add(Link("联系客服", "tokefu", ""));
                JSONObject page = Page(book.getString("BookName"), related, links);
                page.put("PagePlusData", "booktype=2&bookid=" + book.getString("BookID")
                        + "&bookname=" + URLEncoder.encode(book.getString("BookName"), "UTF-8")
                        + "&bookimg=" + URLEncoder.encode(BASE + "/img/book" + book.getString("BookID"), "UTF-8"));
                return Answer(0, "", page);
            }
            case "v4.index":
                links.add(Link("排行榜", "bookpage", "booktype=2&bookid=" + all.get(0).getString("BookID")));
                return Answer(0, "", Page("精选", BooksFor(readsex), links));
            case "v4.rankindex": {
                List<JSONObject> ranked = BooksFor(readsex);
                ranked.sort((a, b) -> b.getIntValue("Clicks") - a.getIntValue("Clicks"));
                return Answer(0, "", Page("排行", ranked, links));
            }
            case "v4.end": {
                List<JSONObject> ended = new ArrayList<JSONObject>();
                for (JSONObject b : BooksFor(readsex)) {
                    if (b.getBooleanValue("Finished")) {
                        ended.add(b);
                    }
                }
                return Answer(0, "", Page("完本", ended, links));
            }
            case "v4.classindex": {
                Set<String> categories = new TreeSet<String>();
                for (JSONObject b : all) {
                    if (categories.add(b.getString("Category"))) {
                        links.add(Link(b.getString("Category"), "bookpage", "booktype=2&bookid=" + b.getString("BookID")));
                    }
                }
                return Answer(0, "", Page("分类", new ArrayList<JSONObject>(), links));
            }
            case "v4.search":
                return Answer(0, "", Page("热门搜索", BooksFor(readsex), links));
            case "v4.usercenter":
                links.add(Link("充值", "topay", "payscene=usercenter"));
                links.add(Link("联系客服", "tokefu", ""));
                return Answer(0, "", Page("我的", new ArrayList<JSONObject>(), links));
            default:
                return Answer(1, "页面不存在", null);
        }
    }

    private JSONObject AdApi(String method, Map<String, String> p) {
        if (method.equals("getrightfloatad")) {
            JSONObject ad = (JSONObject) seed.getJSONObject("rightfloatad").clone();
            ad.put("AdImg", BASE + "/img/ad");
            return Answer(0, "", ad);
        }
        if (method.equals("getsettingad")) {
            JSONObject ad = new JSONObject();
            ad.put("AdImg", BASE + "/img/settingad");
            return Answer(0, "", ad);
        }
        return Answer(404, "没有这个接口：" + method, null);
    }

    /** The home page the main screen shows; its links call the app through the page bridge "booklib". */
    private String HomePage(String readsex) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>书城</title></head><body><h3>精选</h3><ul>");
        for (JSONObject b : BooksFor(readsex)) {
            html.append("<li><a href=\"#\" onclick='booklib.HandleOp(JSON.stringify({RecomOp:\"bookpage\",OpPara:\"booktype=2&bookid=")
                    .append(b.getString("BookID")).append("\"}))'>").append(b.getString("BookName")).append("</a></li>");
        }
        return html.append("</ul><p><a href=\"#\" onclick=\"booklib.ShowSetting()\">设置</a> <a href=\"#\" onclick=\"booklib.ShowAbout()\">关于</a></p></body></html>").toString();
    }

    /** A plain placeholder picture: one solid square whose colour follows the name. */
    private static byte[] Image(String name) throws Exception {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
        g.fillRect(0, 0, 60, 80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
