/*
 * A stand-in for the payment gateway the payment module (com.welrenex.molpaysdk) talks to: a small
 * HTTPS server on 127.0.0.1:443 answering the module's host names (stubs/hosts points them here;
 * the certificate is made at build time by keytool, see pom.xml). It answers the channel list,
 * the saved-card (token) check, B3 (the payment page the web view loads), the bank list, the
 * result page and the C5/D7 status queries, checking the merchant's credentials and checksums.
 * Merchants, channels, banks and saved cards come from stubs/gateway-seed.json.
 * It is a billing stand-in: no payment is ever paid here; only test code may call markPaid.
 */
package stub.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentGatewayStub {

    public static final String API_HOST = "https://api.payment-gateway.example";
    public static final String RESULT_URL = "https://www.gateway.example/main/result.php";

    private static PaymentGatewayStub instance;

    private final JsonObject seed;
    private final HttpsServer server;
    /**
     * Transaction ids start from this same value in every JVM, and payments are kept only in
     * memory, so a C5 or D7 query in a later run finds nothing (error 3003), whereas a real
     * gateway keeps its transactions.
     */
    private final AtomicLong nextTxn = new AtomicLong(300000000001L);
    /** payments by transaction id, in the order they were made */
    private final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final List<JsonObject> debugLog = new ArrayList<>();
    private volatile boolean down;

    /** Starts the stand-in once per JVM (it holds port 443) and returns it. */
    public static synchronized PaymentGatewayStub start() throws Exception {
        if (instance == null) {
            instance = new PaymentGatewayStub(
                    System.getProperty("gateway.stub.seed", "stubs/gateway-seed.json"),
                    System.getProperty("gateway.stub.keystore", "target/gateway-stub/server.p12"),
                    Integer.getInteger("gateway.stub.port", 443));
        }
        return instance;
    }

    private PaymentGatewayStub(String seedFile, String keyStoreFile, int port) throws Exception {
        try (Reader reader = new FileReader(seedFile)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Only the loopback address is bound, so only processes on the same machine reach this
        // stub, unlike a real gateway, which is reached over the internet.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Test-only switch: the customer paid this transaction. */
    public synchronized void markPaid(String txnId) {
        JsonObject payment = payments.get(txnId);
        payment.addProperty("status_code", "00");
        payment.addProperty("err_desc", "");
        payment.addProperty("paydate", now());
    }

    /** Test-only switch: while down, every connection is closed unanswered, as by a network error. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The stand-in's record of a payment (a copy), or null. */
    public synchronized JsonObject payment(String txnId) {
        JsonObject payment = payments.get(txnId);
        return payment == null ? null : payment.deepCopy();
    }

    /** The latest payment made for an order (a copy), or null. */
    public synchronized JsonObject latestPaymentForOrder(String orderId) {
        JsonObject latest = null;
        for (JsonObject payment : payments.values()) {
            if (payment.get("order_id").getAsString().equals(orderId)) latest = payment;
        }
        return latest == null ? null : latest.deepCopy();
    }

    public synchronized List<JsonObject> debugLog() {
        return new ArrayList<>(debugLog);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (path.equals("/API/mobile_new/channels.php")) {
                    reply = channels(exchange, form(body));
                } else if (path.equals("/API/mobile_new/token.php")) {
                    reply = token(exchange, form(body));
                } else if (path.endsWith("/API/mobile_new/index.php")) {
                    // also the merchant lookup host's /WelreNex/API/mobile_new/index.php
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String msgType = str(request, "msgType");
                    if ("B3".equals(msgType)) {
                        reply = b3(request);
                        if (!reply.startsWith("{")) type = "text/html; charset=utf-8";
                    } else if ("C5".equals(msgType) || "D7".equals(msgType)) {
                        reply = status(request, msgType);
                    } else {
                        reply = error("1001", "Unknown msgType " + msgType);
                    }
                } else if (path.equals("/API/mobile_new/banks.php")) {
                    reply = seed.getAsJsonArray("banks").toString();
                } else if (path.equals("/API/mobile_new/debug.php")) {
                    reply = debug(form(body));
                } else if (path.equals("/main/result.php") || path.equals("/nb/result.php")) {
                    reply = resultPage(form(exchange.getRequestURI().getRawQuery()));
                } else if (path.startsWith("/logo/")) {
                    send(exchange, 200, "image/png", logo(path));
                    return;
                } else {
                    send(exchange, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } catch (RuntimeException e) {
            reply = error("1000", "Bad request: " + e.getMessage());
        }
        send(exchange, 200, type, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    // ---- channel list (form: Checksum, Params; HTTP basic auth) ----

    private String channels(HttpExchange exchange, Map<String, String> form) {
        JsonObject params = JsonParser.parseString(form.get("Params")).getAsJsonObject();
        JsonObject merchant = merchant(str(params, "merchantID"));
        if (merchant == null || !authorised(exchange, merchant)) {
            return listError("401", "Unauthorised merchant");
        }
        String expected = sha1(valuesToString(params) + checkPass(merchant));
        if (!expected.equals(form.get("Checksum"))) {
            return listError("402", "Invalid checksum");
        }
        String currency = str(params, "currency");
        JsonArray result = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (!channel.get("cur").getAsString().equalsIgnoreCase(currency)) continue;
            JsonObject item = channel.deepCopy();
            item.addProperty("logo_url", API_HOST + "/logo/" + str(channel, "maskname") + ".png");
            result.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("result", result);
        return reply.toString();
    }

    // ---- saved cards (form: Checksum, Params with msgType T1; HTTP basic auth) ----

    private String token(HttpExchange exchange, Map<String, String> form) {
        JsonObject params = JsonParser.parseString(form.get("Params")).getAsJsonObject();
        JsonObject merchant = merchant(str(params, "merchant_id"));
        if (merchant == null || !authorised(exchange, merchant)) {
            return listError("401", "Unauthorised merchant");
        }
        // the module sends sha1(values) followed by the merchant's pass, unhashed
        String expected = sha1(valuesToString(params)) + checkPass(merchant);
        if (!expected.equals(form.get("Checksum"))) {
            return listError("402", "Invalid checksum");
        }
        JsonArray cards = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("bill_email").getAsString().equalsIgnoreCase(str(params, "bill_email"))) {
                JsonObject item = card.deepCopy();
                item.remove("bill_email");
                cards.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("cclist", cards);
        return reply.toString();
    }

    // ---- B3: start a payment, answer the page the web view shows ----

    private String b3(JsonObject request) {
        JsonObject merchant = merchant(str(request, "merchant_id"));
        if (merchant == null) return error("2001", "Unknown merchant");
        String amount = str(request, "amount");
        String orderId = str(request, "orderid");
        String vkey = str(merchant, "verification_key");
        String vcode = str(request, "vcode");
        if (!vcode.equals(md5(amount + str(merchant, "merchant_id") + orderId + vkey + "B3")) && !vcode.equals(vkey)) {
            return error("2002", "Invalid vcode");
        }
        JsonObject channel = channel(str(request, "channel"), str(request, "cur"));
        if (channel == null) return error("2003", "Channel not available");
        if (Double.parseDouble(amount) < channel.get("minAmt").getAsDouble()) {
            return error("2004", String.format("Minimum amount is %.2f", channel.get("minAmt").getAsDouble()));
        }
        String mask = str(channel, "maskname");
        String cardLine = "";
        if (mask.startsWith("credit")) {
            String refusal = checkCard(request);
            if (refusal != null) return error("2005", refusal);
            String number = str(request, "cardnumber");
            cardLine = number.isEmpty() ? "Saved card" : "Card ending " + number.substring(number.length() - 4);
        } else if (mask.equalsIgnoreCase("pointbcard")) {
            if (!str(request, "bcard_no").matches("\\d{10}") || str(request, "bcard_pin").isEmpty()) {
                return error("2006", "Invalid BCard number or PIN");
            }
            cardLine = "BCard ending " + str(request, "bcard_no").substring(6);
        }

        String txnId = String.valueOf(nextTxn.getAndIncrement());
        boolean cash = str(channel, "channel").startsWith("Cash-");
        JsonObject payment = new JsonObject();
        payment.addProperty("txn_ID", txnId);
        payment.addProperty("order_id", orderId);
        payment.addProperty("merchant_id", str(merchant, "merchant_id"));
        payment.addProperty("amount", amount);
        payment.addProperty("cur", str(request, "cur"));
        payment.addProperty("channel", str(channel, "channel"));
        payment.addProperty("bill_name", str(request, "bill_name"));
        payment.addProperty("bill_email", str(request, "bill_email"));
        payment.addProperty("bill_mobile", str(request, "bill_mobile"));
        payment.addProperty("bill_desc", str(request, "bill_desc"));
        // nothing is ever paid here: cards and banks fail, cash stays pending until paid at the counter
        payment.addProperty("status_code", cash ? "22" : "11");
        payment.addProperty("err_desc", cash ? "Waiting for payment" : "Payment not received");
        payment.addProperty("app_code", "");
        payment.addProperty("paydate", "");
        if (cash) {
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.DAY_OF_MONTH, 3);
            String expiredAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiry.getTime());
            payment.addProperty("expired_at", expiredAt);
            payment.addProperty("payable_amt", String.format("%.2f", Double.parseDouble(amount) + ("Cash-711".equals(str(channel, "channel")) ? 1.0 : 0.0)));
            payment.addProperty("pcode", String.valueOf(100000000000L + Math.floorMod(txnId.hashCode() * 7919L, 899999999999L)));
            payment.addProperty("pcode_lbl", "Virtual Account");
            JsonArray notes = new JsonArray();
            notes.add("* Pay " + str(request, "cur") + " " + payment.get("payable_amt").getAsString() + " for order " + orderId);
            notes.add("** Please pay before " + expiredAt);
            payment.addProperty("notes", notes.toString());
        }
        payments.put(txnId, payment);

        String result = RESULT_URL + "?tranID=" + txnId + "&amp;orderid=" + orderId;
        return "<html><head><title>Payment</title></head><body>"
                + "<h3>" + str(channel, "title") + "</h3>"
                + "<p>Order " + orderId + ": " + str(request, "cur") + " " + amount + "</p>"
                + (cardLine.isEmpty() ? "" : "<p>" + cardLine + "</p>")
                + "<p><a id=\"continue\" href=\"" + result + "\">Continue</a></p>"
                + "</body></html>";
    }

    /** A saved card by token, or a new card: Luhn-valid number, expiry not past, CVV, bank. */
    private String checkCard(JsonObject request) {
        if (request.has("token")) {
            for (JsonElement element : seed.getAsJsonArray("cards")) {
                JsonObject card = element.getAsJsonObject();
                if (str(card, "token").equals(str(request, "token"))
                        && str(card, "bill_email").equalsIgnoreCase(str(request, "bill_email"))) {
                    return str(request, "cvv").matches("\\d{3,4}") ? null : "Invalid CVV";
                }
            }
            return "Unknown card token";
        }
        String number = str(request, "cardnumber");
        if (!luhn(number)) return "Invalid card number";
        if (!str(request, "cvv").matches("\\d{3,4}")) return "Invalid CVV";
        try {
            int month = Integer.parseInt(str(request, "month"));
            int year = 2000 + Integer.parseInt(str(request, "year"));
            Calendar now = Calendar.getInstance();
            int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
            if (month < 1 || month > 12 || year * 12 + month < thisMonth) return "Card expired";
        } catch (NumberFormatException e) {
            return "Invalid expiry date";
        }
        if (str(request, "bank_name").trim().isEmpty()) return "Issuing bank required";
        return null;
    }

    // ---- C5 (by transaction id) and D7 (by order id) status queries ----

    private String status(JsonObject request, String msgType) {
        JsonObject merchant = merchant(str(request, "merchant_id"));
        if (merchant == null) return error("3001", "Unknown merchant");
        String key = "C5".equals(msgType) ? str(request, "txn_ID") : str(request, "order_ID");
        String vkey = str(merchant, "verification_key");
        String chksum = str(request, "chksum");
        if (!chksum.equals(md5(str(merchant, "merchant_id") + msgType + key + str(request, "amount") + vkey)) && !chksum.equals(vkey)) {
            return error("3002", "Invalid checksum");
        }
        JsonObject payment = "C5".equals(msgType) ? payments.get(key) : latestPaymentForOrder(key);
        if (payment == null || !payment.get("merchant_id").getAsString().equals(str(merchant, "merchant_id"))) {
            return error("3003", "Transaction not found");
        }
        JsonObject reply = payment.deepCopy();
        reply.remove("merchant_id");
        reply.addProperty("msgType", msgType.equals("C5") ? "C6" : "D8");
        reply.addProperty("chksum", md5(str(reply, "txn_ID") + str(reply, "order_id") + str(reply, "status_code") + str(reply, "amount") + vkey));
        return reply.toString();
    }

    // ---- result page: where the payment page ends; the module reads tranID from it ----

    private String resultPage(Map<String, String> query) {
        JsonObject payment = payments.get(query.get("tranID"));
        if (payment == null) return error("4001", "Transaction not found");
        JsonObject reply = new JsonObject();
        reply.addProperty("tranID", str(payment, "txn_ID"));
        reply.addProperty("orderid", str(payment, "order_id"));
        reply.addProperty("amount", str(payment, "amount"));
        reply.addProperty("currency", str(payment, "cur"));
        reply.addProperty("channel", str(payment, "channel"));
        return reply.toString();
    }

    private String debug(Map<String, String> form) {
        JsonObject data = JsonParser.parseString(form.get("Params")).getAsJsonObject();
        JsonObject merchant = merchant(str(data.getAsJsonObject("Params"), "mp_merchant_ID"));
        if (merchant == null || !sha1(valuesToString(data) + checkPass(merchant)).equals(form.get("Checksum"))) {
            return error("5001", "Invalid checksum");
        }
        debugLog.add(data);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        return reply.toString();
    }

    /** a plain square in a colour of the channel's own, as its logo */
    private static byte[] logo(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x404040 | (path.hashCode() & 0xBFBFBF));
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- rules ----

    private JsonObject merchant(String merchantId) {
        for (JsonElement element : seed.getAsJsonArray("merchants")) {
            if (str(element.getAsJsonObject(), "merchant_id").equals(merchantId)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject channel(String maskName, String currency) {
        for (JsonElement element : seed.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (str(channel, "maskname").equalsIgnoreCase(maskName) && str(channel, "cur").equalsIgnoreCase(currency)) return channel;
        }
        return null;
    }

    private static boolean authorised(HttpExchange exchange, JsonObject merchant) {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (str(merchant, "username") + ":" + str(merchant, "password")).getBytes(StandardCharsets.UTF_8));
        return expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    /** sha1(merchant id + app name + md5(verification key)) */
    static String checkPass(JsonObject merchant) {
        return sha1(str(merchant, "merchant_id") + str(merchant, "app_name") + md5(str(merchant, "verification_key")));
    }

    /** the values of a JSON object in order, nested objects and arrays depth first */
    static String valuesToString(JsonElement element) {
        StringBuilder sb = new StringBuilder();
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) sb.append(valuesToString(entry.getValue()));
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) sb.append(valuesToString(item));
        } else if (!element.isJsonNull()) {
            sb.append(element.getAsString());
        }
        return sb.toString();
    }

    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_message", message);
        return reply.toString();
    }

    private static String listError(String code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.add("result", result);
        return reply.toString();
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String text) {
        return hex("MD5", text);
    }

    static String sha1(String text) {
        return hex("SHA-1", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
