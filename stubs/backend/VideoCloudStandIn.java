/*
 * Stand-in for the video cloud API (HttpCloudInterface and the file and Qiniu upload hosts), and for
 * the two calls of WeChat's open API that a WeChat login makes (a sign-in service), which cannot be
 * had here. A small HTTP server on 127.0.0.1 at a free port that serves every endpoint
 * from its own state, seeded from video-cloud-seed.json beside this file: it keeps saved scenes and
 * music, counts exports against limitExport (a non-member at 0 is refused), renews an expired
 * download link on a re-render, answers an unknown token with the expired-login code, trades a
 * seeded WeChat authorisation code for its WeChat user, creates
 * payment orders that nothing here marks paid, serves files with a Content-Length (or without one,
 * streamed, when asked with ?chunked), and stores
 * uploads under their key. Every request is printed.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class VideoCloudStandIn {

    private static VideoCloudStandIn running;

    private final HttpServer server;
    private final String baseUrl;
    private final Random random = new Random(7);
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> videos = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> currentMusic = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> uploadTokens = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    /**
     * Starts the stand-in once for this process and sets the app's API setting to it; a later call
     * puts its state back to the seed.
     */
    public static synchronized VideoCloudStandIn start() throws IOException {
        if (running == null) {
            running = new VideoCloudStandIn();
        } else {
            running.reset();
        }
        System.setProperty("cylatec.api.url", running.baseUrl);
        System.setProperty("cylatec.wx.api.url", running.baseUrl);
        return running;
    }

    private synchronized void reset() {
        users.clear();
        videos.clear();
        currentMusic.clear();
        files.clear();
        uploadTokens.clear();
        orders.clear();
        logs.clear();
        load();
    }

    private VideoCloudStandIn() throws IOException {
        try (InputStream in = VideoCloudStandIn.class.getResourceAsStream("video-cloud-seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        load();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "video-cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.out.println("[video cloud stand-in] listening at " + baseUrl);
    }

    public String baseUrl() {
        return baseUrl;
    }

    private void load() {
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("token").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("templates")) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            video.addProperty("isEdit", 0);
            video.addProperty("editState", 0);
            video.addProperty("hasRender", "1");
            video.addProperty("linkExpired", true);
            video.addProperty("videoUrl", baseUrl + "files/videos/" + video.get("videocode").getAsString() + ".mp4");
            video.addProperty("thumb", baseUrl + "files/pictures/slot1.png");
            for (JsonElement scene : video.getAsJsonArray("sceneData")) {
                JsonObject sceneObject = scene.getAsJsonObject();
                sceneObject.addProperty("thumb", baseUrl + "files/pictures/slot" + sceneObject.get("id").getAsInt() + ".png");
                for (JsonElement slot : sceneObject.getAsJsonArray("scene")) {
                    JsonObject slotObject = slot.getAsJsonObject();
                    if (slotObject.has("defaultImg")) {
                        slotObject.addProperty("defaultImg", baseUrl + slotObject.get("defaultImg").getAsString());
                    }
                }
            }
            videos.put(video.get("videocode").getAsString(), video);
            files.put("videos/" + video.get("videocode").getAsString() + ".mp4", bytes(256 * 1024));
        }
        for (int i = 1; i <= 3; i++) {
            files.put("pictures/slot" + i + ".png", png(new int[]{0xff3d7bf7, 0xff8e44ad, 0xff16a085}[i - 1]));
        }
        files.put("pictures/share.png", png(0xffe67e22));
        files.put("apk/mv-" + seed.get("newestVersion").getAsString() + ".apk", bytes(64 * 1024));
        for (int i = 1; i <= seed.get("musicCount").getAsInt(); i++) {
            files.put("music/m" + i + ".mp3", bytes(8 * 1024));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        System.out.println("[video cloud stand-in] " + exchange.getRequestMethod() + " /" + path
                + (query.isEmpty() ? "" : " " + query.keySet()));
        try {
            if (path.startsWith("files/")) {
                byte[] file = files.get(path.substring("files/".length()));
                if (file != null && query.containsKey("chunked")) {
                    // the same file without a Content-Length, as a server that streams it would
                    exchange.sendResponseHeaders(200, 0);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                    return;
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if (path.startsWith("sns/")) {
                send(exchange, 200, new Gson().toJson(weChat(path, query)).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (path.equals("qiniu/upload")) {
                upload(exchange, query, body);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject json = contentType != null && contentType.contains("json") && body.length > 0
                    ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            if (contentType != null && contentType.contains("form-urlencoded")) {
                query.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject answer = answer(path, query, json);
            send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> query, JsonObject json) {
        JsonObject user = users.get(String.valueOf(query.get("token")));
        switch (path) {
            case "m/member_public/appWechatLogin":
                for (JsonObject known : users.values()) {
                    if (known.get("unionid").getAsString().equals(query.get("unionid"))) {
                        return ok(known.get("token").getAsString());
                    }
                }
                return ok("dreg");
            case "m/account/getUserInfo":
                if (user == null) {
                    return fail("301", "登录已过期，请重新登录");
                }
                JsonObject info = user.deepCopy();
                info.remove("token");
                info.remove("unionid");
                return ok(info);
            case "api/qiniu/qiniuToken":
                String uploadToken = "up-" + Long.toHexString(random.nextLong());
                uploadTokens.add(uploadToken);
                return ok(uploadToken);
            case "m/editor/getVideoData": {
                JsonObject video = videos.get(String.valueOf(query.get("videoCode")));
                return video == null ? fail("404", "视频不存在") : ok(video);
            }
            case "m/editor/updateAllSceneData": {
                JsonObject video = videoById(json);
                if (video == null) {
                    return fail("404", "视频不存在");
                }
                video.add("sceneData", JsonParser.parseString(json.get("sceneList").getAsString()));
                video.addProperty("editState", json.has("editState") ? json.get("editState").getAsInt() : 0);
                video.addProperty("isEdit", 1);
                return ok("保存成功");
            }
            case "m/editor/setMusic": {
                String videoId = json.get("videoId").getAsString();
                if (json.get("url").getAsString().isEmpty()) {
                    currentMusic.remove(videoId);
                } else {
                    JsonObject audio = new JsonObject();
                    audio.add("musicId", json.get("musicId"));
                    audio.add("url", json.get("url"));
                    audio.add("title", json.get("name"));
                    audio.add("duration", json.get("duration"));
                    currentMusic.put(videoId, audio);
                }
                return ok("设置成功");
            }
            case "m/editor/getCurrentMusic": {
                JsonObject music = new JsonObject();
                JsonObject video = videoById(query.get("videoId"));
                music.add("audio", currentMusic.containsKey(query.get("videoId"))
                        ? currentMusic.get(query.get("videoId")) : JsonNull.INSTANCE);
                if (video != null) {
                    JsonObject defaultAudio = video.getAsJsonObject("defaultMusic").deepCopy();
                    defaultAudio.addProperty("url", baseUrl + defaultAudio.get("url").getAsString());
                    music.add("defaultAudio", defaultAudio);
                }
                return ok(music);
            }
            case "m/editor/getMusicList":
                return ok(musicPage(intParam(query, "page", 1), intParam(query, "limit", 20)));
            case "m/editor/exportVideo": {
                JsonObject video = videoById(json);
                if (video == null) {
                    return fail("404", "视频不存在");
                }
                if (!isMember(user)) {
                    int left = video.get("limitExport").getAsInt();
                    if (left <= 0) {
                        return fail("402", "导出次数已用完，请开通会员");
                    }
                    video.addProperty("limitExport", left - 1);
                }
                video.add("sceneData", JsonParser.parseString(json.get("sceneList").getAsString()));
                video.addProperty("hasRender", "1");
                video.addProperty("linkExpired", false);
                return ok("导出成功");
            }
            case "m/editor/create":
                return videoById(json) == null ? fail("404", "视频不存在") : ok(json.get("videoId").getAsString());
            case "m/member/reRender": {
                JsonObject video = videoById(json);
                if (video == null) {
                    return fail("404", "视频不存在");
                }
                video.addProperty("linkExpired", false);
                return ok("已重新渲染，请再次下载");
            }
            case "m/member/downVideoUrl": {
                JsonObject video = videoById(query.get("videoId"));
                if (video == null) {
                    return fail("404", "视频不存在");
                }
                JsonObject url = new JsonObject();
                url.add("name", video.get("downloadName"));
                url.addProperty("url", video.get("linkExpired").getAsBoolean() ? "timeout" : video.get("videoUrl").getAsString());
                return ok(url);
            }
            case "m/pay_v2/appRecharge":
                return ok(order("recharge", json.has("price") ? json.get("price").getAsString() : "0", user));
            case "m/pay_v2/payVideo":
                return ok(order("video " + query.get("videoCode") + " " + query.get("resolution"), "9.90", user));
            case "m/pay_v2/appBuyMember":
                return ok(order("member " + query.get("cat") + " " + query.get("guige"), "99.00", user));
            case "m/editor/logInfo":
                logs.add(query.get("logInfo"));
                return ok("");
            case "m/app/getVersion": {
                String newest = seed.get("newestVersion").getAsString();
                JsonObject version = new JsonObject();
                version.addProperty("android", baseUrl + "files/apk/mv-" + newest + ".apk");
                version.addProperty("version", newest);
                version.addProperty("update", compareVersions(String.valueOf(query.get("version")), newest) < 0);
                version.add("is_force", seed.get("forceUpdate"));
                return ok(version);
            }
            default:
                return fail("404", "no such endpoint: " + path);
        }
    }

    /** WeChat's answers: an access token for a seeded authorisation code, then its user. */
    private JsonObject weChat(String path, Map<String, String> query) {
        for (JsonElement element : seed.getAsJsonArray("wechatAccounts")) {
            JsonObject account = element.getAsJsonObject();
            String openid = "openid-" + account.get("unionid").getAsString();
            // Only the code is matched here; appid, secret and grant_type are ignored, unlike
            // WeChat's access_token endpoint, which requires them, and the answer lacks the
            // refresh_token and scope that WeChat also returns.
            if (path.equals("sns/oauth2/access_token") && account.get("code").getAsString().equals(query.get("code"))) {
                JsonObject token = new JsonObject();
                token.addProperty("access_token", "at-" + openid);
                token.addProperty("openid", openid);
                token.addProperty("expires_in", 7200);
                return token;
            }
            if (path.equals("sns/userinfo") && openid.equals(query.get("openid"))
                    && ("at-" + openid).equals(query.get("access_token"))) {
                JsonObject user = account.deepCopy();
                user.remove("code");
                user.addProperty("openid", openid);
                user.addProperty("headimgurl", baseUrl + account.get("headimgurl").getAsString());
                return user;
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("errcode", 40029);
        error.addProperty("errmsg", "invalid code");
        return error;
    }

    private void upload(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        String key = query.get("key");
        JsonObject answer = new JsonObject();
        int status;
        synchronized (this) {
            status = key != null && uploadTokens.contains(query.get("token")) ? 200 : 401;
        }
        if (status == 200) {
            files.put(key, body);
            answer.addProperty("key", key);
            answer.addProperty("fsize", body.length);
        } else {
            answer.addProperty("error", "bad token");
        }
        send(exchange, status, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private JsonObject videoById(JsonObject json) {
        return json.has("videoId") ? videoById(json.get("videoId").getAsString()) : null;
    }

    private JsonObject videoById(String id) {
        for (JsonObject video : videos.values()) {
            if (video.get("id").getAsString().equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject user) {
        String level = user == null ? "" : user.get("level").getAsString();
        return level.equals("2") || level.equals("4") || level.equals("5");
    }

    private JsonObject musicPage(int page, int limit) {
        int count = seed.get("musicCount").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit + 1; i <= Math.min(count, page * limit); i++) {
            JsonObject music = new JsonObject();
            music.addProperty("id", "m" + i);
            music.addProperty("title", "音乐" + i);
            music.addProperty("url", baseUrl + "files/music/m" + i + ".mp3");
            music.addProperty("duration", String.valueOf(60 + i));
            music.addProperty("dateline", 1700000000 + i);
            music.addProperty("cat_id", "1");
            list.add(music);
        }
        JsonObject pageObject = new JsonObject();
        pageObject.add("data", list);
        pageObject.addProperty("current_page", page);
        pageObject.addProperty("last_page", (count + limit - 1) / limit);
        return pageObject;
    }

    /** An unpaid order in the shapes the WeChat and Alipay payments read; nothing here pays it. */
    private JsonObject order(String subject, String amount, JsonObject user) {
        String orderId = "ord" + (orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("appid", "wx-stand-in");
        order.addProperty("noncestr", Long.toHexString(random.nextLong()));
        order.addProperty("package", "Sign=WXPay");
        order.addProperty("partnerid", "1900000109");
        order.addProperty("prepayid", "wx" + orderId);
        order.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("sign", Integer.toHexString((orderId + amount).hashCode()));
        order.addProperty("data", "app_id=stand-in&out_trade_no=" + orderId + "&total_amount=" + amount
                + "&subject=" + subject.replace(' ', '_'));
        JsonObject stored = order.deepCopy();
        stored.addProperty("paid", false);
        stored.addProperty("user", user == null ? "" : user.get("userid").getAsString());
        orders.add(stored);
        return order;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? parse(x[i]) : 0) - (i < y.length ? parse(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        return query.containsKey(name) ? parse(query.get(name)) : fallback;
    }

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.addProperty("msg", data instanceof String ? (String) data : "");
        answer.add("data", new Gson().toJsonTree(data));
        return answer;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] bytes(int size) {
        byte[] data = new byte[size];
        random.nextBytes(data);
        return data;
    }

    /** A 64 x 64 PNG of one colour. */
    private static byte[] png(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
