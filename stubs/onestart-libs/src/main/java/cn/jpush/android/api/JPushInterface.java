// Stand-in for the JPush SDK: a plain push service stand-in keeping the alias, the stop/resume state and a registration id; alias results go to the app's JPushMessageService.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageService;

public final class JPushInterface {

    /** The action the app's JPushMessageService subclass is declared with in the manifest. */
    public static final String ACTION_SERVICE_MESSAGE = "cn.jpush.android.intent.SERVICE_MESSAGE";

    private static final String STORE = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private JPushInterface() {
    }

    /**
     * Empty here; the SDK's setDebugMode switches its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Unlike the SDK's init, which starts its push connection, this only makes the registration
     * id.
     */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        store(context).edit().putString(KEY_ALIAS, alias).apply();
        reportAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        store(context).edit().remove(KEY_ALIAS).apply();
        reportAlias(context, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        reportAlias(context, sequence, store(context).getString(KEY_ALIAS, null));
    }

    public static boolean isPushStopped(Context context) {
        return store(context).getBoolean(KEY_STOPPED, false);
    }

    public static void stopPush(Context context) {
        store(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        store(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // Made locally at once here; the SDK gets the id from its server and returns an empty
            // string before that.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            store.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    /** 1 when the app may show notifications, else 0. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    public static void goToAppNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Hands the alias result, on the main thread, to the app's message service named in its manifest. */
    private static void reportAlias(Context context, int sequence, String alias) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_SERVICE_MESSAGE).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return;
        }
        String name = services.get(0).serviceInfo.name;
        // Always error code 0 here, where the SDK reports a failed alias operation with a nonzero
        // code.
        JPushMessage message = new JPushMessage(sequence, alias, 0);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JPushMessageService service = (JPushMessageService) Class.forName(name, true, app.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                service.onAliasOperatorResult(app, message);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("cannot reach the push message service " + name, e);
            }
        });
    }
}
