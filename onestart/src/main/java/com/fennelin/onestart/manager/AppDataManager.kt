package com.fennelin.onestart.manager

import com.fennelin.onestart.utils.boolean
import com.fennelin.onestart.utils.mmkv

/**
 * 保存在MMKV中的app信息
 */
object AppDataManager {

    //是否展示启动权限
    var isShowLaunchPermission by mmkv.boolean()
}
