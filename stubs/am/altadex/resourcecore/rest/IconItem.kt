/*
 * Stand-in for the resource library's image entry (am.altadex.resourcecore), which can't be had:
 * the image to show and the optional address opened on a click.
 */
package am.altadex.resourcecore.rest

class IconItem(val imgDownloadUrl: String, val url: String?)
