/*
 * Finishes the congratulations screen on its own five seconds after the view is created, unless
 * the user acts first. Stopping cancels the pending timer and marks the screen as done, so the
 * next start finishes it at once. Every path ends in flowController.onCongratulationsFinished.
 */
package com.altadex.oauth2ui.verify

import android.os.Handler
import com.altadex.oauth2ui.aauthorization.AuthorizationFlow
import com.altadex.oauth2ui.common.BasePresenter
import com.altadex.oauth2ui.common.BaseView

class CongratulationsPresenter : BasePresenter<AuthorizationFlow, BaseView>() {
    /**
     * Set on stop or click, so onInternalStart knows to finish immediately instead of waiting.
     */
    private var needToFinish = false

    companion object {
        /**
         * The delay is in milliseconds, so this is five seconds.
         */
        private const val AUTO_FINISH_TIME = 5000L
    }

    /**
     * A Handler created without a looper binds to the looper of the thread that builds the
     * presenter.
     */
    private val handler = Handler()
    private val task = Runnable {
        goToApp()
    }

    override fun onViewCreated() {
        startTimer()
    }

    override fun onInternalStart() {
        if (needToFinish)
            goToApp()
    }

    override fun onInternalStop() {
        needToFinish = true
        // Removing the task keeps the timer from finishing the flow while the screen is stopped.
        handler.removeCallbacks(task)
    }

    private fun startTimer() {
        handler.postDelayed(task, AUTO_FINISH_TIME)
    }

    fun okClicked() {
        needToFinish = true
        // Cancelling first keeps the pending timer from calling goToApp a second time.
        handler.removeCallbacks(task)
        goToApp()
    }

    private fun goToApp() {
        flowController.onCongratulationsFinished()
    }

    override fun onOopsRetryAction(requestCode: Int) {
    }

    override fun onOopsClosedAction(requestCode: Int) {
    }
}
