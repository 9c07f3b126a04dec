/*
 * Extends JPush's JCommonService without adding members, so all behaviour comes from the library
 * class.
 */
package com.fennelin.onestart.service

import cn.jpush.android.service.JCommonService

class CustomJPushService : JCommonService()
