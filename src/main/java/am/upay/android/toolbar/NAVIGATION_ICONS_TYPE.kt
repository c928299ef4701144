/*
 * Maps each navigation icon kind to its drawable; EMPTY and OTHER carry 0.
 */
package am.upay.android.toolbar

import com.altadex.oauth2ui.R

enum class NAVIGATION_ICONS_TYPE(val iconResId: Int) {
    EMPTY(0),
    OTHER(0),
    BACK(R.drawable.ic_navigation_back),
    CLOSE(R.drawable.ic_navigation_close)
}
