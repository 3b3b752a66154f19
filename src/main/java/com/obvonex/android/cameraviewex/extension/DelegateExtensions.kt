/*
 * Lets a property delegate to another property through a reference, as in var zoom by ::mZoom,
 * with reads and writes forwarded to get and set. The KProperty0 forms use bound references; the
 * KProperty1 forms pass the delegating object as receiver.
 */
package com.obvonex.android.cameraviewex.extension

import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0
import kotlin.reflect.KProperty1

@Suppress("NOTHING_TO_INLINE")
operator inline fun <R> KProperty0<R>.getValue(instance: Any?, metadata: KProperty<*>): R = get()

@Suppress("NOTHING_TO_INLINE")
operator inline fun <R> KMutableProperty0<R>.setValue(
        instance: Any?, metadata: KProperty<*>, value: R
) =
    set(value)

@Suppress("NOTHING_TO_INLINE")
operator inline fun <T, R> KProperty1<T, R>.getValue(instance: T, metadata: KProperty<*>): R =
        get(instance)

@Suppress("NOTHING_TO_INLINE")
operator inline fun <T, R> KMutableProperty1<T, R>.setValue(
        instance: T, metadata: KProperty<*>, value: R
) =
    set(instance, value)
