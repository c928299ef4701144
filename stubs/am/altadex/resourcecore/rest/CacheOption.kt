/*
 * Stand-in for the resource library's cache setting (am.altadex.resourcecore), which can't be had.
 * Nothing is fetched here, so the option has no effect.
 */
package am.altadex.resourcecore.rest

enum class CacheOption {
    NETWORK_WITH_MEMORY
}
