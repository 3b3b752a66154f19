/*
 * Routes an inter-app URI received by the main screen to one of four actions chosen by its path:
 * search, list, open or send. Each action reads query parameters from the request. It then calls
 * back into the host through the request's optional hooks (navigate to a tab, replace a fragment,
 * init a loader, check a menu item), starts a form or find-form screen, or reports an error
 * through the inherited callback result. The host builds the executor with createExecutor and then
 * calls execute.
 */
package com.cytario.prontoforms.ui.interapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.cytario.forms.DataRecordWrapper
import com.cytario.forms.manage.ApplicationManager
import com.cytario.forms.manage.ReconcileRequest
import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.R
import com.cytario.prontoforms.UserSettings
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.ui.FilterFragment
import com.cytario.prontoforms.ui.FindFormActivity
import com.cytario.prontoforms.ui.FormActivity
import com.cytario.prontoforms.ui.FormRecoveryCallback
import com.cytario.prontoforms.ui.FormSendLoaderCallback
import com.cytario.prontoforms.ui.MainActivity
import com.cytario.prontoforms.ui.OutboxSendLoaderCallback
import com.cytario.prontoforms.ui.SearchDataRecordFragment
import com.cytario.prontoforms.utils.URLUtils

import org.slf4j.event.Level

class MainActivityInterAppExecutor(val request: InterAppRequest) : InterAppExecutor(request) {

    companion object {
        /**
         * The request is built from the activity by the inherited createRequest before the
         * executor exists.
         */
        fun createExecutor(activity: Activity) =
            MainActivityInterAppExecutor(createRequest(activity))
    }

    /**
     * Does nothing when no URI arrived, and a path outside the four handled ones is ignored as
     * well. Returns this executor so the caller can chain.
     */
    fun execute() = apply {
        if (request.uri == null) {
            return@apply
        }
        when (request.path) {
            "search" -> onSearchAction(request)
            "list" -> onListAction(request)
            "open" -> onOpenAction(request)
            "send" -> onSendAction(request)
        }
    }

    /**
     * Starts the form screen with the current request, whatever its query parameters.
     */
    fun startFormActivity() {
        val intent = Intent(request.applicationContext, FormActivity::class.java)
        onStartActivity(intent, request)
    }

    /**
     * Example: type "sent" maps to the sent tab and navigates there. Type "outbox" has no mapping,
     * so it ends in a toast and a list-not-found error callback.
     */
    private fun onListAction(request: InterAppRequest) {
        var listType: String? = request.type
        val navItemIdExtra: Int?
        if (listType.isNullOrEmpty()) {
            // no specific list is defined, defaulting on Forms
            listType = "forms"
            LogUtils.log(MainActivityInterAppExecutor::class.java, Level.TRACE, "InterApp: Setting type to: $listType")
            navItemIdExtra = R.id.navigation_forms // that is hosted by MainActivity
        } else {
            navItemIdExtra = this.extractNavigationItemId(listType)
        }
        // A missing hasMenuItem hook counts as the item being present. Only an unmapped type or an
        // explicit false from the hook leads to the error path.
        if (navItemIdExtra == null || request.hasMenuItem?.let { !it(navItemIdExtra) } ?: false) {
            // if the list to display is not there or there is no menu item we have to return an error
            LogUtils.log(
                MainActivityInterAppExecutor::class.java,
                Level.TRACE,
                "InterApp: Setting list type not found error callback, where list type = $listType"
            )
            val ctx = request.applicationContext
            if (listType.isEmpty()) {
                Toast.makeText(
                    ctx,
                    R.string.ErrorListNotSpecified,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    ctx,
                    ctx?.getString(R.string.ErrorListNotFound, listType),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // The error result goes back through the calling app's callback, and no navigation
            // happens in this case.
            val failureCallbackUri = XCallbackUrl.getListNotFoundError(listType)
            setErrorCallbackResult(failureCallbackUri, null)
        } else {
            // navigate to the requested list
            request.onNavigate?.invoke(navItemIdExtra)
        }
    }

    /**
     * The loader starts as form recovery and is replaced only for outbox and forms sends. After
     * the branch it is handed to the host, unless the type was unsupported.
     */
    private fun onSendAction(request: InterAppRequest) {
        val uri = request.uri!!
        val findFormIntent = makeFindFormActivityIntent(request)
        var loader: (FragmentActivity) -> LoaderManager.LoaderCallbacks<*> =
            { FormRecoveryCallback(it) }

        when {
            // Find-form takes priority over the type. A name or formName parameter, even an empty
            // one, or any non-blank tag sends the user there.
            findFormIntent != null -> {
                // show 'find form' activity
                onStartActivity(findFormIntent, request)
            }
            request.type.isNullOrEmpty()
                    || request.type == "drafts"
                    || request.type == "inbox" -> {
                // open form activity
                val intent = makeTargetIntent(uri)
                onStartActivity(intent, request)
            }
            request.type == "outbox" -> {
                // fire send from outbox
                val navigationItems = UserSettings.getInstance().navigationItems
                // The sent tab is chosen when the user's navigation items include "Sent",
                // otherwise the outbox tab.
                val tabId: Int = when {
                    LangUtils.hasItem(navigationItems, "Sent") -> R.id.navigation_sent
                    else -> R.id.navigation_outbox
                }
                loader = { OutboxSendLoaderCallback(it, uri) }
                // Navigation happens only when both hooks exist and the menu item check returns
                // true. The loader is replaced either way.
                request.onNavigate?.let { navigateTo ->
                    if (request.hasMenuItem?.invoke(tabId) == true) {
                        navigateTo(tabId)
                    }
                }
            }
            request.type == "forms" -> {
                // fire send from forms
                val tabId = extractNavigationItemId(request.type!!)
                // After the base callback loads the record, the form is sent only when the hosting
                // activity is the main screen and a record was found.
                loader = { object : FormSendLoaderCallback(it, uri) {

                    override fun onLoadFinished(
                        loader: Loader<DataRecordWrapper>,
                        data: DataRecordWrapper?
                    ) {
                        super.onLoadFinished(loader, data)
                        if (it is MainActivity && data != null) {
                            it.sendForm(data)
                        }
                    }
                }}
                // Navigation depends on the menu item check the same way as for outbox, and the
                // loader is set even when no navigation happens.
                tabId?.let { tabId ->
                    request.onNavigate?.let { navigateTo ->
                        if (request.hasMenuItem?.invoke(tabId) == true) {
                            navigateTo(tabId)
                        }
                    }
                }
            }
            else -> {
                // request the list we should navigate to is not supported
                LogUtils.log(MainActivityInterAppExecutor::class.java,
                    Level.TRACE,
                    "InterApp: Setting list type not found error callback, where list type = ${request.type}"
                )
                // Types such as "sent" end up here, since send handles only the types listed
                // above.
                val ctx = request.applicationContext
                if (request.type.isNullOrEmpty()) {
                    Toast.makeText(
                        ctx,
                        R.string.ErrorListNotSpecified,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        ctx,
                        ctx?.getString(R.string.ErrorListNotFound, request.type),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                val failureCallbackUri = XCallbackUrl.getListNotFoundError(request.type)
                setErrorCallbackResult(failureCallbackUri, null)
                // Returning early skips the reconcile request and leaves the loader uninitialised.
                return
            }
        }
        // A reconcile is requested before the loader is handed over whenever the URI asks for it.
        if (XCallbackUrl.needReconcile(uri)) {
            ApplicationManager.getInstance().processRequest(ReconcileRequest.Reconcile())
        }
        request.onInitLoader?.invoke(loader)
    }

    /**
     * Tab navigation, when it applies, happens before the target screen is started. The screen
     * starts whether or not a tab was chosen.
     */
    private fun onOpenAction(request: InterAppRequest) {
        val uri = request.uri!!
        // pick the tab matching the payload; only tags without other form parameters select none
        val tabId = when {
            // The first matching check wins, so a dataRecordID picks the inbox even if formID is
            // also present.
            uri.getQueryParameter("dataRecordID").isNullOrBlank().not() -> R.id.navigation_inbox
            uri.getQueryParameter("clientDataRecordID").isNullOrBlank().not() -> R.id.navigation_drafts
            uri.getQueryParameter("formID").isNullOrBlank().not() -> R.id.navigation_forms
            uri.getQueryParameter("formIterationID").isNullOrBlank().not() -> R.id.navigation_forms
            uri.getQueryParameter("formName").isNullOrBlank().not() -> R.id.navigation_forms
            uri.getQueryParameter("name").isNullOrBlank().not() -> R.id.navigation_forms
            URLUtils.getQueryParameters(uri, "tag").any { it.isNullOrBlank().not() }.not() -> R.id.navigation_forms
            else -> null
        }
        // All three must hold: a chosen tab, a navigate hook, and a menu item check that returns
        // true.
        if (tabId != null && request.onNavigate != null &&
                request.hasMenuItem != null && request.hasMenuItem!!(tabId)) {
            request.onNavigate?.invoke(tabId)
        }
        val intent = makeTargetIntent(uri)
        onStartActivity(intent, request)
    }

    private fun onSearchAction(request: InterAppRequest) {
        // Nothing happens when the host has no search menu item or no hasMenuItem hook.
        if (request.hasMenuItem?.invoke(R.id.navigation_search) == true) {
            // building the fragment
            val fragment: FilterFragment = SearchDataRecordFragment()
            val uri = request.uri!!
            val searchText = uri.getQueryParameter("searchText")
            if (!searchText.isNullOrBlank()) {
                // the search fragment is only shown when a non-blank searchText is given
                fragment.setFilter(searchText)
                request.onReplaceFragment?.invoke(fragment)
            }
        }
    }

    /**
     * Returns null when none of the find-form parameters are present. The caller then chooses by
     * type.
     */
    private fun makeFindFormActivityIntent(request: InterAppRequest): Intent? {
        val uri = request.uri!!
        if (uri.getQueryParameter("name") != null
            || uri.getQueryParameter("formName") != null
            || URLUtils.getQueryParameters(uri, "tag").any { it.isNullOrBlank().not() }) {
            return FindFormActivity.makeIntent(request.applicationContext)
        }
        return null
    }

    private fun makeTargetIntent(data: Uri): Intent {
        // The first recognised parameter name, in the order the URI yields them, decides the
        // target. With ?tag=a&formID=1, tag comes first, so find-form is chosen. Unrecognised
        // names are skipped.
        data.queryParameterNames.forEach {
            when (it) {
                "formID",
                "formIterationID",
                "dataRecordID",
                "clientDataRecordID" -> {
                    return Intent(Constants.getContext(), FormActivity::class.java)
                }
                "tag",
                "name",
                "formName" -> return FindFormActivity.makeIntent(request.applicationContext)
                else -> Unit
            }
        }
        // A URI with no recognised parameter falls back to the form screen.
        return Intent(Constants.getContext(), FormActivity::class.java)
    }

    /**
     * Matching is exact and case-sensitive. "outbox" and any other value log a warning and give
     * null.
     */
    private fun extractNavigationItemId(type: String): Int? =
        when (type) {
            "forms" -> R.id.navigation_forms
            "drafts" -> R.id.navigation_drafts
            "sent" -> R.id.navigation_sent
            "inbox" -> R.id.navigation_inbox
            else -> {
                LogUtils.log(
                    MainActivityInterAppExecutor::class.java,
                    Level.WARN,
                    "Invalid navigation type passed to MainActivity: $type"
                )
                null
            }
        }
}
