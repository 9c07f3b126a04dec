// Stand-in for the box's network-management service (Context.NETWORKMANAGEMENT_SERVICE): the wired interface's configuration carries the box's hardware address (ro.mac).
package com.huawei.iptv.host;

import android.content.Context;
import android.net.InterfaceConfiguration;
import android.os.INetworkManagementService;
import android.os.SystemProperties;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public final class NetworkManagement {

    /** The box's wired interface. */
    static final String WIRED = "eth0";

    private NetworkManagement() {
    }

    /** Registers the service with the box's service manager. */
    static void register() {
        ShadowServiceManager.addBinderService(Context.NETWORKMANAGEMENT_SERVICE, INetworkManagementService.class,
                ReflectionHelpers.createDelegatingProxy(INetworkManagementService.class, new NetworkManagement()));
    }

    /** INetworkManagementService.getInterfaceConfig: the wired interface with the box's MAC. */
    public InterfaceConfiguration getInterfaceConfig(String iface) {
        if (!WIRED.equals(iface)) {
            return null;
        }
        InterfaceConfiguration config = new InterfaceConfiguration();
        config.setHardwareAddress(SystemProperties.get("ro.mac"));
        return config;
    }
}
