// Stand-in for the Ogury consent manager, which no package registry serves: only the members that
// AdManager calls. It shows no consent form and answers as a user who refused, so every purpose
// stays refused and ads are requested non-personalised.
package com.ogury.cm

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ogury.core.OguryError

object OguryChoiceManager {

    enum class Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER }

    /** Answers on the main thread, after the caller returns, as a form closed by the user would. */
    fun ask(activity: Activity, listener: OguryConsentListener) {
        Handler(Looper.getMainLooper()).post { listener.onComplete(Answer.REFUSAL) }
    }

    object TcfV2 {
        @JvmStatic
        fun isAccepted(purpose: Int) = false
    }
}

interface OguryConsentListener {
    fun onComplete(answer: OguryChoiceManager.Answer)
    fun onError(oguryError: OguryError)
}
