package com.altadex.oauth2ui.common

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.android.parcel.Parcelize

/**
 * Texts are ResourceProvider keys; a null key or image leaves that view hidden.
 */
@Parcelize
data class SSODialogInstructions(
    val parentClass: String,
    val reqCode: Int,
    val descKey: String,
    val contentKey: String?,
    @DrawableRes val imageId: Int?,
    val actionKey: String?,
    val secondaryActionKey: String?
) : Parcelable
