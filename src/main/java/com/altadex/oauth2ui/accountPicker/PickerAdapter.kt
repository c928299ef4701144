/*
 * Renders PickerItem rows in a RecyclerView with one layout for every row, and sends each row tap
 * to a PickerClickListener according to the item's type. Both getItemCount and onBindViewHolder
 * read mLoggedInAccountsList by position, so whoever replaces that list must notify the adapter of
 * the change.
 */
package com.altadex.oauth2ui.accountPicker

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.custom.IconImageView
import com.altadex.ssoauth2core.account.UserAccount

class PickerAdapter(
    var mLoggedInAccountsList: List<PickerItem> = ArrayList(), private val mOnClickListener: PickerClickListener
): RecyclerView.Adapter<PickerViewHolder>() {


    interface PickerClickListener{
        fun onAccountClick(userAccount: UserAccount, position : Int)
        fun onAddAccountClick()
        fun onManageAccountClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerViewHolder {
        return PickerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_picker,parent,false))
    }

    override fun onBindViewHolder(holder: PickerViewHolder, position: Int) {
        val pickerItem = mLoggedInAccountsList[position]

        holder.containerView.findViewById<TextView>(R.id.titleTv).text = pickerItem.title
        val description = pickerItem.description
        // TextUtils.isEmpty treats null and empty alike, so the add and manage rows, which have no
        // description, hide the description line with GONE.
        if (!TextUtils.isEmpty(description)){
            holder.containerView.findViewById<TextView>(R.id.descriptionTv).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.descriptionTv).text = description
        } else {
            holder.containerView.findViewById<TextView>(R.id.descriptionTv).visibility = View.GONE
        }

        // Icon and tint are set on each bind because recycled holders keep the previous row's
        // values.
        holder.containerView.findViewById<IconImageView>(R.id.iconIV).setImageResource(pickerItem.icon)
        holder.containerView.findViewById<IconImageView>(R.id.iconIV).applyThemeTintColor(pickerItem.enableTint)
        // The listener captures this item and its position at bind time. An ACCOUNT row whose
        // userAccount is null does nothing when tapped.
        holder.containerView.setOnClickListener {
            when(pickerItem.type){
                PickerItem.TYPE.ACCOUNT -> pickerItem.userAccount?.let { acc -> mOnClickListener.onAccountClick(acc, position) }
                PickerItem.TYPE.ADD -> mOnClickListener.onAddAccountClick()
                PickerItem.TYPE.MANAGE -> mOnClickListener.onManageAccountClick()
            }
        }
    }

    override fun getItemCount(): Int {
        return mLoggedInAccountsList.size
    }
}
