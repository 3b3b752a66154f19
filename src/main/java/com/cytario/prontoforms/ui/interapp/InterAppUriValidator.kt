/*
 * Vets inter-app request URIs before they are acted on. One public entry point checks the success,
 * cancel and error callback URIs against the account's allow settings. The other picks a
 * per-action parameter check from the URI's last path segment. Parameter checks return null when
 * the request is acceptable, or an error from XCallbackUrl.getInvalidParamsError naming the
 * offending parameters. Callback checks read the current account details from the ApplicationStore
 * singleton.
 */
package com.cytario.prontoforms.ui.interapp

import android.net.Uri
import com.cytario.forms.AccountDetails
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.form.Tuple
import com.cytario.prontoforms.utils.URLUtils

/**
 * All three callbacks must pass. The && chain stops at the first rejected URI, so one disallowed
 * callback rejects the whole request.
 */
fun validateCallbackURIs(uri: Uri): Boolean {
    val app = ApplicationStore.getInstance()
    val accountDetails = app.accountDetails

    val successCallbackUri = XCallbackUrl.getSuccessCallbackUri(uri)
    val cancelCallbackUri = XCallbackUrl.getCancelCallbackUri(uri)
    val errorCallbackUri = XCallbackUrl.getErrorCallbackUri(uri)

    return (validateCallbackUri(accountDetails, successCallbackUri) &&
        validateCallbackUri(accountDetails, cancelCallbackUri) &&
        validateCallbackUri(accountDetails, errorCallbackUri))
}

/**
 * The !! throws if the URI has no path segments. For example, ".../open?formID=5" goes to the open
 * check, while "list" only checks the type parameter. Any unrecognised action yields null, meaning
 * this check reports no error.
 */
fun validateUriParams(uri: Uri) = when (uri.lastPathSegment!!) {
    "search" -> validateSearchActionParams(uri)
    "list" -> validateType(uri)
    "open" -> validateOpenActionParams(uri)
    "send" -> validateSendActionParams(uri)
    else -> null
}

/**
 * A null allow-all flag counts as false because of the == true comparison. A null allow list also
 * rejects any supplied callback.
 */
private fun validateCallbackUri(accountDetails: AccountDetails, callbackUri: Uri?): Boolean {
    // if callbackUri is null the caller has not included the callback parameter so we will accept
    // that -- this lets us just check for validity without a full X-callback interaction from
    // caller. if the callback parameter is supplied and the appToAppCallbackAllowAll flag is true
    // also accept; otherwise if the callback uri supplied is in the list of allowed callback URI's
    // then accept otherwise reject:
    return ((callbackUri == null) || (accountDetails.appToAppCallbackAllowAll == true)
        || (accountDetails.appToAppCallbackAllowList?.any { matchesAllowedCallback(callbackUri, it) } == true))
}

private fun matchesAllowedCallback(callbackUri: Uri, allowed: String): Boolean {
    val allowedHost = Uri.parse(allowed).host
    return callbackUri.toString().startsWith(allowed, true) &&
        (allowedHost.isNullOrEmpty() || allowedHost.equals(callbackUri.host, true))
}

/**
 * The form name comes from "name", falling back to "formName".
 */
private fun validateSendActionParams(uri: Uri): XCallbackUrl.InterAppError? {
    val type = uri.getQueryParameter("type")
    val formName = uri.getQueryParameter("name") ?: uri.getQueryParameter(
        "formName")
    val tags = URLUtils.getQueryParameters(uri, XCallbackUrl.PARAM_TAG)

    // This branch runs only when no form name and no non-blank tag is given but a type is. Each
    // type then needs its own identifier parameters.
    if (formName == null && tags.none { !it.isNullOrBlank() } && !LangUtils.isEmpty(type)) {
        when (type) {
            "outbox" -> {
                // Unknown parameters are looked for in the URI returned by extractDispatchDataUri,
                // not the raw URI. Only the first unknown one is reported, together with its
                // value.
                return if (uri.queryParameterNames.count() > 0) {
                    val extractedUri = XCallbackUrl.extractDispatchDataUri(uri)
                    for (parameterName in extractedUri.queryParameterNames) {
                        if (!XCallbackUrl.OUTBOX_KNOWN_PARAMS.contains(parameterName)) {
                            // found parameter not in known list -- return error:
                            return XCallbackUrl.getInvalidParamsError(
                                listOf(
                                    Tuple.create(
                                        parameterName, extractedUri.getQueryParameter(
                                            parameterName)
                                    )
                                )
                            )
                        }
                    }

                    // at this point all parameters passed in are in the known list of parameters,
                    // so additional basic validation for type=outbox case is that clientDataRecordID
                    // parameter is supplied subject to no other unknown parameters:
                    val clientDataRecordID =
                        uri.getQueryParameter("clientDataRecordID")
                    // The ID is read from the original URI. When it is missing, the error names
                    // "type" rather than clientDataRecordID.
                    if (clientDataRecordID.isNullOrEmpty()) {
                        XCallbackUrl.getInvalidParamsError(
                            listOf(
                                Tuple.create(
                                    "type",
                                    type
                                )
                            )
                        )
                    } else {
                        null
                    }
                } else {
                    // This is reached when the URI carries no query parameters at all. The error
                    // names clientDataRecordID with an empty value.
                    XCallbackUrl.getInvalidParamsError(
                        listOf(
                            Tuple.create(
                                "clientDataRecordID",
                                ""
                            )
                        )
                    )
                }
            }

            "forms" -> { // if neither formIterationID nor formID is supplied,
                // return an error:
                val formIterationID =
                    uri.getQueryParameter("formIterationID")
                val formID = uri.getQueryParameter("formID")
                // Either ID is enough. Only when both are null or empty is the request rejected.
                return if (formIterationID.isNullOrEmpty() && formID.isNullOrEmpty()) {
                    XCallbackUrl.getInvalidParamsError(
                        listOf(
                            Tuple.create(
                                "type",
                                type
                            )
                        )
                    )
                } else {
                    null
                }
            }

            "drafts" -> {
                val clientDataRecordID =
                    uri.getQueryParameter("clientDataRecordID")
                // Drafts can only be addressed by client record ID.
                return if (clientDataRecordID.isNullOrEmpty()) {
                    XCallbackUrl.getInvalidParamsError(
                        listOf(
                            Tuple.create(
                                "type",
                                type
                            )
                        )
                    )
                } else {
                    null
                }
            }

            "inbox" -> {
                // if neither dataRecordID nor clientDataRecordID is supplied, return an error:
                val dataRecordID =
                    uri.getQueryParameter("dataRecordID")
                val clientDataRecordID =
                    uri.getQueryParameter("clientDataRecordID")
                // Inbox accepts either the server record ID or the client record ID.
                return if (dataRecordID.isNullOrEmpty() && clientDataRecordID.isNullOrEmpty()) {
                    XCallbackUrl.getInvalidParamsError(
                        listOf(
                            Tuple.create(
                                "type",
                                type
                            )
                        )
                    )
                } else {
                    null
                }
            }
        }
        // Type values other than the four handled above fall out of the when and also produce no
        // error here.
        return null
    } else {
        // With a form name or tag present, or with no type, only forms, inbox and drafts are
        // accepted. Example: "send?name=X&type=outbox" yields an error naming type=outbox.
        val invalidType =
            !LangUtils.isEmpty(type) && type != "forms" && type != "inbox" &&
                type != "drafts"

        return if (invalidType) {
            XCallbackUrl.getInvalidParamsError(
                listOf(Tuple.create("type", type))
            )
        } else {
            null
        }
    }
}

/**
 * An open request needs at least one non-blank identifier, name or tag before its type is checked.
 */
private fun validateOpenActionParams(uri: Uri): XCallbackUrl.InterAppError? {
    val dataRecordID = uri.getQueryParameter("dataRecordID")
    val clientDataRecordID = uri.getQueryParameter("clientDataRecordID")
    val formID = uri.getQueryParameter("formID")
    val formIterationID = uri.getQueryParameter("formIterationID")
    val formName = uri.getQueryParameter("formName")
    val newFormName = uri.getQueryParameter("name")
    val tags = URLUtils.getQueryParameters(uri, XCallbackUrl.PARAM_TAG)

    // return error if no query parameters were provided:
    if (dataRecordID.isNullOrBlank() && clientDataRecordID.isNullOrBlank() &&
        formID.isNullOrBlank() && formIterationID.isNullOrBlank() && formName.isNullOrBlank() &&
        newFormName.isNullOrBlank() && tags.none { !it.isNullOrBlank() }) {
        // Since no single parameter is at fault, every acceptable parameter is listed with an
        // empty value.
        return XCallbackUrl.getInvalidParamsError(
            listOf(
                Tuple.create(
                    "dataRecordID",
                    ""
                ),
                Tuple.create(
                    "clientDataRecordID",
                    ""
                ),
                Tuple.create("formID", ""),
                Tuple.create(
                    "formIterationID",
                    ""
                ),
                Tuple.create("formName", ""),
                Tuple.create("name", ""),
                Tuple.create(XCallbackUrl.PARAM_TAG, "")
            )
        )
    }

    // validate view type param (if provided):
    return validateType(uri)
}

/**
 * Only the presence of the searchText key is tested. "searchText=" with an empty value still
 * passes.
 */
private fun validateSearchActionParams(uri: Uri): XCallbackUrl.InterAppError? {
    val parameterNames = uri.queryParameterNames

    // must supply 'searchText' parameter

    val hasSearchText = (parameterNames.isNotEmpty() &&
        parameterNames.any { it == "searchText" })

    return if (hasSearchText) {
        null
    } else {
        // error:
        XCallbackUrl.getInvalidParamsError(
            listOf(Tuple.create("searchText", ""))
        )
    }
}

/**
 * Shared by the list and open actions. A missing or empty type passes, and any other value must
 * satisfy XCallbackUrl.isValidListType.
 */
private fun validateType(uri: Uri): XCallbackUrl.InterAppError? {
    // validate view type param (if provided):
    val type = uri.getQueryParameter("type")
    return if (type.isNullOrEmpty() || XCallbackUrl.isValidListType(type)) {
        null
    } else {
        XCallbackUrl.getInvalidParamsError(
            listOf(Tuple.create("type", type))
        )
    }
}
