/*
 * Holds the app's fixed time-zone ID, a GMT offset of eight hours ahead.
 */
package com.fennelin.onestart.config

object DateConfig {
    const val APP_TIME_ZONE = "GMT+8:00"
}
