// Stand-in for XXPermissions: the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Some or all of the permissions were granted; all tells whether every one was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never tells whether one was denied for good (no more prompt). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
