/*
 * Turns an inter-app request's query parameters into a search list fragment with a filter and
 * tags, and hands it to the request's fragment-replace callback.
 */
package com.cytario.prontoforms.ui.interapp

import android.app.Activity
import android.os.Bundle

import com.cytario.prontoforms.ui.FindFormsListFragment
import com.cytario.prontoforms.ui.FindInboxListFragment
import com.cytario.prontoforms.ui.TagFragment
import com.cytario.prontoforms.utils.URLUtils

/**
 * Shows, in the FindFormActivity, the list that searches the request's name (or formName) and
 * tags: the inbox for type=inbox, the forms otherwise.
 */
class FindFormActivityInterAppExecutor(val request: InterAppRequest) : InterAppExecutor(request) {

    companion object {
        fun createExecutor(activity: Activity) =
            FindFormActivityInterAppExecutor(createRequest(activity))
    }

    fun execute() = apply {
        // Without a URI nothing is built, and the executor is still returned.
        val uri = request.uri ?: return@apply
        val fragment = if (request.type == "inbox") FindInboxListFragment() else FindFormsListFragment()
        fragment.arguments = Bundle().apply {
            // "name" takes precedence over "formName"; with neither, the filter is null.
            putString(TagFragment.ARG_FILTER, uri.getQueryParameter("name") ?: uri.getQueryParameter("formName"))
            // Blank or null tags are dropped. The result is wrapped in an ArrayList because the
            // bundle needs that type.
            putStringArrayList(TagFragment.ARG_TAGS,
                ArrayList(URLUtils.getQueryParameters(uri, "tag").filter { !it.isNullOrBlank() }))
        }
        // With no replace callback, the fragment is built but never shown.
        request.onReplaceFragment?.invoke(fragment)
    }
}
