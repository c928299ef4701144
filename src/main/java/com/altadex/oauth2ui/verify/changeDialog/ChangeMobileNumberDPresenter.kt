/*
 * Tracks whether the phone number entered in the change-number dialog is valid and reports
 * readiness to the view. provideInputs wraps the field in a validator, and the combined validity
 * is pushed to buttonIsReady. setView should come first, because readiness sent while no view is
 * attached is dropped. removeView detaches the view and stops the subscription.
 */
package com.altadex.oauth2ui.verify.changeDialog

import com.countryslib.PhoneInputLayout
import com.altadex.oauth2ui.common.TextValidatorBox
import com.altadex.oauth2ui.misc.PhoneInputValidator
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ChangeMobileNumberDPresenter {

    private var view: ChangeMobileNumberView? = null

    private var phoneValidator: PhoneInputValidator? = null
    private var mActivatorsSubscription: Disposable? = null

    fun setView(view: ChangeMobileNumberView) {
        this.view = view
    }

    fun provideInputs(phoneInputLayout: PhoneInputLayout) {

        phoneValidator = PhoneInputValidator(phoneInputLayout)
        val argsBox = arrayOf(
            TextValidatorBox(phoneInputLayout.getEditText()!!, phoneValidator!!)
        )

        // The view is looked up through `?.` on every emission, so results that arrive after
        // removeView are ignored.
        setupActivators(argsBox) { ready -> view?.buttonIsReady(ready) }

    }

    fun removeView() {
        view = null
        mActivatorsSubscription?.dispose()
    }

    fun setupActivators(argsBox: Array<TextValidatorBox>, completionBlock: (Boolean) -> (Unit)) {

        // Drop any earlier subscription first, so repeated setup calls never leave two streams
        // running.
        mActivatorsSubscription?.dispose()
        mActivatorsSubscription = null

        // With no inputs there is no subscription, and completionBlock is never called.
        if (argsBox.isEmpty())
            return

        val observables = argsBox.toList().map { m -> m.observable }

        // Ready only when every input currently reports a valid value
        mActivatorsSubscription = Observable.combineLatest(observables) { args ->
            !args.contains(false)
        }.distinctUntilChanged().subscribe { result -> completionBlock(result) }

    }

}
