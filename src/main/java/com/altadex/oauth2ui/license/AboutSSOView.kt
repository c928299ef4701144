/*
 * Lets the presenter hand the screen a banner image url to load.
 */
package com.altadex.oauth2ui.license

import com.altadex.oauth2ui.common.BaseView

interface AboutSSOView : BaseView {
    fun loadImageUrl(url: String)
}
