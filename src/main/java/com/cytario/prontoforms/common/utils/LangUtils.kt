/*
 * Static helpers for unique numbers and ids, null-tolerant string checks and conversions, and a
 * one-entry map.
 */
package com.cytario.prontoforms.common.utils

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

object LangUtils {

private val UNIQUE_NUMBER: AtomicInteger = AtomicInteger()

@JvmStatic
fun getUniqueNumber(): Int = UNIQUE_NUMBER.getAndIncrement()

@JvmStatic
fun generateUniqueId(): String = UUID.randomUUID().toString()

@JvmStatic
fun isEmpty(s: String?): Boolean = s == null || s.length == 0

@JvmStatic
fun isBlank(s: String?): Boolean = s == null || s.isBlank()

@JvmStatic
fun String?.parseDouble(): Double? = if (this.isNullOrEmpty()) null else this.toDouble()

@JvmStatic
fun parseString(d: Double?): String? = d?.toString()

@JvmStatic
fun parseString(i: Int?): String? = i?.toString()

@JvmStatic
fun equalsEmpty(a: String?, b: String?): Boolean =
    if (isEmpty(a)) isEmpty(b) else a == b

@JvmStatic
fun <T> hasItem(arr: Array<T>, item: T): Boolean = arr.contains(item)

@JvmStatic
fun <K, V> mapOf(key: K, value: V): Map<K, V> {
    val map = HashMap<K, V>(1)
    map[key] = value
    return map
}
}
