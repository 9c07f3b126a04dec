// Stand-in server for the car key app: everything it remembers, in memory, for one run.
package onestart.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static onestart.server.StandInServer.ApiError;

/**
 * Users and their tokens and SMS codes, the device inventory (cars once bound, with BLE MAC, pair
 * key and command table), key shares, messages, feedback, bound QR codes. Callers hold its lock.
 */
final class Store {

    static final int CAR = 1;
    static final int BIKE = 2;
    /** How long an SMS code, a pair key and a BLE command stay valid, in seconds. */
    static final long SMS_TTL = 300, PAIR_TTL = 600, CMD_TTL = 30L * 24 * 3600;

    static final class User {
        String id, phone, name;
        Integer sex;
    }

    /** A device of the inventory; a car once it has an owner. meid is its serial number (IMEI). */
    static final class Car {
        String meid, bleMac, ownerId, brandId, brandName, serieId, serieName, carNumber, vin;
        String pairKey, warningMileage;
        int carType, specificMode;
        boolean usable = true;
        long createTime, pairExpire, locTime;
        double longitude, latitude;
        final Map<String, Object> cmd = new LinkedHashMap<>();
        final Map<String, Object> config = new LinkedHashMap<>();
    }

    static final class Share {
        String orderNo, meid, ownerId, recipientId, authCode;
        long start, end, createTime;
        Long enableTime, revokeTime;
        final List<Map<String, Object>> renewals = new ArrayList<>();

        boolean current(long now) {
            return revokeTime == null && end > now;
        }
    }

    static final class Message {
        String msgId, userId, msgTypeName, content;
        long createTime;
        int isRead;
    }

    /** A brand (pid 0) or a series of a brand (pid = brand id). */
    static final class Brand {
        final int id, pid, carType;
        final String name;

        Brand(int id, int pid, int carType, String name) {
            this.id = id;
            this.pid = pid;
            this.carType = carType;
            this.name = name;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private int seq = 10000;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** phone|scene to {code, expiry second}. */
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    /** verifyCode of a checked old phone to its user id. */
    final Map<String, String> phoneChecks = new HashMap<>();
    /** verifyCodes handed out for the project settings password. */
    final Set<String> configChecks = new HashSet<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Brand> brands = new ArrayList<>();
    /** userId|meid of a user whose phone is BLE-paired with that car. */
    final Set<String> paired = new HashSet<>();
    /** userId|meid to the auto-BLE state that user set. */
    final Map<String, Integer> bleAuto = new HashMap<>();
    /** Quick-bind QR code to the meid it is bound to. */
    final Map<String, String> qrCodes = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();

    Store() {
        for (int i = 1; i <= 6; i++) {
            device(String.format("86000000000000%d", i), CAR, String.format("C8:47:8C:00:00:%02X", i));
            device(String.format("86100000000000%d", i), BIKE, String.format("C8:47:8D:00:00:%02X", i));
        }
        device("869000000000001", CAR, "C8:47:8C:00:00:FF").usable = false;
        brands.add(new Brand(1, 0, CAR, "大众"));
        brands.add(new Brand(101, 1, CAR, "朗逸"));
        brands.add(new Brand(102, 1, CAR, "帕萨特"));
        brands.add(new Brand(2, 0, CAR, "丰田"));
        brands.add(new Brand(201, 2, CAR, "卡罗拉"));
        brands.add(new Brand(202, 2, CAR, "凯美瑞"));
        brands.add(new Brand(3, 0, BIKE, "雅迪"));
        brands.add(new Brand(301, 3, BIKE, "冠能"));
        brands.add(new Brand(4, 0, BIKE, "爱玛"));
        brands.add(new Brand(401, 4, BIKE, "麦"));
    }

    private Car device(String meid, int carType, String mac) {
        Car c = new Car();
        c.meid = meid;
        c.carType = carType;
        c.bleMac = mac;
        c.longitude = (1139300 + cars.size() * 10) / 10000.0;
        c.latitude = (225300 + cars.size() * 10) / 10000.0;
        c.locTime = now();
        cars.put(meid, c);
        return c;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", random.nextInt(256)));
        }
        return b.toString();
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    User userOfToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    String sendSms(String phone, String scene) {
        String code = digits(6);
        sms.put(phone + "|" + scene, new String[]{code, String.valueOf(now() + SMS_TTL)});
        lastSms.put(phone, code);
        return code;
    }

    /** Uses up the code sent to this phone for this scene, or answers an error. */
    void checkSms(String phone, String scene, String code) {
        String[] sent = sms.get(phone + "|" + scene);
        if (sent == null || !sent[0].equals(code) || Long.parseLong(sent[1]) < now()) {
            throw new ApiError(StandInServer.BAD_REQUEST, "验证码错误或已过期");
        }
        sms.remove(phone + "|" + scene);
    }

    /** A bound car the user owns or holds a current share of; the share is null for the owner. */
    Share access(User u, Car c) {
        if (u.id.equals(c.ownerId)) {
            return null;
        }
        for (Share s : shares.values()) {
            if (s.meid.equals(c.meid) && u.id.equals(s.recipientId) && s.current(now())) {
                return s;
            }
        }
        throw new ApiError(StandInServer.FORBIDDEN, "无权操作该车辆");
    }

    Car boundCar(String meid) {
        Car c = cars.get(meid);
        if (c == null || c.ownerId == null) {
            throw new ApiError(StandInServer.NOT_FOUND, "车辆不存在");
        }
        return c;
    }

    /** The car, when the user may use it. */
    Car usableCar(User u, String meid) {
        Car c = boundCar(meid);
        access(u, c);
        return c;
    }

    Car ownedCar(User u, String meid) {
        Car c = boundCar(meid);
        if (access(u, c) != null) {
            throw new ApiError(StandInServer.FORBIDDEN, "仅车主可操作");
        }
        return c;
    }

    Share share(String orderNo) {
        Share s = shares.get(orderNo);
        if (s == null) {
            throw new ApiError(StandInServer.NOT_FOUND, "授权记录不存在");
        }
        return s;
    }

    /** A new command table for the car: one BLE command per action its type has. */
    void newCommands(Car c) {
        c.cmd.clear();
        String[] actions = c.carType == BIKE
                ? new String[]{"closePower", "oenPower", "closeLock", "openLock", "seekCar", "openSeat"}
                : new String[]{"closeLock", "openLock", "openTrunk", "seekCar", "upWindow", "downWindow"};
        for (String a : actions) {
            c.cmd.put(a, Call.bean("text", hex(8), "expire", now() + CMD_TTL));
        }
    }

    void message(String userId, String type, String content) {
        Message m = new Message();
        m.msgId = nextId();
        m.userId = userId;
        m.msgTypeName = type;
        m.content = content;
        m.createTime = now();
        messages.add(m);
    }

    /** Ends a binding: the device is free again and every share of it is revoked. */
    void unbind(Car c) {
        for (Share s : shares.values()) {
            if (s.meid.equals(c.meid) && s.revokeTime == null) {
                s.revokeTime = now();
            }
        }
        paired.removeIf(k -> k.endsWith("|" + c.meid));
        bleAuto.keySet().removeIf(k -> k.endsWith("|" + c.meid));
        qrCodes.values().removeIf(c.meid::equals);
        c.ownerId = null;
        c.cmd.clear();
        c.config.clear();
        c.specificMode = 0;
        c.pairKey = null;
    }
}
