package com.altadex.oauth2ui.common

import com.altadex.ssoauth2core.common.CoreProgressCallBack

/**
 * View contract of every screen; progress is shown through the toolbar delegate of ToolbarFragment.
 */
interface BaseView : CoreProgressCallBack
