/*
 * Defines the callbacks a verification presenter drives on its screen; setDescription and
 * changeContentError default to no-ops, so implementers may skip them.
 */
package com.altadex.oauth2ui.verify

import com.altadex.oauth2ui.common.BaseView

interface VerificationView : BaseView {

    fun onError(msg: String?)
    fun resendSuccess(resendTime: Int)
    fun disableResend()
    fun verificationAbuse(time: Int)
    fun showClickableAction()
    fun hideClickableAction()

    fun setDescription(content: String) {}

    fun changeContentError(msg: String) {}

}
