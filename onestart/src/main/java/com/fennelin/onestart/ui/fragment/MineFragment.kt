package com.fennelin.onestart.ui.fragment

/**
 * 我的: 用户信息页 (HomeActivity 第 1 页)
 */
typealias MineFragment = UserInfoFragment
