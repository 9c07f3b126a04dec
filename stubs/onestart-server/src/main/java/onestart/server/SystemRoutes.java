// Stand-in server for the car key app: system config, app version and update log, messages, feedback, addresses.
package onestart.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static onestart.server.Call.bean;
import static onestart.server.StandInServer.ApiError;
import static onestart.server.StandInServer.BAD_REQUEST;
import static onestart.server.StandInServer.NOT_FOUND;

final class SystemRoutes {

    /** The app's own version; a system property of that name makes the server offer a newer one. */
    static final String VERSION_PROPERTY = "onestart.server.version";
    private static final long RELEASED = 1704067200L;

    private SystemRoutes() {
    }

    static void register(StandInServer server, Store store) {
        server.on("system/getConfig", false, call -> bean(
                "feedbackTypeItem", List.of(bean("id", 1, "name", "功能异常"), bean("id", 2, "name", "产品建议"),
                        bean("id", 3, "name", "其他问题")),
                "helpCenterUrl", call.url + "page/help", "contactUrl", call.url + "page/contact",
                "carConf", bean("carBindMaxNum", 10, "carAuthMaxNum", 10, "carReceiveAuthMaxNum", 10)));
        server.on("system/checkUpdate", false, call -> bean("android", bean(
                "version", System.getProperty(VERSION_PROPERTY, "1.0.0"), "toLink", call.url + "page/download",
                "des", "问题修复与体验优化", "force", false)));
        server.on("system/updateHistory", false, call ->
                call.pageOf(List.of(bean("version", "1.0.0", "des", "首个版本", "createTime", RELEASED))));
        server.on("system/userMessageList", true, call -> {
            List<Object> list = new ArrayList<>();
            for (Store.Message m : store.messages) {
                if (m.userId.equals(call.user().id)) {
                    list.add(0, m);
                }
            }
            return call.pageOf(list);
        });
        // type 1: the message msgId; type 2: every message
        server.on("system/userMessageHaveRead", true, call -> {
            long type = call.num("type");
            String msgId = type == 1 ? call.str("msgId") : null;
            if (type != 1 && type != 2) {
                throw new ApiError(BAD_REQUEST, "未知的 type: " + type);
            }
            boolean found = false;
            for (Store.Message m : store.messages) {
                if (m.userId.equals(call.user().id) && (msgId == null || m.msgId.equals(msgId))) {
                    m.isRead = 1;
                    found = true;
                }
            }
            if (msgId != null && !found) {
                throw new ApiError(NOT_FOUND, "消息不存在");
            }
            return null;
        });
        server.on("system/feedbackSubmit", true, call -> {
            long type = call.num("feedbackType");
            if (type < 1 || type > 3) {
                throw new ApiError(BAD_REQUEST, "未知的问题类型: " + type);
            }
            store.feedback.add(bean("userId", call.user().id, "feedbackType", type, "content", call.str("content")));
            return null;
        });
        server.on("system/formatAddress", false, call ->
                address(Double.parseDouble(call.str("latitude")), Double.parseDouble(call.str("longitude"))));
    }

    /** CarAddress: a stand-in cannot look places up, so the address names the point. */
    static Map<String, Object> address(double latitude, double longitude) {
        return bean("country", "中国", "province", "", "city", "", "district", "", "township", "",
                "address", String.format(Locale.ROOT, "北纬%.5f 东经%.5f", latitude, longitude));
    }
}
