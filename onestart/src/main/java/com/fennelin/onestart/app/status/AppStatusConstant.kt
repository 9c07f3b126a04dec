/*
 * Integer codes for the app status: 0 marks recycle, 1 marks normal.
 */
package com.fennelin.onestart.app.status

object AppStatusConstant {
    /**
     * 应用程序回收状态
     */
    const val APP_STATUS_RECYCLE = 0


    /**
     * 应用程序正常状态
     */
    const val APP_STATUS_NORMAL = 1
}
