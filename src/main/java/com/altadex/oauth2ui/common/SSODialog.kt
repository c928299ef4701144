/*
 * Dialog whose texts, image and buttons come from an SSODialogInstructions parcel in its
 * arguments. It has to be created through newInstance, or reading mValues fails. A click on the
 * main button marks it confirmed. However it closes, onDismiss reports once to the hosting
 * activity, if that activity is an SSODialogCallback, passing the request code and parent class
 * name from the instructions.
 */
package com.altadex.oauth2ui.common

import am.altadex.resourcecore.ResourceProvider
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.style.SSOButton
import kotlinx.android.synthetic.main.dialog_sso.*

/**
 * Confirm dialog asked for by BasePresenter.showConfirmDialog; the main action confirms, anything
 * else that closes it cancels.
 */
class SSODialog : DialogFragment(), View.OnClickListener {

    // Set only by the main action; onDismiss reads it to choose between onConfirm and onCancel.
    private var isConfirmed = false

    // Being lazy, it is first read in onViewCreated. requireArguments throws when no arguments
    // were set, and the !! fails when the parcel is missing.
    private val mValues by lazy {
        requireArguments().getParcelable<SSODialogInstructions>(KEY_ARGUMENTS)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_sso, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        descriptionTv.text = ResourceProvider.getValue(mValues.descKey)
        mValues.contentKey?.let {
            contentTv.text = ResourceProvider.getValue(it)
            contentTv.visibility = View.VISIBLE
        }
        mValues.imageId?.let {
            imageIv.setImageResource(it)
            imageIv.visibility = View.VISIBLE
        }
        setupButton(actionBtn, mValues.actionKey)
        setupButton(secondaryActionBtn, mValues.secondaryActionKey)
    }

    // A button without a key stays hidden.
    private fun setupButton(button: SSOButton, key: String?) {
        key ?: return
        button.text = ResourceProvider.getValue(key)
        button.visibility = View.VISIBLE
        button.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // A click on any button other than actionBtn, meaning the secondary one, counts as a
        // cancel.
        isConfirmed = v.id == R.id.actionBtn
        dismiss()
    }

    // A back press or a touch outside also arrives here with isConfirmed still false, so those
    // report onCancel. The bundle passed on confirm is always null.
    override fun onDismiss(dialog: DialogInterface) {
        (activity as? SSODialogCallback)?.let {
            if (isConfirmed) it.onConfirm(mValues.reqCode, mValues.parentClass, null)
            else it.onCancel(mValues.reqCode, mValues.parentClass)
        }
        super.onDismiss(dialog)
    }

    companion object {

        private const val KEY_ARGUMENTS = "ARGUMENTS"

        fun newInstance(instructions: SSODialogInstructions): SSODialog {
            val dialog = SSODialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_ARGUMENTS, instructions)
            dialog.arguments = bundle
            return dialog
        }
    }
}
