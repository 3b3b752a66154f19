/*
 * Changes the user's password on a background coroutine, saves any returned token into
 * UserSettings, and posts one ServiceResult carrying either the token or the exception to the
 * authToken LiveData on the main thread. The job field allows only one change at a time.
 */
package com.cytario.prontoforms.viewmodels

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytario.forms.manage.Client
import com.cytario.prontoforms.Constants
import com.cytario.prontoforms.UserSettings
import com.cytario.prontoforms.api.models.AuthToken
import com.cytario.prontoforms.common.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.event.Level
import java.lang.ref.WeakReference

class ChangePasswordViewModel : ViewModel() {

    val authToken: MutableLiveData<ServiceResult<AuthToken>> = MutableLiveData()

    private var job: Job? = null

    private fun isActive(): Boolean {
        // A null job, meaning no change has been started yet, counts as inactive.
        return job?.isActive ?: false
    }

    fun changePassword(oldPassword: String, password: String) {
        // A call made while a change is still running is dropped, and no result is posted for it.
        if (isActive()) return

        job = CoroutineScope(Dispatchers.IO).launch {

            val callerReference = WeakReference(authToken)
            val result = ServiceResult<AuthToken>()

            try {
                val authTokenResult = Client.getInstance(Constants.getContext()).changePassword(oldPassword, password)
                // The stored token is replaced only when the new one is non-empty, but the result
                // is posted either way.
                if (!TextUtils.isEmpty(authTokenResult.authToken)) {
                    // update the stored token in the settings
                    UserSettings.getInstance().token = authTokenResult.authToken
                }

                result.result = authTokenResult
            } catch (e: Exception) {
                LogUtils.log(ChangePasswordViewModel::class.java, Level.ERROR, "Failed change password.", e)
                result.exception = e
            }

            // LiveData.setValue must run on the main thread, so the result is switched there
            // before it is posted.
            withContext(Dispatchers.Main) {
                val caller = callerReference.get()
                caller?.value = result
            }
        }
    }

}
