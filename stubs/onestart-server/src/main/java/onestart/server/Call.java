// Stand-in server for the car key app: one request's fields and caller.
package onestart.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static onestart.server.StandInServer.ApiError;

/** The fields of one request (JSON, form or query), the logged-in user if any, and the server's url. */
final class Call {

    final JsonObject params;
    private final Store.User user;
    final String url;

    Call(JsonObject params, Store.User user, String url) {
        this.params = params;
        this.user = user;
        this.url = url;
    }

    /** The caller; routes that need a login never see null here. */
    Store.User user() {
        if (user == null) {
            throw new ApiError(StandInServer.NOT_LOGGED_IN, "登录已失效, 请重新登录");
        }
        return user;
    }

    /** A field as text, or null when it is absent, null or blank. */
    String opt(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        String s = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        return s.isEmpty() ? null : s;
    }

    String str(String key) {
        String s = opt(key);
        if (s == null) {
            throw new ApiError(StandInServer.BAD_REQUEST, "缺少参数 " + key);
        }
        return s;
    }

    long num(String key) {
        try {
            return new BigDecimal(str(key)).longValue();
        } catch (NumberFormatException e) {
            throw new ApiError(StandInServer.BAD_REQUEST, "参数 " + key + " 不是数字");
        }
    }

    Long optNum(String key) {
        return opt(key) == null ? null : num(key);
    }

    int page(String key, int fallback) {
        Long n = optNum(key);
        return n == null || n < 1 ? fallback : n.intValue();
    }

    /** A nested object field, sent as JSON or as a JSON string. */
    JsonObject obj(String key) {
        JsonElement e = params.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        if (e == null || !e.isJsonObject()) {
            throw new ApiError(StandInServer.BAD_REQUEST, "缺少参数 " + key);
        }
        return e.getAsJsonObject();
    }

    /** A JSON object built from key/value pairs; null values are left out. */
    static Map<String, Object> bean(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** One page of a list as the app's CommonList: list, total, pageSize. */
    <T> Map<String, Object> pageOf(List<T> all) {
        int num = page("pageNum", 1);
        int size = page("pageSize", 10);
        int from = (int) Math.min(all.size(), (long) (num - 1) * size);
        int to = Math.min(all.size(), from + size);
        return bean("list", all.subList(from, to), "total", all.size(), "pageSize", size);
    }
}
