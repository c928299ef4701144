/*
 * Binds each ManageAccountItem in mLoggedInAccountsList to an inflated item_manage_account row.
 * The avatar is chosen by isCurrentAcc and the switch state by isEnable. User actions flow back
 * through the AdapterListener: a switch toggle first writes the new state into the item and then
 * reports it, and the remove link reports the item. The list is replaced from outside, so whoever
 * assigns it must also call a notify method for the rows to redraw.
 */
package com.altadex.oauth2ui.manageAccounts

import am.altadex.resourcecore.ResourceProvider

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.altadex.oauth2ui.R

/**
 * mLoggedInAccountsList is a var the owner reassigns; the adapter keeps the reference it is given
 * and indexes straight into it by position.
 */
class ManageAccountsAdapter(var mLoggedInAccountsList: List<ManageAccountItem> = listOf(),
                            val mOnClickListener: AdapterListener) : RecyclerView.Adapter<ManageAccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageAccountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_manage_account, parent, false)
        return ManageAccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: ManageAccountViewHolder, position: Int) {
        val manageAccountItem = mLoggedInAccountsList[position]
        if (manageAccountItem.isCurrentAcc) {
            holder.containerView.findViewById<ImageView>(R.id.iconIV).setImageResource(R.drawable.current_account_avatar)
        } else {
            holder.containerView.findViewById<ImageView>(R.id.iconIV).setImageResource(R.drawable.account_avatar)
        }
        holder.containerView.findViewById<TextView>(R.id.nameTv).text = manageAccountItem.name
        holder.containerView.findViewById<TextView>(R.id.emailTv).text = manageAccountItem.email
        // The old listener is detached before isChecked is set; otherwise restoring a recycled
        // switch's state would fire the previous row's listener and report a change the user never
        // made.
        holder.containerView.findViewById<Switch>(R.id.isEnableSwitch).setOnCheckedChangeListener(null)
        holder.containerView.findViewById<Switch>(R.id.isEnableSwitch).isChecked = manageAccountItem.isEnable
        // The toggle mutates the bound item before notifying, so the presenter already sees
        // isEnable holding the new state when onCheckedChange arrives.
        holder.containerView.findViewById<Switch>(R.id.isEnableSwitch).setOnCheckedChangeListener { _, state ->
            manageAccountItem.isEnable = state
            mOnClickListener.onCheckedChange(manageAccountItem, state)
        }
        // OR adds the underline flag to whatever paint flags the view already has, so binding the
        // same row again leaves it set just once.
        holder.containerView.findViewById<TextView>(R.id.removeAccountTv).paintFlags = holder.containerView.findViewById<TextView>(R.id.removeAccountTv).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        holder.containerView.findViewById<TextView>(R.id.removeAccountTv).text = ResourceProvider.getValue("button_remove_from_device")
        holder.containerView.findViewById<TextView>(R.id.removeAccountTv).setOnClickListener{
            mOnClickListener.onRemoveClick(manageAccountItem)
        }

        // Only the first row gets the top-and-bottom border background; a recycled row loses it.
        if (position == 0) {
            holder.containerView.findViewById<ConstraintLayout>(R.id.parentLayout).setBackgroundResource(R.drawable.border_top_bottom_transparent);
        } else {
            holder.containerView.findViewById<ConstraintLayout>(R.id.parentLayout).setBackgroundResource(0)
        }
    }

    override fun getItemCount(): Int {
        return mLoggedInAccountsList.size
    }

}
