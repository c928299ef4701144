/*
 * Lets the presenter push the built picker rows to the screen.
 */
package com.altadex.oauth2ui.accountPicker

import com.altadex.oauth2ui.common.BaseView

interface AccountPickerView: BaseView {
    fun notifyList(pickerItemsList: ArrayList<PickerItem>)
}
