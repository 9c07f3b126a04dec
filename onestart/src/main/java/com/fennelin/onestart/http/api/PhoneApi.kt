/*
 * Implements IRequestApi directly, so its path stays user/phone with no prefix and no signing
 * headers. Phone, code and preCode start as null and are set through setters that return this for
 * chaining.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi

class PhoneApi: IRequestApi {
    override fun getApi(): String {
        return "user/phone"
    }

    private var phone: String? = null
    private var code: String? = null
    private var preCode: String? = null

    fun setPreCode(preCode: String?): PhoneApi {
        this.preCode = preCode
        return this
    }

    fun setPhone(phone: String?):PhoneApi {
        this.phone = phone
        return this
    }


    fun setCode(code: String?):PhoneApi {
        this.code = code
        return this
    }


}
