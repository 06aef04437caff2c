// Stand-in for the app's backends: headlines, search, login, account, avatar, feedback, app config, Weibo user and Baidu BOS objects.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final String[] FEEDBACK_FIELDS = {"contact", "content", "type", "imgs", "extra"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String startTime = now();
    private final File dataDir;
    private final File workDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /** Channel to rows; img, imgs and url hold paths on this server. */
    private final Map<String, List<Map<String, String>>> headlines;
    /** Phone to the last SMS code sent to it. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** SQH to user record (UserInfo field names); Photo holds a path on this server or a full URL. */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** "/bucket/key" to the content type given at upload. */
    private final Map<String, String> objectTypes = new ConcurrentHashMap<>();
    private int nextSqh = 10001;

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, "headlines.json")), StandardCharsets.UTF_8)) {
            headlines = gson.fromJson(in, new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() {
            }.getType());
        }
        // The data's dates keep their spacing but end 20 minutes before the start, so they read as recent.
        LocalDateTime newest = LocalDateTime.MIN;
        for (List<Map<String, String>> rows : headlines.values()) {
            for (Map<String, String> row : rows) {
                LocalDateTime t = LocalDateTime.parse(row.get("viewdt"), TIME);
                newest = t.isAfter(newest) ? t : newest;
            }
        }
        long shift = ChronoUnit.MINUTES.between(newest, LocalDateTime.now().minusMinutes(20));
        for (List<Map<String, String>> rows : headlines.values()) {
            for (Map<String, String> row : rows) {
                row.put("viewdt", LocalDateTime.parse(row.get("viewdt"), TIME).plusMinutes(shift).format(TIME));
            }
        }
        workDir = Files.createTempDirectory("api-server").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/api-server/data");
        ApiServer apiServer = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(apiServer::stop));
        System.out.println("API stand-in at " + apiServer.baseUrl() + " (data " + data.getAbsolutePath() + ")");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        delete(workDir);
    }

    public String codeFor(String phone) {
        return codes.get(phone);
    }

    public List<Map<String, String>> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    public boolean hasObject(String bucket, String key) {
        return objectFile("/" + bucket + "/" + key).isFile();
    }

    private void handle(HttpExchange exchange) {
        try {
            Request req = new Request(exchange, port());
            System.out.println(req.method + " " + exchange.getRequestURI());
            route(req);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                byte[] body = gson.toJson(result("error", 500, "服务器内部错误")).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            exchange.close();
        }
    }

    /** Matches on the path only: the app sends every host's requests here. */
    private void route(Request req) throws IOException {
        String path = req.path;
        switch (path) {
            case "/v1/toutiao/app_toutiao.php":
                sendJson(req, 200, page(req, headlines.get("push".equals(req.param("sort")) ? "ts" : "tt")));
                return;
            case "/v1/toutiao/app_toutiao_info.php":
                List<Map<String, String>> rows = headlines.get(req.param("model"));
                sendJson(req, 200, rows == null ? result("error", 1, "频道不存在") : page(req, rows));
                return;
            case "/v1/search/":
            case "/v1/search":
                sendJson(req, 200, search(req));
                return;
            case "/api/quicklogin":
            case "/api/applink":
            case "/api/chkaccount":
            case "/api/upavatar":
                sendJson(req, 200, account(req));
                return;
            case "/feedback.php":
                sendJson(req, 200, feedback(req));
                return;
            case "/2/users/show.json":
                weiboUser(req);
                return;
            default:
        }
        if (path.endsWith("/getAppConfig.php")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userEditionDt", startTime);
            Map<String, Object> out = result("success", 0, "");
            out.put("data", data);
            sendJson(req, 200, out);
        } else if (path.startsWith("/images/") && new File(dataDir, path).isFile()) {
            send(req, 200, "image/png", Files.readAllBytes(new File(dataDir, path).toPath()));
        } else if (path.startsWith("/uploads/") && new File(workDir, path).isFile()) {
            byte[] image = Files.readAllBytes(new File(workDir, path).toPath());
            send(req, 200, isPng(image) ? "image/png" : "image/jpeg", image);
        } else if (!(path.startsWith("/article/") && article(req)) && !bos(req)) {
            sendJson(req, 404, result("error", 404, "not found: " + path));
        }
    }

    /** Cuts page pageNum (from 1, PAGE_SIZE rows) out of rows; a page past the end has no rows. */
    private Map<String, Object> page(Request req, List<Map<String, String>> rows) {
        int pageCount = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int pageNum;
        try {
            pageNum = Math.min(Math.max(Integer.parseInt(req.param("pageNum")), 1), pageCount + 1);
        } catch (NumberFormatException e) {
            pageNum = 1;
        }
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = (pageNum - 1) * PAGE_SIZE; i < Math.min(rows.size(), pageNum * PAGE_SIZE); i++) {
            Map<String, String> row = new LinkedHashMap<>(rows.get(i));
            for (String key : new String[]{"img", "imgs", "url"}) {
                row.put(key, absolute(req.base, row.get(key)));
            }
            data.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "success");
        out.put("pageCount", pageCount);
        out.put("data", data);
        return out;
    }

    /** Headlines of every channel whose title contains key, newest first, as search items. */
    private Map<String, Object> search(Request req) {
        String key = req.param("key");
        List<Map<String, String>> found = new ArrayList<>();
        for (List<Map<String, String>> rows : headlines.values()) {
            for (Map<String, String> row : rows) {
                if (!key.isEmpty() && row.get("title").contains(key)) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("name", row.get("title"));
                    item.put("dt", row.get("viewdt"));
                    item.put("img", row.get("img"));
                    item.put("imgs", row.get("imgs"));
                    item.put("url", row.get("url"));
                    found.add(item);
                }
            }
        }
        found.sort((a, b) -> b.get("dt").compareTo(a.get("dt")));
        return page(req, found);
    }

    /** quicklogin (send a code, or log in with it), applink, chkaccount and upavatar. */
    private synchronized Map<String, Object> account(Request req) throws IOException {
        switch (req.path) {
            case "/api/quicklogin":
                String phone = req.param("username");
                if (!PHONE.matcher(phone).matches()) {
                    return result("error", 1, "请输入正确的手机号码");
                }
                if (req.params.containsKey("verifyCode")) {
                    return login(req, phone, "", "", "");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                return result("success", 0, "验证码已发送");
            case "/api/applink":
                if (!PHONE.matcher(req.param("mobileTel")).matches()) {
                    return result("error", 1, "请输入正确的手机号码");
                }
                return login(req, req.param("mobileTel"), req.param("nickname"), req.param("sex"), req.param("photo"));
            case "/api/chkaccount":
                Map<String, String> user = users.get(req.param("username"));
                if (user == null || !user.get("SQHKEY").equals(req.param("usernamekey"))) {
                    return result("error", 1, "账号验证失败，请重新登录");
                }
                return userReply(req, user, "登录成功");
            default:
                user = users.get(req.param("SQH"));
                byte[] image = req.files.get("file");
                if (user == null) {
                    return result("error", 1, "用户不存在");
                }
                if (image == null || image.length == 0) {
                    return result("error", 1, "请选择头像图片");
                }
                String name = "/uploads/avatar_" + user.get("SQH") + "_" + System.currentTimeMillis() + (isPng(image) ? ".png" : ".jpg");
                write(new File(workDir, name), image);
                user.put("Photo", name);
                user.put("EditionDT", now());
                return userReply(req, user, "头像修改成功");
        }
    }

    /** Checks the code sent to phone, then finds or creates that phone's user. */
    private Map<String, Object> login(Request req, String phone, String nickName, String sex, String photo) {
        String code = req.param("verifyCode");
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return result("error", 504, "验证码错误");
        }
        Map<String, String> user = null;
        for (Map<String, String> each : users.values()) {
            if (phone.equals(each.get("MobileTel"))) {
                user = each;
            }
        }
        if (user == null) {
            user = new LinkedHashMap<>();
            String sqh = String.valueOf(nextSqh++);
            user.put("SQH", sqh);
            user.put("SQHKEY", String.format("%016x%016x", random.nextLong(), random.nextLong()));
            user.put("UserName", phone);
            user.put("NickName", nickName.isEmpty() ? "用户" + phone.substring(7) : nickName);
            user.put("Photo", photo);
            user.put("Sex", sex);
            user.put("MobileTel", phone);
            user.put("CreateDT", now());
            user.put("EditionDT", now());
            users.put(sqh, user);
        }
        user.put("LastLoginDT", now());
        return userReply(req, user, "登录成功");
    }

    private Map<String, Object> userReply(Request req, Map<String, String> user, String resume) {
        Map<String, String> data = new LinkedHashMap<>(user);
        data.put("Photo", absolute(req.base, user.get("Photo")));
        Map<String, Object> out = result("success", 0, resume);
        out.put("data", data);
        return out;
    }

    private Map<String, Object> feedback(Request req) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (String field : FEEDBACK_FIELDS) {
            entry.put(field, req.param(field));
        }
        if (entry.get("content").isEmpty()) {
            return result("error", 1, "请填写反馈内容");
        }
        feedbacks.add(entry);
        System.out.println("Feedback: " + gson.toJson(entry));
        return result("success", 0, "提交成功");
    }

    /** The fields WBAuthActivity.WeiboUser reads, for the uid asked about. */
    private void weiboUser(Request req) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        // Any non-empty access_token passes here and is never checked, unlike Weibo, which rejects
        // tokens it did not issue.
        if (req.param("access_token").isEmpty() || req.param("uid").isEmpty()) {
            out.put("error", "invalid access_token or uid");
            out.put("error_code", 21301);
            out.put("request", req.path);
            sendJson(req, 403, out);
            return;
        }
        // Weibo's users/show replies with fields such as id, screen_name, gender and
        // profile_image_url; here the reply instead has openId, nickName, sex and photo, with sex
        // always "n" and the same avatar image for every uid.
        out.put("openId", req.param("uid"));
        out.put("nickName", "微博用户" + req.param("uid"));
        out.put("sex", "n");
        out.put("photo", req.base + "/images/avatar.png");
        sendJson(req, 200, out);
    }

    /** A small page with the headline's title, for article URLs in the data. */
    private boolean article(Request req) throws IOException {
        for (List<Map<String, String>> rows : headlines.values()) {
            for (Map<String, String> row : rows) {
                if (req.path.equals(row.get("url"))) {
                    String image = row.get("img").isEmpty() ? "" : "<p><img src=\"" + absolute(req.base, row.get("img")) + "\" width=\"100%\"></p>";
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + row.get("title") + "</title></head>"
                            + "<body><h2>" + row.get("title") + "</h2><p>" + row.get("tag") + " " + row.get("viewdt") + "</p>"
                            + image + "</body></html>";
                    send(req, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Baidu BOS objects, path style: PUT /v1/bucket/key stores the body (or, with header
     * x-bce-copy-source "/bucket/key", copies that object), DELETE removes it, GET and HEAD of
     * /v1/bucket/key or /bucket/key serve it back.
     */
    private boolean bos(Request req) throws IOException {
        String path = req.path.startsWith("/v1/") ? req.path.substring(3) : req.path;
        // A path with no key, such as /v1/bucket, is not handled and ends in a 404 from the
        // caller, whereas BOS answers a GET on a bucket with a listing of its objects.
        if (path.indexOf('/', 1) < 2 || path.endsWith("/") || path.contains("..")) {
            return false;
        }
        File file = objectFile(path);
        // Writes, copies and deletes are done without looking at any Authorization header, unlike
        // BOS, which refuses requests that are not signed.
        if ("PUT".equals(req.method)) {
            String source = req.header("x-bce-copy-source");
            byte[] content = req.body;
            String type = req.header("Content-Type");
            if (!source.isEmpty()) {
                source = URLDecoder.decode(source, "UTF-8");
                if (source.contains("..") || !objectFile(source).isFile()) {
                    bosError(req, 404, "NoSuchKey", "The specified key does not exist.");
                    return true;
                }
                content = Files.readAllBytes(objectFile(source).toPath());
                type = objectTypes.getOrDefault(source, "application/octet-stream");
            }
            write(file, content);
            objectTypes.put(path, type);
            if (source.isEmpty()) {
                req.exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
                send(req, 200, "application/json; charset=utf-8", new byte[0]);
            } else {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("eTag", md5(content));
                out.put("lastModified", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
                sendJson(req, 200, out);
            }
            return true;
        }
        if ("DELETE".equals(req.method)) {
            if (file.isFile() && file.delete()) {
                objectTypes.remove(path);
                send(req, 200, "application/json; charset=utf-8", new byte[0]);
            } else {
                bosError(req, 404, "NoSuchKey", "The specified key does not exist.");
            }
            return true;
        }
        if (!file.isFile()) {
            return false;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        req.exchange.getResponseHeaders().set("ETag", "\"" + md5(content) + "\"");
        send(req, 200, objectTypes.getOrDefault(path, "application/octet-stream"), content);
        return true;
    }

    private void bosError(Request req, int status, String code, String message) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        out.put("requestId", UUID.randomUUID().toString());
        sendJson(req, status, out);
    }

    private File objectFile(String bucketAndKey) {
        return new File(workDir, "bos" + bucketAndKey);
    }

    private void sendJson(Request req, int status, Object json) throws IOException {
        String text = gson.toJson(json);
        send(req, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Request req, int status, String type, byte[] body) throws IOException {
        req.exchange.getResponseHeaders().set("Content-Type", type);
        boolean noBody = body.length == 0 || "HEAD".equals(req.method);
        req.exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            req.exchange.getResponseBody().write(body);
        }
    }

    private static Map<String, Object> result(String result, int ecode, String resume) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        out.put("ecode", ecode);
        out.put("resume", resume);
        return out;
    }

    /** Prefixes each "|"-separated path that starts with "/" with base (http://host:port). */
    private static String absolute(String base, String value) {
        StringBuilder out = new StringBuilder();
        for (String part : (value == null ? "" : value).split("\\|")) {
            out.append(out.length() > 0 ? "|" : "").append(part.startsWith("/") ? base + part : part);
        }
        return out.toString();
    }

    private static boolean isPng(byte[] data) {
        return data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
