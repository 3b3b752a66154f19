package com.cytario.prontoforms.ui.interapp

/**
 * Marks a method of an inter-app host as the handler of [callback] for the listed [actions];
 * [InterAppAnnotationScanner] binds it. Without actions the method serves every action.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class InterApp(
    val actions: Array<Action> = [Action.SEARCH, Action.OPEN, Action.LIST, Action.SEND, Action.LAUNCH],
    val callback: Callback
) {
    /**
     * The default of actions lists every value. A new Action must be added there too, or handlers
     * declared without actions will not serve it.
     */
    enum class Action { SEARCH, OPEN, LIST, SEND, LAUNCH }

    enum class Callback {
        HAS_MENU_ITEM, ON_NAVIGATE, ON_START_ACTIVITY, ON_ACTIVITY_RESULT, ON_REPLACE_FRAGMENT,
        ON_INIT_LOADER, ON_ERROR, ON_RESULT, ON_OPEN_DIALOG, ON_SAVE_FORM, ON_DISCARD_FORM
    }
}
