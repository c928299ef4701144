/*
 * Checks how SSOProvider.extractResult turns result-intent extras into callbacks. Each test builds
 * an Intent from key/value pairs and lists the callbacks that fired, mostly through the extracted
 * helper. One extra fires its one callback, and an intent with no extras fires only onCanceled.
 * Several extras fire each of their callbacks in a fixed order, with no cancel.
 */
package com.altadex.oauth2ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtractResultTest : HostAppTest() {

    /**
     * Puts each pair in as a string extra, so a call with no pairs gives an Intent with no extras
     * at all.
     */
    private fun result(vararg extras: Pair<String, String>) = Intent().apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun eachResultExtraFiresItsCallbackAndNoneCancels() {
        val tokens = mutableListOf<String>()
        // Uses its own callback rather than extracted because only this one keeps the token value
        // itself, "t-1", which the assertion compares.
        SSOProvider.provider.extractResult(result("777" to "t-1"), object : SimpleExtractCallBack() {
            override fun onNewToken(token: String) { tokens += token }
        })
        assertEquals(listOf("t-1"), tokens)
        assertEquals(listOf("onNeedToUpdateUserInfo"), extracted(result("888" to "888")))
        assertEquals(listOf("onSignedOutState"), extracted(result("999" to "999")))
        assertEquals(listOf("onError"), extracted(result("error" to "boom")))
        assertEquals(listOf("onCanceled"), extracted(result()))
    }

    @Test
    fun severalExtrasFireEveryCallbackInOrderWithoutCancel() {
        // The pairs are listed in a different order from the expected callbacks, so the assertion
        // shows that the firing order comes from extractResult and not from how the extras were
        // put in.
        val all = result("error" to "e", "999" to "999", "888" to "888", "777" to "t")
        assertEquals(listOf("onNewToken", "onNeedToUpdateUserInfo", "onSignedOutState", "onError"), extracted(all))
    }
}
