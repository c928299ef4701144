/*
 * Exposes a read-only flag telling whether something has started.
 */
package com.altadex.oauth2ui.internal

interface StartState {
    val isStarted: Boolean
}
