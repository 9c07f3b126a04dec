/*
 * Implements IRequestApi directly, so code/checkout gets no http/v1/api prefix and no signing
 * headers. Phone and code start as null and are set through setters that return this for chaining.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi

class VerifyCodeApi : IRequestApi {
    private var phone: String? = null
    private var code: String? = null

    fun setPhone(phone: String?): VerifyCodeApi {
        this.phone = phone
        return this
    }

    fun setCode(code: String?): VerifyCodeApi {
        this.code = code
        return this
    }

    override fun getApi(): String = "code/checkout"


}
