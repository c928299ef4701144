/*
 * Carries whether a network connection is available, as one immutable flag.
 */
package com.altadex.oauth2ui.internal

class NetworkChangeEventObj(val isAvailable: Boolean)
