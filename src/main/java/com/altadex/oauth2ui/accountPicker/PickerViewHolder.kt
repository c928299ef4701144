/*
 * Row holder that exposes its root view so the adapter can look up its child views.
 */
package com.altadex.oauth2ui.accountPicker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

class PickerViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
}
