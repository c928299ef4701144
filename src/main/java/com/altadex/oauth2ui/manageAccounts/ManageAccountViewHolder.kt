/*
 * View holder exposing the inflated row as containerView for the adapter's view lookups.
 */
package com.altadex.oauth2ui.manageAccounts

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

class ManageAccountViewHolder(override val containerView: View): RecyclerView.ViewHolder(containerView),
    LayoutContainer
