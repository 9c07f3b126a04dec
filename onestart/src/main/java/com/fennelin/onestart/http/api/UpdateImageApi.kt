/*
 * Implements IRequestApi directly, with path update/image and no signing headers; setImage stores
 * the File and returns this for chaining.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi
import java.io.File

class UpdateImageApi: IRequestApi {
    private var image:File ?=null


    override fun getApi(): String {
        return "update/image"
    }

    fun setImage(image:File ?) : UpdateImageApi {
        this.image = image
        return this
    }

}
