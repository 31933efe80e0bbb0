/*
 * Stand-in for the SDK's account server (a sign-in and billing service that can't be had here): a
 * small HTTP server on 127.0.0.1 with its accounts in memory. It answers GET {base}{appid}/{name}?...
 * the way GALoginCenter, GAAdverCenter, GAGSCenter and the payment centres read it: JSON
 * {"ret": n, "data": {...}}, ret 1 for success, else the codes GALoginCenter.getError knows (6 no such
 * user, 7 wrong password, 9 no phone bound, 12 account exists), 0 for a wrong code or old password
 * and 10 for an unknown phone session. It is the SMS gateway too: "Code" makes a 4-digit code for a
 * number and logs it. It keeps every request it received. As a billing stand-in it only hands out
 * orders; nothing it answers makes an order paid. Point the SDK at it with the system property
 * ga.baseurl = baseUrl().
 */
package com.belvonia.stub;

import com.belvonia.gasdk.util.MD5Util;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class AccountServer {
    private static final Logger LOG = Logger.getLogger("AccountServer");

    private static class Account {
        String name, passwd, uid, phone, session;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
    private int nextUid = 10001;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/2.0/";
    }

    public void stop() {
        server.stop(0);
    }

    /** An account as registered earlier; passwd is the md5 the SDK sends, phone may be null. */
    public synchronized void addAccount(String account, String passwd, String phone) {
        newAccount(account, passwd).phone = phone;
    }

    /** The last SMS code sent to a number, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The requests received for one endpoint, oldest first, each as its decoded parameters. */
    public synchronized List<Map<String, String>> received(String name) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : received) {
            if (name.equals(request.get("_name"))) {
                list.add(request);
            }
        }
        return list;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> q = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        q.put("_name", path[path.length - 1]);
        q.put("_appid", path.length > 1 ? path[path.length - 2] : "");
        Map<String, Object> reply;
        synchronized (this) {
            received.add(q);
            reply = reply(q.get("_name"), q);
        }
        String json = new GsonBuilder().serializeNulls().create().toJson(reply);
        LOG.info(exchange.getRequestURI() + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> reply(String name, Map<String, String> q) {
        Account a = accounts.get(q.get("account"));
        String phone = q.get("telephone");
        switch (name) {
            case "login":
                if (a == null) return ret(6);
                if (!a.passwd.equals(q.get("passwd"))) return ret(7);
                return ok("acc", a.name, "token", newToken(), "uid", a.uid, "phone", a.phone);
            case "register":
                if (a != null) return ret(12);
                newAccount(q.get("account"), q.get("passwd"));
                return ret(1);
            case "updatepasswd":
                if (a == null) return ret(6);
                if (!a.passwd.equals(q.get("oldPasswd"))) return ret(0);
                a.passwd = q.get("newPasswd");
                return ret(1);
            case "Code":
                String code = String.format(Locale.US, "%04d", random.nextInt(10000));
                codes.put(q.get("to"), code);
                LOG.info("SMS to " + q.get("to") + ": " + code);
                return ret(1);
            case "quickloginbyphone":
                Account p = byPhone(phone);
                if ("2".equals(q.get("type"))) {
                    if (p == null || p.session == null || !p.session.equals(q.get("session"))) return ret(10);
                } else {
                    if (!codeMatches(phone, q.get("code"))) return ret(0);
                    if (p == null) {
                        p = newAccount(phone, null);
                        p.phone = phone;
                    }
                    p.session = newToken();
                }
                return ok("uid", p.uid, "token", newToken(), "account", p.name, "session", p.session);
            case "selectphone":
                if (a == null) return ret(6);
                if (a.phone == null) return ret(9);
                return ok("phone", a.phone);
            case "resetpasswd":
                if (a == null || a.phone == null || !a.phone.equals(phone) || !codeMatches(phone, q.get("code"))) return ret(0);
                a.passwd = q.get("newPasswd");
                return ret(1);
            case "bindacc":
                if (a == null || !codeMatches(phone, q.get("code"))) return ret(0);
                a.phone = phone;
                return ret(1);
            case "wxlogin":
                String wxCode = q.get("code");
                if (wxCode == null || wxCode.isEmpty()) return ret(3);
                Account w = newAccount("wx_" + wxCode, null);
                return ok("uid", w.uid, "token", newToken(), "account", w.name);
            case "aliorder":
                String orderInfo = "app_id=" + q.get("appid") + "&out_trade_no=" + q.get("order_id")
                        + "&total_amount=" + String.format(Locale.US, "%.2f", Integer.parseInt(q.get("money")) / 100.0)
                        + "&subject=" + q.get("subject") + "&method=alipay.trade.app.pay&charset=utf-8";
                // The sign is a plain MD5 of the order text. Alipay's own app order strings carry
                // a sign_type with an RSA signature, and put amount and subject inside
                // biz_content. This string has none of that, so it only shows what the client
                // passes on.
                return ok("orderInfo", orderInfo + "&sign=" + MD5Util.md5(orderInfo));
            case "wxorder":
                String prepay = "wx" + newToken().substring(0, 24);
                String nonce = newToken().substring(0, 16);
                String time = "" + System.currentTimeMillis() / 1000;
                // Unlike WeChat Pay, the partnerid here is a fixed value. The sign is an MD5 of
                // prepay id, nonce and time run together, not a signature over all the sorted
                // key=value fields with the merchant key.
                return ok("appid", "wx" + q.get("appid"), "partnerid", "1900000109", "prepayid", prepay,
                        "noncestr", nonce, "timestamp", time, "package", "Sign=WXPay",
                        "sign", MD5Util.md5(prepay + nonce + time).toUpperCase(Locale.US));
            case "init":
            case "roleRegist":
            case "roleLogin":
            case "gsBind":
                return ret(1);
            default:
                return ret(3);
        }
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) return a;
        }
        return null;
    }

    private Account newAccount(String name, String passwd) {
        Account a = new Account();
        a.name = name;
        a.passwd = passwd;
        a.uid = "" + nextUid++;
        accounts.put(name, a);
        return a;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> ret(int ret) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ret", ret);
        return m;
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        Map<String, Object> m = ret(1);
        m.put("data", data);
        return m;
    }
}
