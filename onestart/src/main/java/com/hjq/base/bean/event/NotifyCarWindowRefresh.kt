package com.hjq.base.bean.event

/**
 * 通知首页刷新车窗状态
 */
class NotifyCarWindowRefresh
