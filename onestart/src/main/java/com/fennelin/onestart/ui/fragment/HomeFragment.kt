package com.fennelin.onestart.ui.fragment

/**
 * 首页: 控车页 (HomeActivity 第 0 页)
 */
typealias HomeFragment = ControlFragment
