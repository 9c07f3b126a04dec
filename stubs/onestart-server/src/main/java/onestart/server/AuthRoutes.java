// Stand-in server for the car key app: key shares (authorise, take by auth code, list, detail, revoke, renew).
package onestart.server;

import java.util.ArrayList;
import java.util.List;

import static onestart.server.Call.bean;
import static onestart.server.StandInServer.ApiError;
import static onestart.server.StandInServer.BAD_REQUEST;
import static onestart.server.StandInServer.CONFLICT;
import static onestart.server.StandInServer.FORBIDDEN;
import static onestart.server.StandInServer.NOT_FOUND;

/** Times go both ways in epoch seconds (a value of 12 digits or more is taken as milliseconds). */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(StandInServer server, Store store) {
        // the owner shares the car for a time; the share gets an order number and a 6-digit auth code
        server.on("car/car-auth", true, call -> {
            Store.User user = call.user();
            Store.Car c = store.ownedCar(user, call.str("meid"));
            long start = seconds(call.num("authStartTime"));
            long end = seconds(call.num("authEndTime"));
            if (end <= start || end <= Store.now()) {
                throw new ApiError(BAD_REQUEST, "授权结束时间必须大于开始时间和当前时间");
            }
            Store.Share s = new Store.Share();
            s.orderNo = "AU" + store.nextId();
            s.meid = c.meid;
            s.ownerId = user.id;
            s.start = start;
            s.end = end;
            s.createTime = Store.now();
            do {
                s.authCode = store.digits(6);
            } while (byCode(store, s.authCode) != null);
            store.shares.put(s.orderNo, s);
            return bean("orderNo", s.orderNo);
        });
        // another user takes the share by its auth code; the car joins their list
        server.on("car/auth-verify", true, call -> {
            Store.User user = call.user();
            Store.Share s = byCode(store, call.str("authCode"));
            if (s == null) {
                throw new ApiError(NOT_FOUND, "授权码无效");
            }
            if (s.recipientId != null) {
                throw new ApiError(CONFLICT, "授权码已被使用");
            }
            if (user.id.equals(s.ownerId)) {
                throw new ApiError(BAD_REQUEST, "不能领取自己车辆的授权");
            }
            s.recipientId = user.id;
            s.enableTime = Store.now();
            store.message(s.ownerId, "授权消息", "车辆 " + store.cars.get(s.meid).carNumber + " 的授权已被领取");
            return bean("meId", s.meid);
        });
        // useState 1: shares in force or to come; 2: revoked or ended; absent: all
        server.on("car/auth-record-list", true, call -> {
            Store.User user = call.user();
            String meid = call.str("meId");
            if (!store.cars.containsKey(meid)) {
                throw new ApiError(NOT_FOUND, "车辆不存在");
            }
            Long useState = call.optNum("useState");
            List<Object> list = new ArrayList<>();
            for (Store.Share s : store.shares.values()) {
                boolean mine = user.id.equals(s.ownerId) || user.id.equals(s.recipientId);
                boolean current = s.current(Store.now());
                if (s.meid.equals(meid) && mine && (useState == null || (useState == 1) == current)) {
                    list.add(0, detail(store, s));
                }
            }
            return call.pageOf(list);
        });
        server.on("car/auth-detail", true, call -> detail(store, party(store, call)));
        server.on("car/auth-revoke", true, call -> {
            Store.Share s = party(store, call);
            if (s.revokeTime != null) {
                throw new ApiError(CONFLICT, "授权已取消");
            }
            s.revokeTime = Store.now();
            String other = call.user().id.equals(s.ownerId) ? s.recipientId : s.ownerId;
            if (other != null) {
                store.message(other, "授权消息", "车辆 " + store.cars.get(s.meid).carNumber + " 的授权已取消");
            }
            return null;
        });
        server.on("car/auth-renewal", true, call -> {
            Store.Share s = party(store, call);
            if (!call.user().id.equals(s.ownerId)) {
                throw new ApiError(FORBIDDEN, "仅车主可续期");
            }
            long end = seconds(call.num("expireTime"));
            if (s.revokeTime != null) {
                throw new ApiError(CONFLICT, "授权已取消");
            }
            if (end <= s.end) {
                throw new ApiError(BAD_REQUEST, "续期时间必须晚于原结束时间");
            }
            s.renewals.add(0, bean("orderNo", s.orderNo, "meId", s.meid, "createTime", Store.now(),
                    "oldTime", s.end, "newTime", end));
            s.end = end;
            if (s.recipientId != null) {
                store.message(s.recipientId, "授权消息", "车辆 " + store.cars.get(s.meid).carNumber + " 的授权已续期");
            }
            return null;
        });
        server.on("car/auth-renewal-record-list", true, call -> {
            Store.Share s = party(store, call);
            String meid = call.opt("meId");
            if (meid != null && !meid.equals(s.meid)) {
                throw new ApiError(BAD_REQUEST, "车辆与授权记录不符");
            }
            return call.pageOf(s.renewals);
        });
    }

    private static long seconds(long time) {
        return String.valueOf(time).length() >= 12 ? time / 1000 : time;
    }

    private static Store.Share byCode(Store store, String code) {
        for (Store.Share s : store.shares.values()) {
            if (s.authCode.equals(code) && s.current(Store.now())) {
                return s;
            }
        }
        return null;
    }

    /** The share named by orderNo, when the caller is its owner or holder. */
    private static Store.Share party(Store store, Call call) {
        Store.Share s = store.share(call.str("orderNo"));
        String id = call.user().id;
        if (!id.equals(s.ownerId) && !id.equals(s.recipientId)) {
            throw new ApiError(FORBIDDEN, "无权查看该授权");
        }
        return s;
    }

    /** AuthDetailBean, with what the share screens need to pass the code on. */
    private static Object detail(Store store, Store.Share s) {
        Store.Car c = store.cars.get(s.meid);
        Object wxApp = bean("userName", "gh_onestart", "path", "pages/auth/index?authCode=" + s.authCode,
                "title", "车辆钥匙分享", "description", "授权码 " + s.authCode, "withShareTicket", false,
                "scene", 0, "miniprogramType", 0);
        return bean("meId", s.meid, "orderNo", s.orderNo, "plateNum", c.carNumber,
                "authStartTime", s.start, "authEndTime", s.end, "authCode", s.authCode,
                "createTime", s.createTime, "enableTime", s.enableTime, "revokeTime", s.revokeTime,
                "carName", (c.brandName == null ? "" : c.brandName) + (c.serieName == null ? "" : c.serieName),
                "shareParam", bean("qrCode", s.authCode, "wxApp", wxApp));
    }
}
