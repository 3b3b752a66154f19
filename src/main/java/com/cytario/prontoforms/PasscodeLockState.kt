/*
 * Models the passcode lock screen after a number of failed attempts: createState picks a subclass
 * whose init blocks set the message, warning and complete-message resource ids and a blocking
 * timeout. Callers then use isBlocked against the lock time, and startBlockedTimer to get a
 * countdown of remaining minutes on the main thread that ends with zero.
 */
package com.cytario.prontoforms

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks a resource id as unset; the has* methods test against it.
 */
private const val NO_MESSAGE = -1

const val MAX_ATTEMPTS = 10

abstract class PasscodeLockState {
    protected var blockingTimeout: Long = 0
    var message: Int = NO_MESSAGE
    var warning: Int = NO_MESSAGE
    var completeMessage = NO_MESSAGE
    private var timerJob: Job? = null
    private var updateDelay: Long = TimeUnit.SECONDS.toMillis(60)

    open fun erase() = false

    fun hasMessage() = message != NO_MESSAGE
    fun hasWarning() = warning != NO_MESSAGE
    fun hasCompleteMessage() = completeMessage != NO_MESSAGE

    /**
     * True while fewer than blockingTimeout ms have passed since lockTime, read as an epoch time in
     * ms.
     */
    fun isBlocked(lockTime: Long) =
            Calendar.getInstance().timeInMillis - lockTime < blockingTimeout

    /**
     * Cancels any earlier timer first so only the latest countdown calls back. With a 5 minute
     * timeout and a lock 30 s old, remaining is 270000 ms, so ticks is ceil(4.5) = 5: callbacks 5
     * to 2 come 60 s apart, 1 waits the last 30 s, then 0 follows.
     */
    fun startBlockedTimer(lockedTime: Long, callback: (Int) -> Unit) {
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            val lockExpires = lockedTime + blockingTimeout
            val remaining = (lockExpires - Calendar.getInstance().timeInMillis)
            val ticksRemaining = ceil(remaining / updateDelay.toDouble()).toInt()

            // If the lock has already expired, no ticks run and only the final 0 callback is sent.
            if (ticksRemaining > 0) {
                for(i in ticksRemaining downTo 1) {
                    // call back on UI thread
                    withContext(Dispatchers.Main) {
                        callback(i)
                        if (i == 1)
                        // last tick waits exactly until the lock expires
                            delay(lockExpires - Calendar.getInstance().timeInMillis)
                        else
                            delay(updateDelay)
                    }
                }
            }

            withContext(Dispatchers.Main) {
                callback(0)
            }
        }
    }

    private class FirstAttempt : PasscodeLockState()
    private class Retry : PasscodeLockState() {
        init {
            completeMessage = R.string.PasscodeLockActivityTryAgainMessage
        }
    }

    private open class Wait(delayInMinutes: Long) : PasscodeLockState() {
        init {
            blockingTimeout = TimeUnit.MINUTES.toMillis(delayInMinutes)
            message = R.string.PasscodeLockActivityDelay
            completeMessage = R.string.PasscodeLockActivityTryAgainMessage
        }
    }

    private class WaitPenultimate(eraseOnFail: Boolean) : Wait(60) {
        init {
            if (eraseOnFail) warning = R.string.PasscodeLockActivityEraseWarning
        }
    }

    private class WaitFinal(val eraseOnFail: Boolean) : Wait(60) {
        override fun erase() = eraseOnFail
    }

    companion object {
        /**
         * Attempts 1 to 5 just retry, and 6, 7 and 8 block for 1, 5 and 15 minutes. Attempt 9 and
         * attempts of 10 or more block for 60 minutes, with the warning and the erase both
         * following the erase-on-fail setting. Negative counts fall to FirstAttempt.
         */
        fun createState(attempts: Int): PasscodeLockState {
            return when {
                attempts == 0 -> FirstAttempt()
                (attempts < 6) -> Retry()
                (attempts == 6) -> Wait(1) // 1 minute
                (attempts == 7) -> Wait(5) // 5 minutes
                (attempts == 8) -> Wait(15) // 15 minutes
                (attempts == 9) -> WaitPenultimate(UserSettings.getInstance().isPasscodeEraseOnFail)
                (attempts >= 10) -> WaitFinal(UserSettings.getInstance().isPasscodeEraseOnFail)
                else -> FirstAttempt()
            }
        }
    }
}
