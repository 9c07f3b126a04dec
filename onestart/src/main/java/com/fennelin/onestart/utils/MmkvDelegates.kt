/*
 * Provides Kotlin property delegates backed by MMKV. Each typed factory wraps a decode call and an
 * encode call in mmkvDelegate. Every property access reads or writes storage using the given key,
 * or the property's name when no key is given.
 */
package com.fennelin.onestart.utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 默认的 MMKV 实例，AppApplication 中 MMKV.initialize 之后才能读取
 */
val mmkv: MMKV
    get() = MMKV.defaultMMKV()

/**
 * 以下委托的 key 默认为属性名
 */
fun MMKV.string(key: String? = null, defaultValue: String = ""): ReadWriteProperty<Any, String> =
    mmkvDelegate(key, { k -> decodeString(k, defaultValue) ?: defaultValue }, { k, v -> encode(k, v) })

fun MMKV.int(key: String? = null, defaultValue: Int = 0): ReadWriteProperty<Any, Int> =
    mmkvDelegate(key, { k -> decodeInt(k, defaultValue) }, { k, v -> encode(k, v) })

fun MMKV.long(key: String? = null, defaultValue: Long = 0L): ReadWriteProperty<Any, Long> =
    mmkvDelegate(key, { k -> decodeLong(k, defaultValue) }, { k, v -> encode(k, v) })

fun MMKV.boolean(key: String? = null, defaultValue: Boolean = false): ReadWriteProperty<Any, Boolean> =
    mmkvDelegate(key, { k -> decodeBool(k, defaultValue) }, { k, v -> encode(k, v) })

/**
 * reified supplies the Class that decodeParcelable needs at runtime.
 */
inline fun <reified T : Parcelable> MMKV.parcelable(key: String? = null, defaultValue: T? = null): ReadWriteProperty<Any, T?> =
    mmkvDelegate(key, { k -> decodeParcelable(k, T::class.java, defaultValue) }, { k, v -> encode(k, v) })

/**
 * Published so the inline parcelable factory can call it; renaming a property changes its stored
 * key unless an explicit key is passed.
 */
@PublishedApi
internal fun <T> mmkvDelegate(key: String?, read: (String) -> T, write: (String, T) -> Unit): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T = read(key ?: property.name)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = write(key ?: property.name, value)
    }
