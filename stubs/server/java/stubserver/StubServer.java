/*
 * Stand-in for the app's API server and its OSS picture/voice store, for running the app on this
 * host. The real servers can't be reached here, so this plain Java program does their work on its
 * own data, kept in memory while it runs: users, tokens, captchas, friendships, comments, likes,
 * messages, feedback, and the stored objects. Shops, comment tags per shop type and the
 * registration agreement come from a data file (stubs/server/data/seed.json relative to the
 * working directory, or the path in the system property "stubserver.data").
 * API: every path that network/RequestHelper posts to, form-encoded UTF-8 bodies, replies in the
 * envelope {"code","codeMsg","dataList","getType","other"} ("0000" success, "0001" refusal with its
 * message, "1111" unknown token). Store, on the same port: PUT /<bucket>/<key> keeps the body,
 * GET returns it. A captcha can't be texted here: each code "sent" is written to System.out and
 * kept for tests (lastCaptcha). Start: StubServer.main([port]), port 18080 by default; tests use
 * new StubServer(port).start() / stop().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DATA_PROPERTY = "stubserver.data";
    public static final String DEFAULT_DATA = "stubs/server/data/seed.json";

    private static final String OK = "0000";
    private static final String REFUSED = "0001";
    private static final String TOKEN_INVALID = "1111";
    private static final String FAILED = "9999";
    private static final long CAPTCHA_MILLIS = 10 * 60 * 1000L;
    private static final int MAX_IMAGES = 9;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter GROUP = DateTimeFormatter.ofPattern("yyyy年M月");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");

    // the fields each comment bean reads (ShopCommentEntity, FriendCommentEntity, MainCommentEntity, CommentDetailEntity)
    private static final String[] SHOP_COMMENT = {"commentId", "nickname", "score", "attributeTags", "makeTime",
            "commentGoodType", "commentGood", "commentBadType", "commentBad", "img", "deviceTags", "like", "likeFlag"};
    private static final String[] FRIEND_COMMENT = {"commentId", "nickname", "avatar", "shopId", "shopName",
            "shopAddress", "shopPhone", "score", "attributeTags", "representFlag", "makeTime", "group", "monthDay",
            "hourMinute", "commentGoodType", "commentGood", "commentBadType", "commentBad", "img", "deviceTags",
            "like", "likeFlag", "commentCount", "commentScore"};
    private static final String[] MAIN_COMMENT = {"commentId", "userId", "nickname", "shopId", "shopName", "shopType",
            "shopAddress", "shopPhone", "score", "attributeTags", "representFlag", "makeTime", "commentGoodType",
            "commentGood", "commentBadType", "commentBad", "img", "deviceTags", "like", "likeFlag", "commentCount",
            "commentScore"};
    private static final String[] COMMENT_DETAIL = {"commentId", "nickname", "avatar", "shopId", "shopName",
            "shopAddress", "score", "attributeTags", "makeTime", "commentGoodType", "commentGood", "commentBadType",
            "commentBad", "img", "deviceTags", "like", "likeFlag", "commentCount", "commentScore"};

    private final int port;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Object lock = new Object();
    private final Map<String, BiConsumer<Map<String, String>, Reply>> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    // from the data file
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final List<Tag> tags = new ArrayList<>();
    private final String protocol;

    // kept in memory while the server runs
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, Long> verified = new HashMap<>();
    private final Map<Integer, Comment> comments = new TreeMap<>();
    private final Map<Integer, Message> messages = new TreeMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private int lastUserId, lastCommentId, lastMessageId, lastFriendshipId;

    public StubServer(int port) {
        this.port = port;
        Path dataFile = Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
        Seed seed;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server data file " + dataFile.toAbsolutePath(), e);
        }
        for (Shop shop : seed.shops) {
            shops.put(shop.shopId, shop);
        }
        tags.addAll(seed.tags);
        protocol = String.join("\n", seed.protocol);

        routes.put("/user/sendCaptcha", this::sendCaptcha);
        routes.put("/user/checkCaptcha", this::checkCaptcha);
        routes.put("/user/register", this::register);
        routes.put("/user/login", this::login);
        routes.put("/user/autoLogin", this::autoLogin);
        routes.put("/user/findPassword", this::findPassword);
        routes.put("/user/modifyNickname", this::modifyNickname);
        routes.put("/user/modifyAvartar", this::modifyAvatar);
        routes.put("/member/modifyMember.do", this::modifyMember);
        routes.put("/member/modifyPassword.do", this::modifyPassword);
        routes.put("/member/registrationProtocol.do", this::registrationProtocol);
        routes.put("/aboutMe/addFeedback", this::addFeedback);
        routes.put("/tags/getTags", this::getTags);
        routes.put("/shop/getHotShop", this::hotShops);
        routes.put("/shop/searchShop", this::searchShop);
        routes.put("/comment/add", this::addComment);
        routes.put("/comment/getList", this::feed);
        routes.put("/comment/detail", this::commentDetail);
        routes.put("/comment/like", this::like);
        routes.put("/shopComment/getList", this::shopComments);
        routes.put("/friendComment/getList", this::friendComments);
        routes.put("/friend/checkAndAddFriend", this::checkAndAddFriend);
        routes.put("/friend/getFriends", this::getFriends);
        routes.put("/friend/getRecentlyJoinedFriends", this::recentlyJoinedFriends);
        routes.put("/friend/searchFriend", this::searchFriend);
        routes.put("/message/getMessages", this::getMessages);
        routes.put("/message/deleteMsg", this::deleteMessages);
        routes.put("/message/inviteFriendWriteComment", this::inviteComment);
        routes.put("/message/inviteFriendLike", this::inviteLike);
        routes.put("/message/inviteFriendJoin", this::inviteJoin);
    }

    public static void main(String[] args) {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            try {
                port = Integer.parseInt(args[0].trim());
            } catch (NumberFormatException e) {
                log("port argument \"" + args[0] + "\" is not a number, using " + DEFAULT_PORT);
            }
        }
        StubServer stubServer = new StubServer(port);
        stubServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stubServer::stop));
    }

    public void start() {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("stub server can't listen on port " + port, e);
        }
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on http://127.0.0.1:" + getPort() + " (API and store)");
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            log("stopped");
        }
    }

    /** The port listened on (the one given, or the one picked for port 0). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** The code last "texted" to this number, or null. */
    public String lastCaptcha(String mobile) {
        synchronized (lock) {
            Captcha captcha = captchas.get(mobile);
            return captcha == null ? null : captcha.code;
        }
    }

    /** Every text message "sent" so far (captchas and invitations), each as "number: text". */
    public List<String> sentTexts() {
        synchronized (lock) {
            return new ArrayList<>(texts);
        }
    }

    /** The feedback received so far, each as "account: content". */
    public List<String> feedback() {
        synchronized (lock) {
            return new ArrayList<>(feedback);
        }
    }

    /** The body stored under /bucket/key, or null. */
    public byte[] storedObject(String bucket, String key) {
        synchronized (lock) {
            byte[] body = objects.get(bucket + "/" + key);
            return body == null ? null : body.clone();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            BiConsumer<Map<String, String>, Reply> route = routes.get(path);
            if (route != null && method.equals("POST")) {
                answerApi(exchange, path, route);
            } else if (method.equals("PUT")) {
                putObject(exchange, path);
            } else if (method.equals("GET")) {
                getObject(exchange, path);
            } else {
                // OSS also answers HEAD and DELETE on an object; this stub reads and discards the
                // body of any such request and answers 404 NoSuchKey.
                exchange.getRequestBody().readAllBytes();
                notFound(exchange);
            }
        } catch (IOException | RuntimeException e) {
            log("failed: " + e);
            throw e;
        } finally {
            exchange.close();
        }
    }

    private void answerApi(HttpExchange exchange, String path, BiConsumer<Map<String, String>, Reply> route)
            throws IOException {
        Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        Reply reply = new Reply();
        synchronized (lock) {
            try {
                route.accept(params, reply);
            } catch (Refusal refusal) {
                reply = new Reply();
                reply.code = refusal.code;
                reply.codeMsg = refusal.getMessage();
                reply.getType = params.getOrDefault("getType", "");
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply();
                reply.code = FAILED;
                reply.codeMsg = "服务器内部错误";
            }
        }
        log("POST " + path + " -> " + reply.code + (reply.code.equals(OK) ? "" : " " + reply.codeMsg));
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Volley sends "a=1&b=2&" (note the trailing "&"), URL-encoded UTF-8. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** "/bucket/key/with/slashes" → "bucket/key/with/slashes"; null without a bucket and a key. */
    private static String objectName(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        int slash = name.indexOf('/');
        return slash > 0 && slash < name.length() - 1 ? name : null;
    }

    /**
     * This stub stores any PUT under any bucket and key without reading the Authorization header;
     * OSS checks the request signature and refuses a bad or missing one with 403.
     */
    private void putObject(HttpExchange exchange, String path) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = objectName(path);
        if (name == null) {
            notFound(exchange);
            return;
        }
        byte[] md5 = md5(body);
        String sentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (sentMd5 != null && !sentMd5.trim().equals(Base64.getEncoder().encodeToString(md5))) {
            sendXmlError(exchange, 400, "InvalidDigest", "The Content-MD5 you specified was invalid.");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        synchronized (lock) {
            objects.put(name, body);
            objectTypes.put(name, type);
        }
        log("PUT /" + name + " (" + body.length + " bytes)");
        putExactHeaders(exchange, "ETag", etag(md5), "x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(200, -1);
    }

    /**
     * This stub serves any stored object without checking credentials; OSS refuses an unsigned
     * read of a private bucket.
     */
    private void getObject(HttpExchange exchange, String path) throws IOException {
        String name = objectName(path);
        byte[] body;
        String type;
        synchronized (lock) {
            body = name == null ? null : objects.get(name);
            type = name == null ? null : objectTypes.get(name);
        }
        if (body == null) {
            notFound(exchange);
            return;
        }
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
            String guessed = URLConnection.guessContentTypeFromName(name);
            type = guessed != null ? guessed : "application/octet-stream";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        putExactHeaders(exchange, "ETag", etag(md5(body)));
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * HttpServer's Headers.add/set rewrite a name as "Etag", but the OSS SDK looks its response
     * headers up case-sensitively ("ETag"). Headers.putAll keeps the name as given (JDK 17).
     */
    private static void putExactHeaders(HttpExchange exchange, String... namesAndValues) {
        Map<String, List<String>> exact = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            exact.put(namesAndValues[i], Collections.singletonList(namesAndValues[i + 1]));
        }
        exchange.getResponseHeaders().putAll(exact);
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        sendXmlError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
    }

    /**
     * OSS error bodies also carry RequestId and HostId elements, and the reply carries an
     * x-oss-request-id header; this stub sends only Code and Message.
     */
    private static void sendXmlError(HttpExchange exchange, int status, String code, String message)
            throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] md5(byte[] body) {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String etag(byte[] md5) {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : md5) {
            hex.append(String.format("%02X", b));
        }
        return hex.append('"').toString();
    }

    private static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    // ---------------------------------------------------------------- accounts

    private void sendCaptcha(Map<String, String> p, Reply r) {
        String mobile = mobile(p, "telephone");
        String type = param(p, "captchaType");
        boolean known = userByAccount(mobile) != null;
        if (type.equals("1")) {
            if (known) {
                throw refusal("该手机号已注册");
            }
        } else if (type.equals("2")) {
            if (!known) {
                throw refusal("该手机号尚未注册");
            }
        } else {
            throw refusal("验证码类型错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(mobile, new Captcha(code, System.currentTimeMillis()));
        verified.remove(mobile);
        text(mobile, "验证码 " + code + "，10分钟内有效");
        r.codeMsg = "验证码已发送";
    }

    private void checkCaptcha(Map<String, String> p, Reply r) {
        String mobile = mobile(p, "telephone");
        checkCode(mobile, param(p, "captcha"));
        verified.put(mobile, System.currentTimeMillis());
        r.codeMsg = "验证码正确";
    }

    /** Compares with the code last sent to the number, whatever its type. */
    private void checkCode(String mobile, String code) {
        Captcha captcha = captchas.get(mobile);
        if (captcha == null) {
            throw refusal("请先获取验证码");
        }
        if (System.currentTimeMillis() - captcha.sentAt > CAPTCHA_MILLIS) {
            throw refusal("验证码已过期，请重新获取");
        }
        if (!captcha.code.equals(code.trim())) {
            throw refusal("验证码错误");
        }
    }

    private void register(Map<String, String> p, Reply r) {
        String mobile = mobile(p, "account");
        if (userByAccount(mobile) != null) {
            throw refusal("该手机号已注册");
        }
        checkCode(mobile, param(p, "captcha"));
        String password = password(param(p, "password"));
        String nickname = nickname(param(p, "nickname"));
        User user = new User(++lastUserId, mobile, password, nickname);
        users.put(user.id, user);
        captchas.remove(mobile);
        verified.remove(mobile);
        // those who had this number among their contacts become friends
        for (User other : users.values()) {
            if (other.contacts.contains(mobile)) {
                befriend(user, other);
            }
        }
        r.codeMsg = "注册成功";
        r.dataList.add(member(user, newToken(user)));
    }

    private void login(Map<String, String> p, Reply r) {
        User user = userByAccount(param(p, "account").trim());
        if (user == null) {
            throw refusal("该手机号尚未注册");
        }
        if (!user.password.equals(param(p, "password"))) {
            throw refusal("密码错误");
        }
        r.codeMsg = "登录成功";
        r.dataList.add(member(user, newToken(user)));
    }

    private void autoLogin(Map<String, String> p, Reply r) {
        User user = user(p);
        r.dataList.add(member(user, param(p, "token")));
    }

    private void findPassword(Map<String, String> p, Reply r) {
        String mobile = mobile(p, "telephone");
        User user = userByAccount(mobile);
        if (user == null) {
            throw refusal("该手机号尚未注册");
        }
        Long checkedAt = verified.get(mobile);
        if (checkedAt == null || System.currentTimeMillis() - checkedAt > CAPTCHA_MILLIS) {
            throw refusal("请先验证手机验证码");
        }
        user.password = password(param(p, "newPassword"));
        verified.remove(mobile);
        captchas.remove(mobile);
        tokens.values().removeIf(id -> id == user.id);
        r.codeMsg = "密码已重置";
    }

    private void modifyNickname(Map<String, String> p, Reply r) {
        User user = user(p);
        user.nickname = nickname(param(p, "nickname"));
        r.codeMsg = "昵称修改成功";
    }

    private void modifyAvatar(Map<String, String> p, Reply r) {
        User user = user(p);
        String avatar = param(p, "avartar").trim();
        if (avatar.isEmpty()) {
            throw refusal("请选择头像");
        }
        user.avatar = avatar;
        r.codeMsg = "头像修改成功";
    }

    private void modifyMember(Map<String, String> p, Reply r) {
        User user = user(p);
        user.nickname = nickname(param(p, "LoginName"));
        r.codeMsg = "修改成功";
        r.dataList.add(member(user, param(p, "token")));
    }

    private void modifyPassword(Map<String, String> p, Reply r) {
        User user = user(p);
        if (!user.password.equals(param(p, "OldPassword"))) {
            throw refusal("原密码错误");
        }
        user.password = password(param(p, "NewPassword"));
        r.codeMsg = "密码修改成功";
    }

    private void registrationProtocol(Map<String, String> p, Reply r) {
        r.dataList.add(obj("ProtocolContent", protocol));
    }

    private void addFeedback(Map<String, String> p, Reply r) {
        User user = user(p);
        String content = param(p, "content").trim();
        if (content.isEmpty()) {
            throw refusal("请填写反馈内容");
        }
        feedback.add(user.account + ": " + content);
        log("feedback from " + user.account + ": " + content);
        r.codeMsg = "感谢您的反馈";
    }

    private static Map<String, Object> member(User user, String token) {
        return obj("token", token, "nickname", user.nickname, "avatar", user.avatar, "account", user.account);
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.id);
        return token;
    }

    // ---------------------------------------------------------------- shops and tags

    private void getTags(Map<String, String> p, Reply r) {
        String tagType = param(p, "tagType").trim();
        String shopType = param(p, "shopType").trim();
        for (Tag tag : tags) {
            if (String.valueOf(tag.tagType).equals(tagType) && tag.shopType.equals(shopType)) {
                r.dataList.add(obj("tagType", tag.tagType, "tagName", tag.tagName, "tagId", tag.tagId));
            }
        }
        if (r.dataList.isEmpty()) {
            throw refusal("暂无该类商家的标签");
        }
    }

    /** Shops by number of comments, most first (ties in data-file order), at most ten. */
    private void hotShops(Map<String, String> p, Reply r) {
        List<Shop> hot = new ArrayList<>(shops.values());
        hot.sort((a, b) -> commentsOf(b.shopId).size() - commentsOf(a.shopId).size());
        for (Shop shop : hot.subList(0, Math.min(10, hot.size()))) {
            r.dataList.add(obj("shopId", shop.shopId, "shopName", shop.shopName, "shopType", shop.shopType));
        }
    }

    private void searchShop(Map<String, String> p, Reply r) {
        String key = param(p, "shopName").trim().toLowerCase(Locale.ROOT);
        for (Shop shop : shops.values()) {
            if (shop.shopName.toLowerCase(Locale.ROOT).contains(key)) {
                List<Comment> list = commentsOf(shop.shopId);
                r.dataList.add(obj("shopId", shop.shopId, "shopName", shop.shopName, "shopType", shop.shopType,
                        "commentNum", String.valueOf(list.size()), "shopScore", averageScore(list)));
            }
        }
    }

    // ---------------------------------------------------------------- comments

    private void addComment(Map<String, String> p, Reply r) {
        User user = user(p);
        Shop shop = shop(param(p, "shopId"));
        int score = intParam(p, "score", 0);
        if (score < 1 || score > 5) {
            throw refusal("请选择1到5分的评分");
        }
        String goodType = commentType(param(p, "commentGoodType"), "好评");
        String good = commentText(goodType, param(p, "commentGood"), "好评");
        String badType = commentType(param(p, "commentBadType"), "差评");
        String bad = commentText(badType, param(p, "commentBad"), "差评");
        String img = param(p, "img");
        if (img.split(",").length > MAX_IMAGES) {
            throw refusal("最多上传" + MAX_IMAGES + "张图片");
        }
        Comment comment = new Comment(++lastCommentId, user.id, shop.shopId, score, goodType, good, badType, bad,
                img, param(p, "attributeTags"), param(p, "deviceTags"));
        comments.put(comment.id, comment);
        r.codeMsg = "评论成功";
        r.dataList.add(obj("commentId", String.valueOf(comment.id)));
    }

    private static String commentType(String type, String what) {
        if (!type.equals("1") && !type.equals("2")) {
            throw refusal(what + "类型错误");
        }
        return type;
    }

    /** Type "1" is text, type "2" a voice clip "objectName|seconds". */
    private static String commentText(String type, String value, String what) {
        if (type.equals("1")) {
            if (value.trim().isEmpty()) {
                throw refusal("请填写" + what);
            }
        } else {
            String[] voice = value.split("\\|");
            if (voice.length != 2 || voice[0].trim().isEmpty() || !voice[1].matches("\\d+")) {
                throw refusal(what + "语音格式错误");
            }
        }
        return value;
    }

    /** The feed: the signed-in user's and their friends' comments, newest first. */
    private void feed(Map<String, String> p, Reply r) {
        User user = user(p);
        List<Comment> list = newestFirst(c -> c.userId == user.id || user.friends.containsKey(c.userId));
        for (Comment comment : page(list, c -> c.id, p, r)) {
            r.dataList.add(commentJson(comment, user, MAIN_COMMENT));
        }
    }

    private void commentDetail(Map<String, String> p, Reply r) {
        User user = user(p);
        r.dataList.add(commentJson(comment(param(p, "commentId")), user, COMMENT_DETAIL));
    }

    private void like(Map<String, String> p, Reply r) {
        User user = user(p);
        Comment comment = comment(param(p, "commentId"));
        if (comment.likers.contains(user.id)) {
            throw refusal("您已经赞过这条评论");
        }
        comment.likers.add(user.id);
        r.codeMsg = "点赞成功";
    }

    /** scopeType 0 all, 1 score 5, 2 score 4, 3 score 3 and below; other on getType "2": the shop's summary. */
    private void shopComments(Map<String, String> p, Reply r) {
        User user = user(p);
        Shop shop = shop(param(p, "shopId"));
        Predicate<Comment> scope = scope(intParam(p, "scopeType", 0), false);
        List<Comment> list = newestFirst(c -> c.shopId.equals(shop.shopId) && scope.test(c));
        for (Comment comment : page(list, c -> c.id, p, r)) {
            r.dataList.add(commentJson(comment, user, SHOP_COMMENT));
        }
        if (r.getType.equals("2")) {
            List<Comment> all = commentsOf(shop.shopId);
            int[] counts = scoreCounts(all);
            r.other = gson.toJson(obj("commentCount", String.valueOf(all.size()), "count5", str(counts[5]),
                    "count4", str(counts[4]), "count3", str(counts[3]), "commentScore", averageScore(all),
                    "shopAddress", shop.shopAddress, "shopName", shop.shopName, "shopPhone", shop.shopPhone));
        }
    }

    /**
     * userId "" for one's own comments, else a friend's; queryType as scopeType plus 4 "represent"
     * (attributeTags "1"); other on getType "2": the user's summary.
     */
    private void friendComments(Map<String, String> p, Reply r) {
        User user = user(p);
        User owner = user;
        String userId = param(p, "userId").trim();
        if (!userId.isEmpty()) {
            owner = userById(userId);
            if (owner == null) {
                throw refusal("用户不存在");
            }
            if (owner != user && !user.friends.containsKey(owner.id)) {
                throw refusal("对方还不是您的好友");
            }
        }
        int ownerId = owner.id;
        Predicate<Comment> scope = scope(intParam(p, "queryType", 0), true);
        List<Comment> list = newestFirst(c -> c.userId == ownerId && scope.test(c));
        for (Comment comment : page(list, c -> c.id, p, r)) {
            r.dataList.add(commentJson(comment, user, FRIEND_COMMENT));
        }
        if (r.getType.equals("2")) {
            List<Comment> all = newestFirst(c -> c.userId == ownerId);
            int[] counts = scoreCounts(all);
            long represent = all.stream().filter(StubServer::represents).count();
            r.other = gson.toJson(obj("commentCount", String.valueOf(all.size()), "count5", str(counts[5]),
                    "count4", str(counts[4]), "count3", str(counts[3]), "representCount", String.valueOf(represent)));
        }
    }

    private static Predicate<Comment> scope(int type, boolean representAllowed) {
        if (type == 0) {
            return c -> true;
        }
        if (type >= 1 && type <= 3) {
            return type == 3 ? c -> c.score <= 3 : c -> c.score == 6 - type;
        }
        if (type == 4 && representAllowed) {
            return StubServer::represents;
        }
        throw refusal("筛选类型错误");
    }

    /** The app shows the "represent" badge when attributeTags is "1". */
    private static boolean represents(Comment comment) {
        return comment.attributeTags.equals("1");
    }

    private Map<String, Object> commentJson(Comment c, User viewer, String[] fields) {
        User author = users.get(c.userId);
        Shop shop = shops.get(c.shopId);
        List<Comment> ofShop = commentsOf(c.shopId);
        List<String> likers = new ArrayList<>();
        for (int id : c.likers) {
            likers.add(users.get(id).nickname);
        }
        Map<String, Object> all = obj("commentId", str(c.id), "userId", str(c.userId),
                "nickname", author.nickname, "avatar", author.avatar, "shopId", shop.shopId,
                "shopName", shop.shopName, "shopType", shop.shopType, "shopAddress", shop.shopAddress,
                "shopPhone", shop.shopPhone, "score", str(c.score), "attributeTags", c.attributeTags,
                "representFlag", represents(c) ? "1" : "0", "makeTime", TIME.format(c.time),
                "group", GROUP.format(c.time), "monthDay", MONTH_DAY.format(c.time),
                "hourMinute", HOUR_MINUTE.format(c.time), "commentGoodType", c.goodType, "commentGood", c.good,
                "commentBadType", c.badType, "commentBad", c.bad, "img", c.img, "deviceTags", c.deviceTags,
                "like", String.join(",", likers), "likeFlag", c.likers.contains(viewer.id) ? "1" : "0",
                "commentCount", str(ofShop.size()), "commentScore", averageScore(ofShop));
        Map<String, Object> out = new LinkedHashMap<>();
        for (String field : fields) {
            out.put(field, all.get(field));
        }
        return out;
    }

    private List<Comment> newestFirst(Predicate<Comment> filter) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (filter.test(comment)) {
                list.add(0, comment);
            }
        }
        return list;
    }

    private List<Comment> commentsOf(String shopId) {
        return newestFirst(c -> c.shopId.equals(shopId));
    }

    private static int[] scoreCounts(List<Comment> list) {
        int[] counts = new int[6];
        for (Comment comment : list) {
            // the 3.0 row counts 3 and below (format_score_link2)
            counts[Math.max(comment.score, 3)]++;
        }
        return counts;
    }

    /** The average score with one decimal, "0.0" without comments. */
    private static String averageScore(List<Comment> list) {
        double sum = 0;
        for (Comment comment : list) {
            sum += comment.score;
        }
        return String.format(Locale.ROOT, "%.1f", list.isEmpty() ? 0 : sum / list.size());
    }

    /**
     * Pages a newest-first list as the app asks: getNum items; getType "2" from the newest, "1"
     * older than nowId, "0" newer than nowId. getType is echoed. A "0" page comes oldest first,
     * because the app puts each item of it at the top in turn.
     */
    private static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> id, Map<String, String> p, Reply r) {
        int num = intParam(p, "getNum", 10);
        if (num < 1) {
            throw refusal("getNum参数错误");
        }
        String type = param(p, "getType");
        String nowText = param(p, "nowId").trim();
        int now = intParam(p, "nowId", 0);
        r.getType = type;
        String kind = type.isEmpty() ? "2" : type;
        if (!kind.equals("0") && !kind.equals("1") && !kind.equals("2")) {
            throw refusal("getType参数错误");
        }
        List<T> list = new ArrayList<>();
        for (T item : newestFirst) {
            int itemId = id.applyAsInt(item);
            if (kind.equals("2") || nowText.isEmpty() || (kind.equals("1") ? itemId < now : itemId > now)) {
                list.add(item);
            }
        }
        if (kind.equals("0")) {
            // the page next to nowId (without nowId the newest), oldest first
            int from = nowText.isEmpty() ? 0 : Math.max(0, list.size() - num);
            list = new ArrayList<>(list.subList(from, Math.min(from + num, list.size())));
            Collections.reverse(list);
            return list;
        }
        return new ArrayList<>(list.subList(0, Math.min(num, list.size())));
    }

    // ---------------------------------------------------------------- friends

    /** accounts: numbers separated by commas, semicolons or spaces, or a JSON array of numbers or {"account":…}. */
    private void checkAndAddFriend(Map<String, String> p, Reply r) {
        User user = user(p);
        String accounts = param(p, "accounts").trim();
        List<String> numbers = new ArrayList<>();
        if (accounts.startsWith("[")) {
            for (JsonElement element : parseArray(accounts)) {
                numbers.add(element.isJsonObject() ? stringMember(element.getAsJsonObject(), "account")
                        : element.getAsString());
            }
        } else {
            Collections.addAll(numbers, accounts.split("[,;\\s]+"));
        }
        int added = 0;
        for (String number : numbers) {
            String mobile = normalizeNumber(number);
            if (mobile.isEmpty()) {
                continue;
            }
            user.contacts.add(mobile);
            User other = userByAccount(mobile);
            if (other != null && befriend(user, other)) {
                added++;
            }
        }
        r.codeMsg = "新增" + added + "位好友";
    }

    private void getFriends(Map<String, String> p, Reply r) {
        User user = user(p);
        for (int id : user.friends.keySet()) {
            User friend = users.get(id);
            r.dataList.add(obj("account", friend.account, "avatar", friend.avatar, "friendId", str(friend.id),
                    "nickname", friend.nickname));
        }
    }

    /** Friends, newest account first. */
    private void recentlyJoinedFriends(Map<String, String> p, Reply r) {
        User user = user(p);
        List<Integer> ids = new ArrayList<>(user.friends.keySet());
        ids.sort(Collections.reverseOrder());
        for (int id : ids) {
            r.dataList.add(obj("nickname", users.get(id).nickname, "friendId", str(id)));
        }
    }

    private void searchFriend(Map<String, String> p, Reply r) {
        User user = user(p);
        String key = param(p, "nickname").trim().toLowerCase(Locale.ROOT);
        for (Map.Entry<Integer, Integer> entry : user.friends.entrySet()) {
            User friend = users.get(entry.getKey());
            if (friend.nickname.toLowerCase(Locale.ROOT).contains(key)) {
                long count = comments.values().stream().filter(c -> c.userId == friend.id).count();
                r.dataList.add(obj("commentNum", String.valueOf(count), "nickname", friend.nickname,
                        "friendListId", str(entry.getValue()), "friendId", str(friend.id)));
            }
        }
    }

    /** Makes two users friends both ways; false if they are the same user or friends already. */
    private boolean befriend(User a, User b) {
        if (a == b || a.friends.containsKey(b.id)) {
            return false;
        }
        lastFriendshipId++;
        a.friends.put(b.id, lastFriendshipId);
        b.friends.put(a.id, lastFriendshipId);
        log("friends: " + a.account + " <-> " + b.account);
        return true;
    }

    /** Digits only, without a leading country code 86. */
    private static String normalizeNumber(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    // ---------------------------------------------------------------- messages

    private void getMessages(Map<String, String> p, Reply r) {
        User user = user(p);
        List<Message> list = new ArrayList<>();
        for (Message message : messages.values()) {
            if (message.to == user.id) {
                list.add(0, message);
            }
        }
        for (Message message : page(list, m -> m.id, p, r)) {
            r.dataList.add(obj("msgId", str(message.id), "msgType", message.msgType, "param", message.param,
                    "title", message.title, "sendTime", TIME.format(message.time), "isChecked", "0"));
        }
    }

    private void deleteMessages(Map<String, String> p, Reply r) {
        User user = user(p);
        String ids = param(p, "msgId").trim();
        if (ids.isEmpty()) {
            throw refusal("请选择要删除的消息");
        }
        int deleted = 0;
        for (String id : ids.split(",")) {
            Message message = id.trim().matches("\\d+") ? messages.get(Integer.parseInt(id.trim())) : null;
            if (message != null && message.to == user.id) {
                messages.remove(message.id);
                deleted++;
            }
        }
        if (deleted == 0) {
            throw refusal("消息不存在");
        }
        r.codeMsg = "已删除" + deleted + "条消息";
    }

    /** A message (msgType "2", param the shop id) to each invited contact who has joined. */
    private void inviteComment(Map<String, String> p, Reply r) {
        User user = user(p);
        Shop shop = shop(param(p, "shopId"));
        String msg = inviteText(p);
        invite(user, param(p, "invitedPersonInformation"), "2", shop.shopId,
                user.nickname + "邀请你点评「" + shop.shopName + "」：" + msg);
        r.codeMsg = "发送成功";
    }

    /** A message (msgType "3", param the comment id) to each invited contact who has joined. */
    private void inviteLike(Map<String, String> p, Reply r) {
        User user = user(p);
        Comment comment = comment(param(p, "commentId"));
        String msg = inviteText(p);
        invite(user, param(p, "invitedPersonInformation"), "3", str(comment.id),
                user.nickname + "邀请你为TA的评论点赞：" + msg);
        r.codeMsg = "发送成功";
    }

    private static String inviteText(Map<String, String> p) {
        String msg = param(p, "msg").trim();
        if (msg.isEmpty()) {
            throw refusal("请填写邀请内容");
        }
        return msg;
    }

    /** persons: the app's contact list as JSON, [{"account","friendId","nickname","name",…}]. */
    private void invite(User from, String persons, String msgType, String param, String title) {
        JsonArray array = parseArray(persons);
        if (array.size() == 0) {
            throw refusal("请至少选择一位联系人");
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                throw refusal("联系人信息格式错误");
            }
            JsonObject person = element.getAsJsonObject();
            String account = normalizeNumber(stringMember(person, "account"));
            User to = userById(stringMember(person, "friendId"));
            if (to == null) {
                to = userByAccount(account);
            }
            if (to == null) {
                if (!account.isEmpty()) {
                    text(account, title);
                }
            } else if (to != from) {
                Message message = new Message(++lastMessageId, to.id, msgType, param, title);
                messages.put(message.id, message);
                log("message " + message.id + " to " + to.account + ": " + title);
            }
        }
    }

    /** An invitation text per number, written to the log. */
    private void inviteJoin(Map<String, String> p, Reply r) {
        User user = user(p);
        String[] names = param(p, "friendNames").split(",");
        String[] numbers = param(p, "phoneNumbers").split(",");
        int sent = 0;
        for (int i = 0; i < numbers.length; i++) {
            String number = normalizeNumber(numbers[i]);
            if (!number.isEmpty()) {
                String name = i < names.length ? names[i].trim() : "";
                text(number, (name.isEmpty() ? "" : name + "，") + user.nickname + "邀请你加入，一起分享身边的好店。");
                sent++;
            }
        }
        if (sent == 0) {
            throw refusal("请至少选择一位联系人");
        }
        r.codeMsg = "邀请已发送";
    }

    /** A text message can't be sent here: it goes to the log and to sentTexts(). */
    private void text(String number, String content) {
        texts.add(number + ": " + content);
        log("text to " + number + ": " + content);
    }

    // ---------------------------------------------------------------- lookups and checks

    private static String param(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private static int intParam(Map<String, String> p, String name, int absent) {
        String value = param(p, name).trim();
        if (value.isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw refusal(name + "参数错误");
        }
    }

    /** The signed-in user, or "1111". */
    private User user(Map<String, String> p) {
        Integer id = tokens.get(param(p, "token"));
        if (id == null) {
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return users.get(id);
    }

    private User userById(String id) {
        return id != null && id.trim().matches("\\d{1,9}") ? users.get(Integer.parseInt(id.trim())) : null;
    }

    private User userByAccount(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private Shop shop(String id) {
        Shop shop = shops.get(id.trim());
        if (shop == null) {
            throw refusal("商家不存在");
        }
        return shop;
    }

    private Comment comment(String id) {
        Comment comment = id.trim().matches("\\d{1,9}") ? comments.get(Integer.parseInt(id.trim())) : null;
        if (comment == null) {
            throw refusal("评论不存在");
        }
        return comment;
    }

    private static String mobile(Map<String, String> p, String name) {
        String mobile = param(p, name).trim();
        if (!mobile.matches("1\\d{10}")) {
            throw refusal("请输入正确的手机号");
        }
        return mobile;
    }

    private static String password(String password) {
        if (password.length() < 6) {
            throw refusal("密码不能少于6位");
        }
        return password;
    }

    private static String nickname(String nickname) {
        String trimmed = nickname.trim();
        if (trimmed.isEmpty()) {
            throw refusal("请输入昵称");
        }
        if (trimmed.codePointCount(0, trimmed.length()) > 10) {
            throw refusal("昵称不能超过10个字");
        }
        return trimmed;
    }

    private static JsonArray parseArray(String json) {
        try {
            JsonElement element = JsonParser.parseString(json.trim().isEmpty() ? "[]" : json);
            if (element.isJsonArray()) {
                return element.getAsJsonArray();
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw refusal("联系人信息格式错误");
    }

    private static String stringMember(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, Object> obj(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private static String str(int value) {
        return String.valueOf(value);
    }

    private static Refusal refusal(String message) {
        return new Refusal(REFUSED, message);
    }

    // ---------------------------------------------------------------- data

    /** The reply envelope, in the field order the app's ResponseListJson reads. */
    private static final class Reply {
        String code = OK;
        String codeMsg = "";
        List<Object> dataList = new ArrayList<>();
        String getType = "";
        String other = "";
    }

    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Seed {
        List<Shop> shops = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        List<String> protocol = new ArrayList<>();
    }

    private static final class Shop {
        String shopId, shopName, shopType, shopAddress, shopPhone;
    }

    private static final class Tag {
        int tagId, tagType;
        String shopType, tagName;
    }

    private static final class User {
        final int id;
        final String account;
        String password, nickname, avatar = "";
        final Map<Integer, Integer> friends = new LinkedHashMap<>(); // friend's id -> friendship id
        final Set<String> contacts = new HashSet<>();                // numbers from the user's address book

        User(int id, String account, String password, String nickname) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.nickname = nickname;
        }
    }

    private static final class Comment {
        final int id, userId, score;
        final String shopId, goodType, good, badType, bad, img, attributeTags, deviceTags;
        final LocalDateTime time = LocalDateTime.now();
        final List<Integer> likers = new ArrayList<>();

        Comment(int id, int userId, String shopId, int score, String goodType, String good, String badType,
                String bad, String img, String attributeTags, String deviceTags) {
            this.id = id;
            this.userId = userId;
            this.shopId = shopId;
            this.score = score;
            this.goodType = goodType;
            this.good = good;
            this.badType = badType;
            this.bad = bad;
            this.img = img;
            this.attributeTags = attributeTags;
            this.deviceTags = deviceTags;
        }
    }

    private static final class Message {
        final int id, to;
        final String msgType, param, title;
        final LocalDateTime time = LocalDateTime.now();

        Message(int id, int to, String msgType, String param, String title) {
            this.id = id;
            this.to = to;
            this.msgType = msgType;
            this.param = param;
            this.title = title;
        }
    }

    private static final class Captcha {
        final String code;
        final long sentAt;

        Captcha(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }
}
