/*
 * Dialog arguments: a caller name and request code that are echoed back in callbacks, plus the
 * current phone.
 */
package com.altadex.oauth2ui.verify.changeDialog

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChangePhoneDialogInstructions(
    var calledFragmentName: String = "",
    var requestCode: Int = -1,
    var phone: String = ""
) : Parcelable
