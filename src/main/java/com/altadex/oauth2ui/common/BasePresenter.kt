/*
 * Base presenter for SSO screens: it holds the screen's progress view between start and stop,
 * sends SSO errors to the flow controller's error screens, and opens dialogs tagged with the
 * calling class. The view is attached in onViewCreated or onStart and detached in onStop, which
 * also disposes the field-validation subscription. flowController and parentClass are lateinit, so
 * they must be assigned before any show method or error callback runs, or access throws.
 * setupActivators merges the validators' observables into one flag that is sent to a callback.
 */
package com.altadex.oauth2ui.common

import android.os.Bundle

import androidx.annotation.DrawableRes

import com.altadex.oauth2ui.SSOProvider
import com.altadex.oauth2ui.verify.changeDialog.ChangePhoneDialogInstructions
import com.altadex.ssoauth2core.SSOClient
import com.altadex.ssoauth2core.common.CoreProgressCallBack
import com.altadex.ssoauth2core.common.SSOError
import com.altadex.ssoauth2core.common.SSOErrorCallback

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<V : BaseFlow, T : CoreProgressCallBack> : SSOErrorCallback {

    /**
     * Read once from SSOProvider when the presenter is constructed.
     */
    internal val ssoClient: SSOClient = SSOProvider.provider.ssoClient
    lateinit var flowController: V
    protected var view: T? = null
    lateinit var parentClass: Class<*>
    private var mActivatorsSubscription: Disposable? = null

    fun onViewCreated(t: T) {
        this.view = t
        this.onViewCreated()
    }

    fun onStart(t: T) {
        // Keeps a view already set by onViewCreated rather than replacing it.
        if (this.view == null) this.view = t
        this.onInternalStart()
    }

    fun onStop() {
        this.view = null
        this.onInternalStop()
        // Once disposed, validation stops, so setupActivators has to be called again after a
        // restart.
        this.mActivatorsSubscription?.dispose()
    }


    abstract fun onOopsRetryAction(requestCode: Int)
    abstract fun onOopsClosedAction(requestCode: Int)

    open fun onDialogConfirm(reqCode: Int,  bundle:Bundle? = null) {}
    open fun onDialogCancel(reqCode: Int,  bundle:Bundle? = null) {}


    protected open fun onViewCreated() {}

    protected open fun onInternalStart() {}

    protected open fun onInternalStop() {}

    /**
     * Only NETWORK leads to the network error screen; every other value, including the else
     * branch, leads to the server error screen, and message is not used here.
     */
    protected open fun handleError(error: SSOError, reqCode: Int, message: String?) {
        when (error) {
            SSOError.INVALID_REQUEST, SSOError.SERVER, SSOError.UNKNOWN,
            SSOError.INVALID_TOKEN, SSOError.INVALID_PARAMS -> showServerError(reqCode)
            SSOError.NETWORK -> showNetworkError(reqCode)
            else -> showServerError(reqCode)
        }
    }

    override fun onError(error: SSOError, message: String?, reqCode: Int) {
        handleError(error, reqCode, message)
    }

    open fun startProgress() {
        view?.startProgress()
    }

    open fun endProgress() {
        view?.endProgress()
    }

    /**
     * A requestCode of -1 is the default when the caller passes no code.
     */
    fun showServerError(requestCode: Int = -1) {
        flowController.showServerError(requestCode = requestCode, calledFragmentClass = parentClass)
    }

    fun showFatalServerError(requestCode: Int = -1) {
        flowController.showFatalServerError(requestCode = requestCode, calledFragmentClass = parentClass)
    }

    fun showNetworkError(requestCode: Int = -1) {
        flowController.showNetworkError(requestCode = requestCode, calledFragmentClass = parentClass)
    }

    fun showConfirmDialog(
        descKey: String,
        @DrawableRes imageId: Int? = null,
        content: String? = null,
        mainAction: String? = null,
        secondaryAction: String? = null,
        reqCode: Int = -1
    ) {
        flowController.showConfirmDialog(
            SSODialogInstructions(
                parentClass = parentClass.simpleName,
                reqCode = reqCode,
                descKey = descKey,
                contentKey = content,
                imageId = imageId,
                actionKey = mainAction,
                secondaryActionKey = secondaryAction
            )
        )
    }

    fun showChangePhoneDialog(phone:String, reqCode: Int = -1) {
        flowController.showChangePhoneDialog(
            ChangePhoneDialogInstructions(
                calledFragmentName = parentClass.simpleName,
                requestCode = reqCode,
                phone = phone
            )
        )
    }

    fun setupActivators(argsBox: Array<TextValidatorBox>, completionBlock: (Boolean) -> Unit) {
        // Drops any earlier chain so that only one combination drives completionBlock.
        mActivatorsSubscription?.dispose()
        mActivatorsSubscription = null

        // With no boxes there is no subscription and completionBlock is never called.
        if (argsBox.isEmpty()) return

        val observables = argsBox.map { it.observable }
        // Emits true only while every box reports a valid value
        mActivatorsSubscription = Observable.combineLatest(observables
            ) {
                // combineLatest emits only after every box has emitted once; for example, the
                // values true, false, true give false.
                !it.contains(false)
            }
            .distinctUntilChanged()
            .subscribe {
                completionBlock(it)
            }
    }
}
