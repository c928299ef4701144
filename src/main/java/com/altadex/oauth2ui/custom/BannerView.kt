/*
 * Inflates the sso_banner_view layout into this FrameLayout and fills it. The bannerIv image gets
 * loadBannerIcon(), headerTitleTv gets the ResourceProvider value for "heading_title" as plain
 * text, and descriptionTv gets the value for "heading_message" through setTextWithBoldFormatting.
 * Every constructor repeats the same four steps, so the banner is filled whether it is built in
 * code or inflated from XML. A change to one constructor has to be copied to all four.
 */
package com.altadex.oauth2ui.custom

import am.altadex.resourcecore.ResourceProvider
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.altadex.oauth2ui.R
import com.altadex.oauth2ui.misc.loadBannerIcon
import com.altadex.oauth2ui.misc.setTextWithBoldFormatting

class BannerView : FrameLayout {
    constructor(context: Context) : super(context) {
        // Attaching to this (third argument true) makes the layout's views children of the banner,
        // which is what lets the findViewById calls right below find them.
        LayoutInflater.from(context).inflate(R.layout.sso_banner_view, this, true)
        findViewById<ImageView>(R.id.bannerIv).loadBannerIcon()
        findViewById<TextView>(R.id.headerTitleTv).text = ResourceProvider.getValue("heading_title")
        findViewById<TextView>(R.id.descriptionTv).setTextWithBoldFormatting(ResourceProvider.getValue("heading_message"))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.sso_banner_view, this, true)
        findViewById<ImageView>(R.id.bannerIv).loadBannerIcon()
        findViewById<TextView>(R.id.headerTitleTv).text = ResourceProvider.getValue("heading_title")
        findViewById<TextView>(R.id.descriptionTv).setTextWithBoldFormatting(ResourceProvider.getValue("heading_message"))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.sso_banner_view, this, true)
        findViewById<ImageView>(R.id.bannerIv).loadBannerIcon()
        findViewById<TextView>(R.id.headerTitleTv).text = ResourceProvider.getValue("heading_title")
        findViewById<TextView>(R.id.descriptionTv).setTextWithBoldFormatting(ResourceProvider.getValue("heading_message"))
    }

    /**
     * Marked for API 21 because the four-argument FrameLayout constructor it calls only exists
     * from that level.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.sso_banner_view, this, true)
        findViewById<ImageView>(R.id.bannerIv).loadBannerIcon()
        findViewById<TextView>(R.id.headerTitleTv).text = ResourceProvider.getValue("heading_title")
        findViewById<TextView>(R.id.descriptionTv).setTextWithBoldFormatting(ResourceProvider.getValue("heading_message"))
    }
}
