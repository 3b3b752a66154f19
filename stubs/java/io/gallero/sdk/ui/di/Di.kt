// Stand-in for the scanner SDK UI's missing DI declarations: scheduler qualifiers, scopes and the
// interface of the activities that hold a component.
package io.gallero.sdk.ui.di

import javax.inject.Qualifier
import javax.inject.Scope

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BackgroundTaskScheduler

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class UiScheduler

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerFragment

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SDKUISingleton

/** Implemented by the activities whose fragments take their Dagger component from them. */
interface HasComponent<C> {
    val component: C
}
