/*
 * Plain IRequestApi that returns an empty path and carries no signing headers.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi

class CopyApi: IRequestApi {

    override fun getApi(): String {
        return ""

    }
    class Bean {

    }

}
