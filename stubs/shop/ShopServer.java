/*
 * A stand-in for the shop's server, which can't be had here. It runs on loopback
 * (127.0.0.1) for the app's start command and tests. It is not the real service.
 * SMS codes are printed on the console and can be read by code in the same
 * process through sms(phone); captcha codes through captcha(id).
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer implements HttpHandler {

    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, BigDecimal> members = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final JsonObject data;
    private HttpServer server;
    private ExecutorService pool;

    private ShopServer() {
        data = gson.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("shop.json"),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    public static ShopServer start(int port) {
        ShopServer shop = new ShopServer();
        try {
            shop.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shop.pool = Executors.newCachedThreadPool();
        shop.server.setExecutor(shop.pool);
        shop.server.createContext("/", shop);
        shop.server.start();
        return shop;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String homeUrl() {
        return url() + "page/json/nocache/ygex_app_home";
    }

    public String sms(String phone) {
        return smsCodes.get(phone);
    }

    public String captcha(String id) {
        return captchas.get(id);
    }

    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        JsonElement reply = null;
        try {
            if (path.equals("page/json/nocache/ygex_app_home")) {
                reply = data.get("home");
            } else if (path.startsWith("images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(64, 64, new Color(path.hashCode() & 0xFFFFFF), null));
                return;
            } else if (path.startsWith("api/cnpcYgex.")) {
                reply = api(path.substring(13), ex);
            }
        } catch (RuntimeException e) {
            reply = result(false, "请求错误", null);
        }
        if (reply == null) {
            send(ex, 404, null, new byte[0]);
        } else {
            json(ex, reply);
        }
    }

    private JsonObject api(String name, HttpExchange ex) throws IOException {
        JsonObject in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8),
                JsonObject.class);
        if (in == null) {
            in = new JsonObject();
        }
        String session = "";
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("session=")) {
                    session = p.substring(8);
                }
            }
        }
        String member = sessions.get(session);
        String phone = str(in, "phone");
        switch (name) {
            case "app.version":
                return result(true, "ok", data.get("version"));
            case "captcha": {
                String code = "";
                for (int i = 0; i < 4; i++) {
                    code += CHARS.charAt(random.nextInt(CHARS.length()));
                }
                String id = UUID.randomUUID().toString();
                captchas.put(id, code);
                JsonObject d = new JsonObject();
                d.addProperty("id", id);
                d.addProperty("base64", Base64.getEncoder().encodeToString(png(100, 40, new Color(0xEEEEEE), code)));
                return result(true, "ok", d);
            }
            case "sms.captcha": {
                String code = captchas.remove(str(in, "captchaId"));
                if (code == null || !code.equalsIgnoreCase(str(in, "captchaCode"))) {
                    return result(false, "图形验证码错误", null);
                }
                if (phone.isEmpty()) {
                    return result(false, "请输入手机号", null);
                }
                sendSms(phone);
                return result(true, "ok", null);
            }
            case "member.register":
                if (!smsCodes.remove(phone, str(in, "smsCode"))) {
                    return result(false, "短信验证码错误", null);
                }
                if (str(in, "cardCode").isEmpty()) {
                    return result(false, "请输入卡号", null);
                }
                if (members.putIfAbsent(phone, data.get("cardBalance").getAsBigDecimal()) != null) {
                    return result(false, "该手机号已注册", null);
                }
                return login(phone);
            case "member.login":
                if (!smsCodes.remove(phone, str(in, "smsCode"))) {
                    return result(false, "短信验证码错误", null);
                }
                if (!members.containsKey(phone)) {
                    return result(false, "会员不存在", null);
                }
                return login(phone);
            case "member.login.check":
                return member != null ? result(true, "ok", null) : result(false, "会话无效", null);
        }
        if (!name.startsWith("payment.")) {
            return null;
        }
        if (member == null) {
            return result(false, "会话无效", null);
        }
        String sn = name.substring(name.lastIndexOf('.') + 1);
        JsonElement order = data.getAsJsonObject("orders").get(sn);
        if (order == null) {
            return result(false, "订单不存在", null);
        }
        BigDecimal amount = order.getAsBigDecimal();
        if (name.startsWith("payment.ykt.sms.")) {
            sendSms(member);
            return result(true, "ok", null);
        }
        if (name.startsWith("payment.ykt.")) {
            synchronized (this) {
                if (paid.contains(sn)) {
                    return result(false, "订单已支付", null);
                }
                if (!smsCodes.remove(member, str(in, "paySmsCode"))) {
                    return result(false, "短信验证码错误", null);
                }
                BigDecimal pay = in.has("payAmount") ? in.get("payAmount").getAsBigDecimal() : BigDecimal.ZERO;
                if (pay.compareTo(amount) != 0) {
                    return result(false, "支付金额错误", null);
                }
                BigDecimal balance = members.get(member);
                if (balance.compareTo(pay) < 0) {
                    return result(false, "余额不足", null);
                }
                members.put(member, balance.subtract(pay));
                paid.add(sn);
                return result(true, "ok", null);
            }
        }
        BigDecimal balance = members.get(member);
        JsonObject amounts = new JsonObject();
        if (balance.compareTo(amount) >= 0) {
            amounts.addProperty("ykt", amount);
        } else {
            amounts.addProperty("alipay", amount.subtract(balance));
            amounts.addProperty("wechat", amount.subtract(balance));
            if (balance.signum() > 0) {
                amounts.addProperty("ykt", balance);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("sn", sn);
        d.addProperty("amount", amount);
        d.addProperty("yktAmount", balance);
        d.add("paymentAmounts", amounts);
        d.addProperty("meet", !paid.contains(sn));
        return result(true, "ok", d);
    }

    private JsonObject login(String phone) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, phone);
        JsonObject d = new JsonObject();
        d.addProperty("session", session);
        return result(true, "ok", d);
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[shop] sms " + phone + ": " + code);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject result(boolean ok, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static byte[] png(int w, int h, Color background, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, w, h);
        if (text != null) {
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
            g.drawString(text, 18, 29);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        String text = gson.toJson(body).replace("{host}", url());
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
