/*
 * Groups three optional AppToAppCallback values, one each for success, error and cancel.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class AppToApp(
        val success: AppToAppCallback? = null,
        val error: AppToAppCallback? = null,
        val cancel: AppToAppCallback? = null
)
