// STAND-IN: the talk server's HTTP login (a sign-in service), for runs and tests on loopback. Own
// code on the JDK's HttpServer. It takes the form that LoginRequest posts to <url>login, checks
// the sign (MD5 of "login?" and the other fields in name order, joined by '&') and the account's
// password, and answers a LoginResponse naming the SIP server (the GbPlatform stand-in).
package standin.talk;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class TalkLoginServer {

    private final HttpServer server;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port) under /api/v2/. accounts: account name to
     * {password, SIP device id}; the SIP password is the account's password.
     */
    public TalkLoginServer(int port, final String sipIp, final int sipPort, final String sipServerCode,
                           final Map<String, String[]> accounts) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/login", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            TreeMap<String, String> fields = new TreeMap<>();
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String sign = fields.remove("sign");
            StringBuilder signed = new StringBuilder("login");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                signed.append(signed.length() == 5 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            String[] account = accounts.get(fields.get("account"));
            String password = fields.get("password") == null ? ""
                    : new String(Base64.getDecoder().decode(fields.get("password")), StandardCharsets.UTF_8);
            JsonObject answer = new JsonObject();
            if (sign == null || !sign.equals(GbPlatform.md5(signed.toString()))) {
                answer.addProperty("returnCode", "0");
                answer.addProperty("errorCode", "sign");
                answer.addProperty("msg", "签名错误");
            } else if (account == null || !account[0].equals(password)) {
                answer.addProperty("returnCode", "0");
                answer.addProperty("errorCode", "account");
                answer.addProperty("msg", "账号或密码错误");
            } else {
                answer.addProperty("returnCode", "1");
                answer.addProperty("msg", "ok");
                answer.addProperty("sipServerIp", sipIp);
                answer.addProperty("sipServerPort", sipPort);
                answer.addProperty("sipServerCode", sipServerCode);
                JsonObject acc = new JsonObject();
                acc.addProperty("accountName", fields.get("account"));
                acc.addProperty("accountNum", account[1]);
                answer.add("account", acc);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
