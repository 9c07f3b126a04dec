/*
 * Implements IRequestApi directly, so user/password gets no http/v1/api prefix and no signing
 * headers. Phone, code and password start as null and are filled in through setters that return
 * this for chaining.
 */
package com.fennelin.onestart.http.api

import com.hjq.http.config.IRequestApi

class PasswordApi: IRequestApi {

    private var phone:String?=null
    private var password:String ?=null
    private var code:String ?=null


    override fun getApi(): String {
        return "user/password"
    }
    fun setPhone(phone:String ?):PasswordApi{
        this.phone = phone
        return this
    }
    fun setCode(code:String ?) :PasswordApi{
        this.code = code
        return this
    }
    fun setPassword(password:String?):PasswordApi{
        this.password = password
        return this
    }


}
