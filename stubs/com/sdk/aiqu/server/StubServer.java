/* Stand-in for the SDK's server (a game's server, not rebuilt here): a JDK HttpServer on 127.0.0.1 that keeps
 * its state in memory, loaded from stub-data.json beside this file, and computes each answer from it. */
package com.sdk.aiqu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every request through one synchronized handler: "/c/login/<channel>.php" checks the
 * session sign and login time and returns a game URL as a JSON string, "/pay/page" returns an HTML
 * order page, and every other path goes to api, whose reply map Gson serializes. "/user/login"
 * stores a session per userid with an MD5 sign and a random authkey. All api paths except login
 * and "/pay/channels" need that session, and several also check an MD5 "sign" built with the
 * authkey. Orders are numbered from the list's size, and changes such as spent vouchers stay in
 * memory and are not written back to the data file.
 */
public class StubServer {
    public static final String DATA_FILE = "stubs/com/sdk/aiqu/server/stub-data.json";
    /** The charge screen's status types and the order types they ask about. */
    private static final Map<String, String> STATUS_TYPES = Map.of("2", "1", "3", "flb", "6", "ptb");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    public final Data data;
    public final List<Order> orders = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();

    public static class Data {
        public List<Account> accounts;
        public Map<String, Double> vouchers;
        public List<Channel> channels;
        public Map<String, String> closedGames;
        public Map<String, String> alipay;
    }

    public static class Channel {
        public int channelId;
        public String name;
    }

    public static class Account {
        public String userid, account, password, realName, idCard;
        public double flb;
        public List<Map<String, String>> coupons = new ArrayList<>();
        public Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    }

    public static class Order {
        public String orderid, userid, paytype;
        public double money;
        public boolean status;
    }

    private static class Session {
        String sign, authkey;
        long logintime;
    }

    private StubServer(int port) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Data.class);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free one. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Account account(String userid) {
        for (Account account : data.accounts) {
            if (account.userid.equals(userid) || account.account.equals(userid)) {
                return account;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        String type = "application/json";
        if (path.startsWith("/c/login/")) {
            answer = channelLogin(path.substring(9, path.lastIndexOf(".php")), exchange.getRequestURI().getRawQuery());
        } else if (path.equals("/pay/page")) {
            answer = page(form(exchange.getRequestURI().getRawQuery()).get("orderid"));
            type = "text/html";
        } else {
            answer = gson.toJson(api(path, p));
        }
        System.out.println("[stub server] " + exchange.getRequestMethod() + " " + path + " -> " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> api(String path, Map<String, String> p) {
        if (path.equals("/user/login")) {
            return login(p);
        }
        if (path.equals("/pay/channels")) {
            return answer(1, "", data.channels);
        }
        Account account = account(p.getOrDefault("userid", ""));
        Session session = account == null ? null : sessions.get(account.userid);
        if (session == null) {
            return answer(-1, "请先登录", null);
        }
        switch (path) {
            case "/user/info":
                Map<String, Object> info = answer(1, "", null);
                info.put("code", "1");
                info.put("flb", account.flb);
                return info;
            case "/user/role":
                Map<String, String> role = new LinkedHashMap<>(p);
                role.remove("userid");
                account.roles.put(p.get("serverid") + "/" + p.get("roleid"), role);
                return answer(1, "角色已保存", null);
            case "/user/realname":
                if (!signed(p, "login_userid=" + account.userid + "&real_name=" + p.get("real_name")
                        + "&id_card=" + p.get("id_card") + "&authkey=" + session.authkey)) {
                    return answer(-1, "签名错误", null);
                }
                if (p.get("real_name") == null || p.get("id_card") == null || !p.get("id_card").matches("\\d{17}[\\dXx]")) {
                    return answer(0, "身份证号码格式错误", null);
                }
                account.realName = p.get("real_name");
                account.idCard = p.get("id_card");
                return answer(1, "实名认证成功", null);
            case "/pay/coupons":
                return answer(1, "", account.coupons);
            case "/pay/order":
                return order(account, session, p);
            case "/pay/status":
                Order latest = null;
                for (Order order : orders) {
                    if (order.userid.equals(account.userid) && order.paytype.equals(STATUS_TYPES.get(p.get("type")))) {
                        latest = order;
                    }
                }
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("code", latest != null);
                status.put("status", latest != null && latest.status);
                return status;
            case "/pay/alipay":
                Map<String, String> sign = new LinkedHashMap<>();
                sign.put("productname", data.alipay.get("subject"));
                sign.put("productdesc", data.alipay.get("body"));
                sign.put("alipayid", data.alipay.get("partner"));
                sign.put("seller_id", data.alipay.get("seller_id"));
                sign.put("alipaynotifyurl", url() + "/pay/notify");
                sign.put("sign", md5(data.alipay.get("partner") + "&" + data.alipay.get("seller_id") + "&"
                        + account.userid + "&" + session.authkey));
                return answer(1, "", sign);
            case "/pay/voucher":
                if (!signed(p, "real_name=" + p.get("code") + "&discount_id=" + account.userid + "&authkey=" + session.authkey)) {
                    return answer(-1, "签名错误", null);
                }
                Double money = data.vouchers.remove(p.get("code"));
                if (money == null) {
                    return answer(0, "代金券无效或已使用", null);
                }
                record(account, "djq", money).status = true;
                return answer(1, "代金券支付成功", null);
            case "/pay/log":
                return answer(1, "", ordersOf(account));
            default:
                return answer(-1, "未知请求 " + path, null);
        }
    }

    private Map<String, Object> login(Map<String, String> p) {
        Account account = null;
        for (Account candidate : data.accounts) {
            if (candidate.account.equals(p.get("username"))) {
                account = candidate;
            }
        }
        if (account == null) {
            return answer(-3, "账号不存在", null);
        }
        if (!account.password.equals(p.get("password"))) {
            return answer(-2, "密码错误", null);
        }
        Session session = new Session();
        session.logintime = System.currentTimeMillis() / 1000;
        session.sign = md5("username=" + account.account + "&logintime=" + session.logintime + "&appid=" + p.get("appid"));
        session.authkey = md5(UUID.randomUUID().toString());
        sessions.put(account.userid, session);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userid", account.userid);
        user.put("username", account.account);
        user.put("logintime", session.logintime);
        user.put("sign", session.sign);
        user.put("authkey", session.authkey);
        return answer(1, "登录成功", user);
    }

    /** The query is "<gameid>?Username=..&gameid=..&logintime=..&appid=..&soruce_type=..&sign=..", as GameApi sends it. */
    private String channelLogin(String channel, String rawQuery) {
        int q = rawQuery.indexOf('?');
        String gameid = rawQuery.substring(0, q);
        Map<String, String> p = form(rawQuery.substring(q + 1));
        Account account = account(p.getOrDefault("Username", ""));
        Session session = account == null ? null : sessions.get(account.userid);
        if (session == null || !session.sign.equals(p.get("sign")) || !String.valueOf(session.logintime).equals(p.get("logintime"))) {
            return gson.toJson("登录验证失败");
        }
        String game = url() + "/game/" + gameid + "/index.html?uid=" + account.userid + "&gameid=" + gameid
                + "&channel=" + channel + "&accesstoken=" + md5(account.userid + session.sign);
        if (data.closedGames.containsKey(gameid)) {
            game += "&GankClosesuitCement=" + data.closedGames.get(gameid);
        }
        return gson.toJson(game);
    }

    private Map<String, Object> order(Account account, Session session, Map<String, String> p) {
        if (!signed(p, "userid=" + account.userid + "&money=" + p.get("money") + "&paytype=" + p.get("paytype")
                + "&appid=" + p.get("appid") + "&authkey=" + session.authkey)) {
            return answer(-1, "签名错误", null);
        }
        if (account.realName == null) {
            return answer(-21, "请先完成实名认证", null);
        }
        LocalDate birth = LocalDate.parse(account.idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        if (Period.between(birth, LocalDate.now()).getYears() < 18) {
            return answer(-22, "未满18周岁不能充值", null);
        }
        double money = Double.parseDouble(p.get("money"));
        Order order = record(account, p.get("paytype"), money);
        String page = "url=" + URLEncoder.encode(url() + "/pay/page?orderid=" + order.orderid, StandardCharsets.UTF_8)
                + "&orderid=" + order.orderid;
        if (order.paytype.equals("flb")) {
            if (account.flb >= money) {
                account.flb -= money;
                order.status = true;
            }
            return answer(1, "福利币支付", page);
        }
        return answer(1, "下单成功", Map.of("data", page));
    }

    private String page(String orderid) {
        for (Order order : orders) {
            if (order.orderid.equals(orderid)) {
                return "<html><body><h3>订单 " + order.orderid + "</h3><p>" + order.money + " 元</p><p>"
                        + (order.status ? "已支付" : "待支付") + "</p></body></html>";
            }
        }
        return "<html><body>订单不存在</body></html>";
    }

    private Order record(Account account, String paytype, double money) {
        Order order = new Order();
        order.orderid = "yx" + account.userid + "-" + (orders.size() + 1);
        order.userid = account.userid;
        order.paytype = paytype;
        order.money = money;
        orders.add(order);
        return order;
    }

    private List<Order> ordersOf(Account account) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.userid.equals(account.userid)) {
                list.add(order);
            }
        }
        return list;
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static boolean signed(Map<String, String> p, String text) {
        return md5(text).equals(p.get("sign"));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
