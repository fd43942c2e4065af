// Stand-in for the app's server (the power-saving API, the user's coins, the withdraw tiers):
// a small working server on the JDK's HttpServer, state in memory.
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** In-process HTTP server answering the app's API from in-memory state. */
public class ApiServer {

    /** System property holding the running HttpServer, shared by all class loaders in the JVM. */
    private static final String HTTP_KEY = "server.ApiServer.http";

    /** Award type -> {linked mission id, coins awarded}. */
    private static final Map<Integer, int[]> AWARDS = Map.of(
            6, new int[] {1, 20},   // turning saving mode on
            2, new int[] {6, 30},   // battery maintenance
            3, new int[] {3, 30});  // cooling

    private static ApiServer running;

    public int coins;
    public int powerSaveAdCoins;
    public final List<Integer> withdrawTiers = new ArrayList<>();
    public final List<Mission> missions = new ArrayList<>();
    public final List<FloatCoin> floatCoins = new ArrayList<>();

    /** Single-use double-award keys -> {coin, multiple}. */
    private final Map<String, int[]> doubleKeys = new HashMap<>();
    private final Gson gson = new Gson();
    private final int port;
    private HttpServer http;

    /** A task the user can complete and claim coins for; status 2 = reward claimed, else 0. */
    public static class Mission {
        public int missionId;
        public String title;
        public int coin;
        public int completionCount;
        public int needTheNumber;
        public int status;
    }

    /** A floating coin on the main screen; type 1 = time coin, 2 = video coin. */
    public static class FloatCoin {
        public int id;
        public int type;
        public int coin;
        public int cooldownSeconds;
        public int multiple;
        /** Epoch millis when the coin can be claimed. */
        public long readyAt;
    }

    /** A rule failure (statuscode 1, HTTP 200) or a missing resource (statuscode 404, HTTP 404). */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Creates a server for 127.0.0.1:port with the default state; ensureStarted runs one. */
    public ApiServer(int port) {
        this.port = port;
        reset();
    }

    /** Returns the running instance, starting it on the first call. */
    public static synchronized ApiServer ensureStarted(int port) {
        if (running == null) {
            ApiServer server = new ApiServer(port);
            server.start();
            running = server;
        }
        return running;
    }

    /** Puts the default state back. */
    public synchronized void reset() {
        coins = 3000;
        powerSaveAdCoins = 0;
        withdrawTiers.clear();
        withdrawTiers.addAll(List.of(5000, 10000, 30000));
        missions.clear();
        addMission(1, "开启省电模式", 20, 1);
        addMission(2, "省电5分钟", 30, 1);
        addMission(3, "手机降温", 30, 1);
        addMission(4, "幸运大转盘", 50, 3);
        addMission(5, "抽取红包", 50, 3);
        addMission(6, "电池保养", 30, 1);
        floatCoins.clear();
        addFloatCoin(1, 1, 10, 60, 2);
        addFloatCoin(2, 2, 20, 120, 2);
        addFloatCoin(3, 1, 15, 60, 0);
        doubleKeys.clear();
    }

    /** Adds a mission with no progress. */
    public synchronized Mission addMission(int id, String title, int coin, int need) {
        Mission m = new Mission();
        m.missionId = id;
        m.title = title;
        m.coin = coin;
        m.needTheNumber = need;
        missions.add(m);
        return m;
    }

    /** Adds a float coin that is ready now. */
    public synchronized FloatCoin addFloatCoin(int id, int type, int coin, int cooldownSeconds, int multiple) {
        FloatCoin c = new FloatCoin();
        c.id = id;
        c.type = type;
        c.coin = coin;
        c.cooldownSeconds = cooldownSeconds;
        c.multiple = multiple;
        floatCoins.add(c);
        return c;
    }

    /** Binds and starts, first stopping a server left running by another class loader. */
    private void start() {
        if (System.getProperties().get(HTTP_KEY) instanceof HttpServer other && other != http) {
            other.stop(0);
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        System.getProperties().put(HTTP_KEY, http);
    }

    /** Reads one request and writes the JSON answer. */
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonObject out;
        synchronized (this) {
            try {
                out = answer(0, "ok", route(path, parse(body)));
            } catch (Fail f) {
                status = f.code == 404 ? 404 : 200;
                out = answer(f.code, f.getMessage(), null);
            } catch (RuntimeException e) {
                status = 500;
                out = answer(500, String.valueOf(e), null);
            }
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Computes the model for one request; throws Fail when a rule is broken. */
    private JsonObject route(String path, JsonObject body) {
        switch (path) {
            case "power-saving/index": {
                JsonArray list = new JsonArray();
                long now = System.currentTimeMillis();
                for (FloatCoin c : floatCoins) {
                    long second = Math.max(0, (c.readyAt - now + 999) / 1000);
                    list.add(obj("id", c.id, "type", c.type, "coin", c.coin,
                            "second", second, "isfinish", second == 0));
                }
                return obj("floatcoins", list, "mission", obj("mission", missions),
                        "powersaveadcoin", powerSaveAdCoins);
            }
            case "power-saving/mission":
                return obj("mission", missions);
            case "power-saving/award": {
                int[] award = AWARDS.get(intParam(body, "type"));
                if (award == null) {
                    throw new Fail(1, "奖励类型不存在");
                }
                Mission m = mission(award[0]);
                if (m.completionCount >= m.needTheNumber) {
                    return obj("result", false, "coin", 0);
                }
                m.completionCount++;
                coins += award[1];
                return obj("result", true, "coin", award[1]);
            }
            case "power-saving/float-coin-award": {
                int id = intParam(body, "id");
                FloatCoin c = floatCoins.stream().filter(f -> f.id == id).findFirst()
                        .orElseThrow(() -> new Fail(404, "金币不存在"));
                long now = System.currentTimeMillis();
                if (now < c.readyAt) {
                    throw new Fail(1, "金币还未到领取时间");
                }
                coins += c.coin;
                c.readyAt = now + c.cooldownSeconds * 1000L;
                String key = "";
                if (c.multiple > 0) {
                    key = UUID.randomUUID().toString();
                    doubleKeys.put(key, new int[] {c.coin, c.multiple});
                }
                return obj("result", true, "coin", c.coin,
                        "mutiple", obj("mutiple", c.multiple, "key", key));
            }
            case "power-saving/double-award": {
                JsonElement key = body.get("key");
                int[] entry = key != null && key.isJsonPrimitive() ? doubleKeys.remove(key.getAsString()) : null;
                if (entry == null) {
                    throw new Fail(1, "翻倍奖励无效或已领取");
                }
                int extra = entry[0] * (entry[1] - 1);
                coins += extra;
                return obj("result", true, "coin", extra);
            }
            case "power-saving/mission-award": {
                Mission m = mission(intParam(body, "id"));
                if (m.status == 2) {
                    throw new Fail(1, "奖励已领取");
                }
                // Mission 2 (saving for 5 minutes) is counted on the device, so its progress is not checked here.
                if (m.missionId != 2 && m.completionCount < m.needTheNumber) {
                    throw new Fail(1, "任务未完成");
                }
                m.status = 2;
                coins += m.coin;
                return obj("result", true, "coin", m.coin);
            }
            case "user/info":
                return new JsonObject();
            case "withdraw/list": {
                JsonArray list = new JsonArray();
                withdrawTiers.forEach(tier -> list.add(obj("coin", tier)));
                return obj("list", list);
            }
            default:
                throw new Fail(404, "接口不存在: /" + path);
        }
    }

    /** Full answer: status code, message, model (if any) and the user's coins and cash in ext. */
    private JsonObject answer(int code, String msg, JsonObject model) {
        JsonObject out = obj("statuscode", code, "msg", msg);
        if (model != null) {
            out.add("model", model);
        }
        out.add("ext", obj("coin", coins, "cash", coins / 10000.0));
        return out;
    }

    /** Builds a JSON object from name/value pairs. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** Finds a mission by id, or fails with statuscode 1. */
    private Mission mission(int id) {
        return missions.stream().filter(m -> m.missionId == id).findFirst()
                .orElseThrow(() -> new Fail(1, "任务不存在"));
    }

    /** Parses a POST body; an empty body (GET) gives an empty object. */
    private static JsonObject parse(String body) {
        try {
            JsonElement json = body.isBlank() ? null : JsonParser.parseString(body);
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误");
        }
    }

    /** Reads an int field of the body, or fails with statuscode 1. */
    private static int intParam(JsonObject body, String name) {
        try {
            return body.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: " + name);
        }
    }
}
