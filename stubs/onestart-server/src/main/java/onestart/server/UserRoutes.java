// Stand-in server for the car key app: SMS codes, login, the user's profile, phone change, log off.
package onestart.server;

import static onestart.server.Call.bean;
import static onestart.server.StandInServer.ApiError;
import static onestart.server.StandInServer.BAD_REQUEST;
import static onestart.server.StandInServer.CONFLICT;
import static onestart.server.StandInServer.NOT_FOUND;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(StandInServer server, Store store) {
        // scene login / changePhone name the phone; verifyChangePhone / carUnbind go to the user's own
        server.on("send-sms", false, call -> {
            String scene = call.str("scene");
            String phone;
            switch (scene) {
                case "login":
                case "changePhone":
                    phone = phone(call, "telephone");
                    if (scene.equals("changePhone")) {
                        call.user();
                    }
                    break;
                case "verifyChangePhone":
                case "carUnbind":
                    phone = call.user().phone;
                    break;
                default:
                    throw new ApiError(BAD_REQUEST, "未知的验证码场景: " + scene);
            }
            store.sendSms(phone, scene);
            return null;
        });
        server.on("user/login", false, call -> {
            String phone = phone(call, "telephone");
            store.checkSms(phone, "login", call.str("smsCode"));
            Store.User user = store.userByPhone(phone);
            if (user == null) {
                user = new Store.User();
                user.id = store.nextId();
                user.phone = phone;
                store.users.put(user.id, user);
                store.message(user.id, "系统消息", "欢迎使用");
            }
            return token(store, user);
        });
        server.on("user/info", true, call -> info(store, call.user()));
        server.on("user/update-info", true, call -> {
            Store.User user = call.user();
            user.name = call.str("name");
            user.sex = (int) call.num("sex");
            return null;
        });
        server.on("user/logout", true, call -> {
            store.tokens.values().removeIf(call.user().id::equals);
            return null;
        });
        server.on("user/sign-off", true, call -> {
            Store.User user = call.user();
            if (!user.id.equals(call.str("id"))) {
                throw new ApiError(StandInServer.FORBIDDEN, "只能注销自己的账号");
            }
            for (Store.Car c : store.cars.values()) {
                if (user.id.equals(c.ownerId)) {
                    store.unbind(c);
                }
            }
            for (Store.Share s : store.shares.values()) {
                if (user.id.equals(s.recipientId) && s.revokeTime == null) {
                    s.revokeTime = Store.now();
                }
            }
            store.tokens.values().removeIf(user.id::equals);
            store.users.remove(user.id);
            return null;
        });
        server.on("user/verify-change-phone", true, call -> {
            Store.User user = call.user();
            store.checkSms(user.phone, "verifyChangePhone", call.str("smsCode"));
            String verifyCode = store.hex(8);
            store.phoneChecks.put(verifyCode, user.id);
            return bean("verifyCode", verifyCode);
        });
        server.on("user/change-phone", true, call -> {
            Store.User user = call.user();
            String phone = phone(call, "NewTelephone");
            if (!user.id.equals(store.phoneChecks.get(call.str("verifyCode")))) {
                throw new ApiError(BAD_REQUEST, "原手机号未验证");
            }
            store.checkSms(phone, "changePhone", call.str("smsCode"));
            if (store.userByPhone(phone) != null) {
                throw new ApiError(CONFLICT, "该手机号已注册");
            }
            store.phoneChecks.values().removeIf(user.id::equals);
            user.phone = phone;
            String token = store.tokens.entrySet().stream()
                    .filter(e -> e.getValue().equals(user.id)).map(java.util.Map.Entry::getKey).findFirst().orElse(null);
            return bean("token", token, "userId", user.id, "sex", user.sex, "name", user.name);
        });
        server.on("user/query-phone", true, call -> {
            Store.User user = store.userByPhone(call.str("phone"));
            if (user == null) {
                throw new ApiError(NOT_FOUND, "用户不存在");
            }
            return bean("name", user.name, "sex", user.sex, "phone", user.phone);
        });
    }

    private static String phone(Call call, String key) {
        String phone = call.str(key);
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(BAD_REQUEST, "手机号格式错误");
        }
        return phone;
    }

    /** A new token for the user, as RegisterApi.Bean: token, expire (seconds), userId, sex, name. */
    private static Object token(Store store, Store.User user) {
        String token = store.hex(16);
        store.tokens.put(token, user.id);
        return bean("token", token, "expire", Store.now() + 30L * 24 * 3600,
                "userId", user.id, "sex", user.sex, "name", user.name);
    }

    /** UserInfo: name, sex, phone, unread. */
    static Object info(Store store, Store.User user) {
        long unread = store.messages.stream().filter(m -> m.userId.equals(user.id) && m.isRead == 0).count();
        return bean("name", user.name, "sex", user.sex, "phone", user.phone, "unread", (int) unread);
    }
}
