/*
 * Shows a full-screen error dialog whose text and behaviour depend on a TYPE. The Builder fills a
 * DialogValues and parcels it into the fragment arguments, and mValues reads it back lazily. A
 * reload click or a restored network (for NETWORK_ERROR only) calls unLock, which sends
 * onOopsRetryEvent to a BaseSSOActivity host and dismisses. Any other dismissal reports
 * onOopsCloseEvent instead, and mDismissed decides which of the two happens. Network events arrive
 * only between onStart and onStop, while the fragment is registered on the default EventBus.
 */
package com.altadex.oauth2ui.error

import am.altadex.resourcecore.ResourceProvider
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.common.BaseSSOActivity
import com.altadex.oauth2ui.internal.NetworkChangeEventObj
import com.altadex.oauth2ui.misc.NetworkUtils
import com.altadex.oauth2ui.style.SSOButton
import kotlinx.android.parcel.Parcelize
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OopsFragment : DialogFragment(),View.OnClickListener, DialogInterface.OnKeyListener {

    //region FIELDS
    private var mDismissed = false

    /**
     * Falls back to a default DialogValues when no arguments were set, which gives NETWORK_ERROR,
     * requestCode -1 and an empty fragment name.
     */
    private val mValues by lazy {
        val args = arguments?.getParcelable<DialogValues>(KEY_ARGUMENTS)
        args ?: DialogValues()
    }

    // Horizontal shake of the dialog container
    private val mObjectAnimator by lazy {
        // Built on first use, so requireView runs only after the view exists. Ten keyframes over
        // 500 ms damp from 25 px down to 6 px and end at 0, so the container settles back in
        // place.
        ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.containerLayout),
            View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)
            .setDuration(500)
    }
    //endregion

    //region LIFE CYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run here, before the dialog is created, or the theme is not applied.
        setStyle(STYLE_NORMAL, R.style.dialog_fragment_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_oops, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.setOnKeyListener(this)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requireView().findViewById<SSOButton>(R.id.reloadBtn).setOnClickListener(this)
        requireView().findViewById<SSOButton>(R.id.reloadBtn).text = ResourceProvider.getValue("button_reload")

        // Title and description come from ResourceProvider for every type, unless the Builder set
        // mTitle or mDescription.
        when (mValues.mType) {
            TYPE.NETWORK_ERROR -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = ResourceProvider.getValue("error_oops")
                requireView().findViewById<TextView>(R.id.descriptionTv).text = ResourceProvider.getValue("error_network")
            }

            TYPE.SERVER_ERROR -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = ResourceProvider.getValue("error_oops")
                requireView().findViewById<TextView>(R.id.descriptionTv).text = ResourceProvider.getValue("error_general")

            }

            TYPE.FATAL_SERVER_ERROR -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = ResourceProvider.getValue("error_oops")
                requireView().findViewById<TextView>(R.id.descriptionTv).text = ResourceProvider.getValue("error_general")
            }

            TYPE.FATAL_SERVER_ERROR_WITH_SIGNOUT -> {
                requireView().findViewById<TextView>(R.id.titleTv).text = ResourceProvider.getValue("error_oops")
                requireView().findViewById<TextView>(R.id.descriptionTv).text = ResourceProvider.getValue("error_general")
            }
        }
        // These run after the when block, so the Builder's strings replace the ResourceProvider
        // text.
        mValues.mTitle?.let { requireView().findViewById<TextView>(R.id.titleTv).text = it }
        mValues.mDescription?.let { requireView().findViewById<TextView>(R.id.descriptionTv).text = it }
    }
    //endregion

    //region LISTENERS
    @Subscribe
    fun onMessageEvent(event: NetworkChangeEventObj) {
        // isResumed ignores events while paused. The mDismissed check stops a second retry if a
        // click has already unlocked the dialog.
        if (this.isResumed && mValues.mType == TYPE.NETWORK_ERROR && event.isAvailable && !mDismissed)
            unLock()
    }

    override fun onClick(v: View) {
        // SERVER_ERROR and FATAL_SERVER_ERROR always retry. The other types retry only when
        // NetworkUtils reports a connection, and otherwise shake the dialog.
        if (validateState()) unLock() else mObjectAnimator.start()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Skipped after unLock, so each dismissal reports either a retry or a close, not both.
        if (!mDismissed) (activity as? BaseSSOActivity)?.onOopsCloseEvent(mValues.requestCode, mValues.calledFragmentName)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the subscriber is registered only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // For NETWORK_ERROR and FATAL_SERVER_ERROR, Back sends the whole task to the background
        // and is consumed. For the other types it returns false, leaving the default Back
        // handling.
        if (activity != null && keyCode == KeyEvent.KEYCODE_BACK)
            if (mValues.mType == TYPE.NETWORK_ERROR || mValues.mType == TYPE.FATAL_SERVER_ERROR) {
                activity?.moveTaskToBack(true)
                return true
            }

        return false
    }
    //endregion

    //region HELPERS
    private fun validateState() =
        if (mValues.mType == TYPE.SERVER_ERROR || mValues.mType == TYPE.FATAL_SERVER_ERROR) true else NetworkUtils.isConnected(
            context!!)

    private fun unLock() {
        // The flag is set before dismiss because dismiss leads to onDismiss, which must see it to
        // skip the close event.
        mDismissed = true
        (activity as? BaseSSOActivity)?.onOopsRetryEvent(mValues.requestCode, mValues.calledFragmentName)
        dismiss()
    }
    //endregion

    //region BUILDER
    class Builder(val type: TYPE) {
        private val mValues = DialogValues()

        @JvmOverloads
        fun setRequestCode(requestCode: Int = -1): OopsFragment.Builder {
            mValues.requestCode = requestCode
            return this
        }

        fun setCalledFragmentName(calledFragmentName: String): OopsFragment.Builder {
            mValues.calledFragmentName = calledFragmentName
            return this
        }

        //region PUBLIC USAGE SETTERS
        fun setTitle(title: String): OopsFragment.Builder {
            mValues.mTitle = title
            return this
        }

        fun setDescription(description: String): OopsFragment.Builder {
            mValues.mDescription = description
            return this
        }

        fun build(): OopsFragment {
            val oopsFragment = OopsFragment()
            val args = Bundle()
            // The type is set here from the constructor, so it is always the one given to the
            // Builder.
            mValues.mType = type
            args.putParcelable(KEY_ARGUMENTS, mValues)
            oopsFragment.arguments = args
            return oopsFragment
        }
    }

    @Parcelize
    data class DialogValues(var calledFragmentName: String = "",
                            var requestCode: Int = -1,
                            var mTitle: String? = null,
                            var mDescription: String? = null,
                            var mType: TYPE = TYPE.NETWORK_ERROR) : Parcelable

    /**
     * The three server types show the same text. They differ only in reload and Back handling:
     * FATAL_SERVER_ERROR_WITH_SIGNOUT needs connectivity to retry, and Back is not intercepted for
     * it.
     */
    enum class TYPE {
        NETWORK_ERROR,
        SERVER_ERROR,
        FATAL_SERVER_ERROR,
        FATAL_SERVER_ERROR_WITH_SIGNOUT
    }

    companion object {
        const val KEY_ARGUMENTS = "ARGUMENTS"
    }
    //endregion
}
