/*
 * Runs login and device registration away from the main thread and publishes each outcome through
 * LiveData. Each public method starts its request with launchIdling on viewModelScope, keeps the
 * returned Job, and ignores further calls while that Job is active. The private fetch functions
 * switch to the IO dispatcher, call Client, and wrap the outcome or the caught exception in a
 * ServiceResult. The result is assigned to the matching LiveData after withContext returns, so the
 * assignment happens outside the IO dispatcher.
 */
package com.cytario.prontoforms.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.cytario.forms.manage.Client
import com.cytario.forms.manage.DeviceState
import com.cytario.prontoforms.UserSettings
import com.cytario.prontoforms.common.utils.LogUtils
import com.cytario.prontoforms.extensions.launchIdling

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import org.slf4j.event.Level

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    class LoginResult(val deviceState: DeviceState)
    private var loginJob: Job? = null
    private var registerJob: Job? = null

    val loginData = MutableLiveData<ServiceResult<LoginResult>>()
    val registrationData = MutableLiveData<ServiceResult<Any?>>()

    fun login(username: String, password: String) {
        // The call returns early while an earlier login is still running, so repeated taps never
        // start parallel token requests; a null or finished job lets a new one start.
        if (loginJob?.isActive == true) {
            return
        }

        loginJob = viewModelScope.launchIdling {
            loginData.value = fetchLoginRequest(username, password)
        }
    }

    fun register() {
        if (registerJob?.isActive == true) {
            return
        }

        registerJob = viewModelScope.launchIdling {
            registrationData.value = fetchRegisterRequest()
        }
    }

    private suspend fun fetchLoginRequest(username: String, password: String) = withContext(Dispatchers.IO) {
        val result = ServiceResult<LoginResult>()
        try {
            val client = Client.getInstance(getApplication())
            val authToken = client.getAuthToken(username, password)
            // The token and the non-SAML flag are stored before the result is returned, so
            // observers of loginData already see the updated settings.
            UserSettings.getInstance().setToken(authToken.authToken)
            UserSettings.getInstance().setSAMLAuthenticated(false)

            result.result = LoginResult(client.deviceState)
        } catch (ex: Exception) {
            LogUtils.log(
                LoginViewModel::class.java,
                Level.ERROR,
                "Failed to get user login token for: $username",
                ex
            )

            result.exception = ex
        }

        result
    }

    private suspend fun fetchRegisterRequest() = withContext(Dispatchers.IO) {
        val result = ServiceResult<Any?>()
        try {
            // On success nothing is set on the result, so only the exception field separates
            // failure from success.
            Client.getInstance(getApplication()).registerDevice()
        } catch (ex: Exception) {
            LogUtils.log(LoginViewModel::class.java, Level.ERROR, "Failed to register device.", ex)

            result.exception = ex
        }

        result
    }
}
