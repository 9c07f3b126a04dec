/*
 * Backs a CarsModeData property with MMKV, storing it as a Parcelable. Every read decodes a fresh
 * value from storage, and every write encodes the value at once.
 */
package com.fennelin.onestart.manager

import com.fennelin.onestart.http.response.CarsModeData
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ParcelableMmkvDelegate(private val mmkv: MMKV, private val key: String?, private val defaultValue: CarsModeData?) :
    ReadWriteProperty<Any, CarsModeData?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): CarsModeData? {
        // A null key falls back to the property's name, so carModeData is stored under
        // "carModeData".
        val key = key ?: property.name
        return mmkv.decodeParcelable(key, CarsModeData::class.java, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: CarsModeData?) {
        val key = key ?: property.name
        mmkv.encode(key, value)
    }

}
