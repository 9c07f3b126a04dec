package com.fennelin.onestart.utils

/**
 * 软键盘相关信息
 */
class KeyboardUtils {
}
