/*
 * Turns annotated methods of any object into the lambda callbacks of a new InterAppRequest. scan
 * maps the action string to an InterApp.Action and keeps each declared method whose InterApp
 * annotation lists that action, or every annotated method when no action resolves. It keys those
 * methods by callback kind, then installs one lambda per kind that calls the matching method on
 * the target through reflection.
 */
package com.cytario.prontoforms.ui.interapp

import com.cytario.prontoforms.common.utils.LogUtils
import org.slf4j.event.Level
import java.lang.reflect.Method

class InterAppAnnotationScanner {
    fun scan(target: Any, action: String?): InterAppRequest {
        // Collects the target's methods annotated with InterApp (filtered by the given action, if known)
        // and wires them up as the request's callbacks
        val request = InterAppRequest()
        // A null action and an unrecognised one both give null, and a null action turns off action
        // filtering in findCallbacks.
        val requestAction = action?.let { getAnnotation(it) }
        // declaredMethods covers only methods declared on the target's own class, not inherited
        // ones.
        addCallbacks(request, target, findCallbacks(target::class.java.declaredMethods, requestAction))
        return request
    }

    private fun getAnnotation(action: String): InterApp.Action? {
        when(action) {
            "search" -> return InterApp.Action.SEARCH
            "open" -> return InterApp.Action.OPEN
            "list" -> return InterApp.Action.LIST
            "send" -> return InterApp.Action.SEND
            "launch" -> return InterApp.Action.LAUNCH
            else -> LogUtils.log(InterAppAnnotationScanner::class.java, Level.WARN, "Action ${action} is not supported")
        }
        // Unknown names are logged at WARN and reach this return, so "edit" yields null.
        return null
    }

    private fun findCallbacks(methods: Array<Method>, action: InterApp.Action?): Map<InterApp.Callback, Method> {
        val map = mutableMapOf<InterApp.Callback, Method>()
        methods.forEach { method ->
            val annotation = method.getAnnotation(InterApp::class.java)
            if (method.isAnnotationPresent(InterApp::class.java) && annotation != null &&
                    (action == null || annotation.actions.contains(action))) {
                // When two methods share a callback kind, the one later in declaredMethods order
                // overwrites the earlier, so only one survives.
                map[annotation.callback] = method
            }
        }
        return map
    }

    private fun addCallbacks(request: InterAppRequest, target: Any, callbacks: Map<InterApp.Callback, Method>) {
        with (request) {
            // If no HAS_MENU_ITEM method was found, hasMenuItem returns false.
            hasMenuItem = { itemId -> callbacks[InterApp.Callback.HAS_MENU_ITEM]?.invoke(target, itemId) as Boolean? ?: false }
            // Each lambda looks up its method at call time in the captured map, so a kind with no
            // matching method does nothing and yields null.
            onNavigate = { itemId -> callbacks[InterApp.Callback.ON_NAVIGATE]?.invoke(target, itemId) }
            onStartActivity = { requestCode, intent -> callbacks[InterApp.Callback.ON_START_ACTIVITY]?.invoke(target, requestCode, intent) }
            onActivityResult = { resultCode, intent -> callbacks[InterApp.Callback.ON_ACTIVITY_RESULT]?.invoke(target, resultCode, intent) }
            onReplaceFragment = { fragment -> callbacks[InterApp.Callback.ON_REPLACE_FRAGMENT]?.invoke(target, fragment) }
            onInitLoader = { createLoader -> callbacks[InterApp.Callback.ON_INIT_LOADER]?.invoke(target, createLoader) }
            onError = { error, ex, params -> callbacks[InterApp.Callback.ON_ERROR]?.invoke(target, error, ex, params) }
            onResult = { result -> callbacks[InterApp.Callback.ON_RESULT]?.invoke(target, result) }
            onOpenDialog = { dialogData -> callbacks[InterApp.Callback.ON_OPEN_DIALOG]?.invoke(target, dialogData) }
            onSaveForm = { callbacks[InterApp.Callback.ON_SAVE_FORM]?.invoke(target) }
            onDiscardForm = { callbacks[InterApp.Callback.ON_DISCARD_FORM]?.invoke(target) }
        }
    }
}
