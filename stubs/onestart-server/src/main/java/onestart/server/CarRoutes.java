// Stand-in server for the car key app: cars (list, binding, BLE pairing, commands, modes, location, settings).
package onestart.server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static onestart.server.Call.bean;
import static onestart.server.StandInServer.ApiError;
import static onestart.server.StandInServer.BAD_REQUEST;
import static onestart.server.StandInServer.CONFLICT;
import static onestart.server.StandInServer.NOT_FOUND;

final class CarRoutes {

    /** Project settings password (CarBleConfigApi needs the verifyCode it gives). */
    static final String CONFIG_PASSWORD = "888888";

    private CarRoutes() {
    }

    static void register(StandInServer server, Store store) {
        // CarsList<CarBean>: the cars the user owns, then those shared with them now
        server.on("user/car-list", true, call -> {
            Store.User user = call.user();
            List<Object> list = new ArrayList<>();
            for (Store.Car c : store.cars.values()) {
                if (user.id.equals(c.ownerId)) {
                    list.add(carBean(store, user, c, null));
                }
            }
            for (Store.Share s : store.shares.values()) {
                if (user.id.equals(s.recipientId) && s.current(Store.now())) {
                    list.add(carBean(store, user, store.cars.get(s.meid), s));
                }
            }
            return bean("carGroup", list, "total", list.size(), "pageSize", list.size());
        });
        // state 1 bindable, 0 not usable, 2 already bound
        server.on("car/query-imei", true, call -> {
            Store.Car c = device(store, call.str("imei"));
            return bean("carType", c.carType, "state", !c.usable ? 0 : c.ownerId != null ? 2 : 1);
        });
        // idType 1: brands (pid 0, of carType when given); idType 2: the series of brand pid
        server.on("car/query-brand", true, call -> {
            long idType = call.num("idType");
            long pid = idType == 1 ? 0 : call.num("pid");
            Long carType = call.optNum("carType");
            List<Object> list = new ArrayList<>();
            for (Store.Brand b : store.brands) {
                if (b.pid == pid && (carType == null || b.carType == carType)) {
                    list.add(bean("id", b.id, "name", b.name));
                }
            }
            return call.pageOf(list);
        });
        server.on("car/bind-car-verify", true, call -> {
            Store.Car c = bindable(store, call.str("serialNo"));
            carFields(store, call, c, true);
            if (call.str("vin").length() < 6) {
                throw new ApiError(BAD_REQUEST, "车架号长度不能小于6位");
            }
            return bean();
        });
        server.on("car/bind-ble-pair-key", true, call -> {
            Store.Car c = bindable(store, call.str("serialNo"));
            return pairKey(store, c, true);
        });
        // AddBindCarApi (brandId, serieId, carNumber, and pairKey + secret after BLE pairing) and
        // AddBindBikeApi (brandName, brandId if picked, carNumber) share this path
        server.on("car/bind-car", true, call -> {
            Store.User user = call.user();
            Store.Car c = bindable(store, call.str("serialNo"));
            String[] names = carFields(store, call, c, c.carType == Store.CAR);
            String pairKey = call.opt("pairKey");
            if (pairKey != null) {
                checkPairKey(c, pairKey, call.str("secret"));
                store.paired.add(user.id + "|" + c.meid);
            }
            c.ownerId = user.id;
            c.brandId = call.opt("brandId");
            c.brandName = names[0];
            c.serieId = call.opt("serieId");
            c.serieName = names[1];
            c.carNumber = call.str("carNumber");
            c.vin = call.opt("vin");
            c.createTime = Store.now();
            c.pairKey = null;
            store.newCommands(c);
            store.message(user.id, "车辆消息", "车辆 " + c.carNumber + " 绑定成功");
            return bean();
        });
        server.on("car/ble-pair-key", true, call -> {
            Store.Car c = store.usableCar(call.user(), call.str("meId"));
            return pairKey(store, c, false);
        });
        server.on("car/ble-pair-verify", true, call -> {
            Store.User user = call.user();
            Store.Car c = store.usableCar(user, call.str("meId"));
            checkPairKey(c, call.str("pairKey"), call.str("secret"));
            store.paired.add(user.id + "|" + c.meid);
            return null;
        });
        // the owner frees the device; a share holder gives the share back
        server.on("car/unbind", true, call -> {
            Store.User user = call.user();
            Store.Car c = store.boundCar(call.str("meId"));
            Store.Share held = store.access(user, c);
            store.checkSms(user.phone, "carUnbind", call.str("smsCode"));
            if (held == null) {
                store.unbind(c);
            } else {
                held.revokeTime = Store.now();
                store.paired.remove(user.id + "|" + c.meid);
            }
            return null;
        });
        server.on("car/car-detail", true, call -> {
            Store.Car c = store.usableCar(call.user(), call.str("meid"));
            return bean("meid", c.meid, "carType", c.carType, "carNumber", c.carNumber,
                    "brandName", c.brandName, "serieName", c.serieName,
                    "totalMiles", "0", "fuelConsumption", "0", "oilRemaining", "0",
                    "longitude", String.valueOf(c.longitude), "latitude", String.valueOf(c.latitude));
        });
        // bindState 1: the quick-bind code is bound to a car already
        server.on("car/queryQrCode", true, call ->
                bean("bindState", store.qrCodes.containsKey(call.str("qrCode")) ? 1 : 0));
        server.on("car/bindQrCode", true, call -> {
            String qr = call.str("qrCode");
            Store.Car c = store.ownedCar(call.user(), call.str("meId"));
            if (store.qrCodes.containsKey(qr)) {
                throw new ApiError(CONFLICT, "该二维码已被绑定");
            }
            store.qrCodes.put(qr, c.meid);
            return bean();
        });
        // CommonStateMessageBean: state 1 done; 0 with the reason when a share is not in force
        server.on("car/control", true, call -> {
            Store.User user = call.user();
            Store.Car c = store.boundCar(call.str("meId"));
            String command = call.str("command");
            Store.Share s = store.access(user, c);
            if (!c.cmd.containsKey(command)) {
                throw new ApiError(BAD_REQUEST, "车辆不支持该指令: " + command);
            }
            if (s != null && s.start > Store.now()) {
                return bean("message", "授权尚未开始", "state", 0);
            }
            return bean("message", "指令已发送", "state", 1);
        });
        server.on("car/specificModeApply", true, call -> {
            Store.Car c = store.ownedCar(call.user(), call.str("meId"));
            long mode = call.num("mode");
            if (mode < 1 || mode > 3) {
                throw new ApiError(BAD_REQUEST, "未知的模式: " + mode);
            }
            if (c.specificMode != 0) {
                throw new ApiError(CONFLICT, "车辆已处于特殊模式");
            }
            c.specificMode = (int) mode;
            c.warningMileage = call.opt("warningMileage");
            return null;
        });
        server.on("car/specificModeOut", true, call -> {
            Store.Car c = store.ownedCar(call.user(), call.str("meId"));
            if (c.specificMode == 0) {
                throw new ApiError(CONFLICT, "车辆未开启特殊模式");
            }
            c.specificMode = 0;
            c.warningMileage = null;
            return null;
        });
        server.on("car/setBleAutoState", true, call -> {
            Store.User user = call.user();
            Store.Car c = store.usableCar(user, call.str("meId"));
            long state = call.num("state");
            if (state != 0 && state != 1) {
                throw new ApiError(BAD_REQUEST, "state 只能是 0 或 1");
            }
            store.bleAuto.put(user.id + "|" + c.meid, (int) state);
            return null;
        });
        server.on("car/position-simple", true, call -> {
            Store.Car c = store.usableCar(call.user(), call.str("meId"));
            return bean("longitude", c.longitude, "latitude", c.latitude, "lastTime", c.locTime);
        });
        server.on("car/verifyConfPass", true, call -> {
            if (!CONFIG_PASSWORD.equals(call.str("password"))) {
                throw new ApiError(BAD_REQUEST, "密码错误");
            }
            String verifyCode = store.hex(8);
            store.configChecks.add(verifyCode);
            return bean("verifyCode", verifyCode);
        });
        server.on("car/setConfig", true, call -> {
            Store.Car c = store.usableCar(call.user(), call.str("meId"));
            if (!store.configChecks.contains(call.str("verifyCode"))) {
                throw new ApiError(BAD_REQUEST, "验证码无效, 请重新验证");
            }
            for (Map.Entry<String, JsonElement> e : call.obj("data").entrySet()) {
                c.config.put(e.getKey(), e.getValue().getAsInt());
            }
            return config(c);
        });
        server.on("car/getConfig", true, call -> {
            String verifyCode = call.opt("verifyCode");
            if (verifyCode != null && !store.configChecks.contains(verifyCode)) {
                throw new ApiError(BAD_REQUEST, "验证码无效, 请重新验证");
            }
            return config(store.usableCar(call.user(), call.str("meId")));
        });
        server.on("car/setBle", true, call -> {
            Store.Car c = store.usableCar(call.user(), call.str("meId"));
            c.config.put("unlockDistance", (int) call.num("unlockDistance"));
            c.config.put("lockDistance", (int) call.num("lockDistance"));
            return config(c);
        });
        server.on("car/getBle", true, call -> config(store.usableCar(call.user(), call.str("meId"))));
    }

    private static Store.Car device(Store store, String meid) {
        Store.Car c = store.cars.get(meid);
        if (c == null) {
            throw new ApiError(NOT_FOUND, "设备不存在");
        }
        return c;
    }

    private static Store.Car bindable(Store store, String meid) {
        Store.Car c = device(store, meid);
        if (!c.usable) {
            throw new ApiError(BAD_REQUEST, "设备状态不可用");
        }
        if (c.ownerId != null) {
            throw new ApiError(CONFLICT, "设备已绑定");
        }
        return c;
    }

    /** Checks brand, series and plate of a binding; gives {brand name, series name}. */
    private static String[] carFields(Store store, Call call, Store.Car c, boolean series) {
        call.str("carNumber");
        String brandId = series ? call.str("brandId") : call.opt("brandId");
        String brand = brandId == null ? call.str("brandName") : name(store, brandId, 0, c.carType);
        String serie = series ? name(store, call.str("serieId"), Integer.parseInt(brandId), c.carType) : "";
        return new String[]{brand, serie};
    }

    private static String name(Store store, String id, int pid, int carType) {
        for (Store.Brand b : store.brands) {
            if (String.valueOf(b.id).equals(id) && b.pid == pid && b.carType == carType) {
                return b.name;
            }
        }
        throw new ApiError(NOT_FOUND, (pid == 0 ? "品牌" : "型号") + "不存在: " + id);
    }

    /** A pair key for BLE pairing with the car, valid PAIR_TTL seconds; binding also gives the MAC. */
    private static Object pairKey(Store store, Store.Car c, boolean withMac) {
        c.pairKey = store.hex(8);
        c.pairExpire = Store.now() + Store.PAIR_TTL;
        return bean("pairKey", c.pairKey, "expire", c.pairExpire, "bleMac", withMac ? c.bleMac : null);
    }

    private static void checkPairKey(Store.Car c, String pairKey, String secret) {
        if (c.pairKey == null || !c.pairKey.equals(pairKey) || c.pairExpire < Store.now() || secret.isEmpty()) {
            throw new ApiError(BAD_REQUEST, "蓝牙配对验证失败");
        }
    }

    /** BleDistanceBean plus the lock/unlock distances SetBleDistanceActivity reads. */
    private static Object config(Store.Car c) {
        Map<String, Object> m = bean("bleDistance", 1, "unlockMode", 1, "lockMode", 1, "openTrunkMode", 1,
                "seekCarMode", 1, "upWindow", 0, "downWindow", 0, "unlockDistance", 1, "lockDistance", 1);
        m.putAll(c.config);
        return m;
    }

    /** CarBean; a shared car carries its share's times. */
    private static Object carBean(Store store, Store.User user, Store.Car c, Store.Share s) {
        String key = user.id + "|" + c.meid;
        return bean("meid", c.meid, "brandName", c.brandName, "serieName", c.serieName,
                "plateNumShed", c.carNumber, "createTime", c.createTime, "carType", c.carType,
                "bleMac", c.bleMac, "blePairState", store.paired.contains(key) ? 1 : 0,
                "carCmd", c.cmd, "bleAutoState", store.bleAuto.getOrDefault(key, 0),
                "location", SystemRoutes.address(c.latitude, c.longitude).get("address"),
                "authStartTime", s == null ? null : s.start, "authEndTime", s == null ? null : s.end,
                "specificMode", c.specificMode);
    }
}
