package com.cytario.prontoforms.ui.interapp

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager

import com.cytario.forms.manage.Request
import com.cytario.prontoforms.form.Tuple

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * Convenience class for storing the data associated with an inter-app request, includes the app's URI
 * and various callbacks. Only the URI is written to the parcel.
 */
@Parcelize
class InterAppRequest(
    var uri: Uri? = null
) : Parcelable {

    /**
     * Ignored on parcel: path is rebuilt from the URI's last path segment in createRequest.
     */
    @IgnoredOnParcel
    var path: String? = null

    /**
     * Rebuilt from the URI's "type" query parameter.
     */
    @IgnoredOnParcel
    var type: String? = null

    /**
     * Not parcelled, so it survives only when createRequest finds it on a request read from the
     * intent extra in the same process; otherwise it is null.
     */
    @IgnoredOnParcel
    var reconcileRequest: Request? = null

    /**
     * Callback for handling the result of a successful request.
     * @param uri Used for sending data back to the calling app.
     */
    @IgnoredOnParcel
    var onResult: ((uri: Uri?) -> Unit)? = null

    /**
     * Callback for handling the failure of the request.
     */
    @IgnoredOnParcel
    var onError: ((error: XCallbackUrl.InterAppError, exception: Exception?, errorParams: List<Tuple<String, String>>?) -> Unit)? =
        null

    /**
     * Handler for activity result intents.
     */
    @IgnoredOnParcel
    var onActivityResult: ((resultCode: Int, data: Intent?) -> Unit)? = null

    /**
     * Callback for pass-through of start-activity calls.
     */
    @IgnoredOnParcel
    var onStartActivity: ((requestCode: Int, intent: Intent) -> Unit)? = null

    /**
     * Callback for reordering this activity to the front.
     */
    @IgnoredOnParcel
    var reorderToFront: (() -> Unit)? = null

    /**
     * Callback for saving a form.
     */
    @IgnoredOnParcel
    var onSaveForm: (() -> Unit)? = null

    /**
     * Callback for discarding a form.
     */
    @IgnoredOnParcel
    var onDiscardForm: (() -> Unit)? = null

    /**
     * Callback for navigating a list of fragments for inter-app records management.
     */
    @IgnoredOnParcel
    var onNavigate: ((position: Int) -> Unit)? = null

    /**
     * Callback for initializing a [androidx.loader.content.Loader].
     */
    @IgnoredOnParcel
    var onInitLoader: (((FragmentActivity) -> LoaderManager.LoaderCallbacks<*>) -> Unit)? = null

    /**
     * Callback used to replace the current [androidx.fragment.app.Fragment]
     * instance with the specified instance.
     */
    @IgnoredOnParcel
    var onReplaceFragment: ((fragment: Fragment) -> Unit)? = null

    /**
     * Callback for checking whether a menu item with the specified ID is present.
     */
    @IgnoredOnParcel
    var hasMenuItem: ((itemId: Int) -> Boolean)? = null

    /**
     * Callbacks hold references to the current activity and are never written, so each activity
     * reattaches its own after unparcelling.
     */
    @IgnoredOnParcel
    var onOpenDialog: ((data: InterAppExecutor.DialogData) -> Unit)? = null

    /**
     * Set from the launching activity; completeRequest casts it to the application class, so it
     * must be that application's context before any completion call.
     */
    @IgnoredOnParcel
    var applicationContext: Context? = null
}
