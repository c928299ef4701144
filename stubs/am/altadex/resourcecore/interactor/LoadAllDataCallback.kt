/*
 * Stand-in for the resource library's load callback (am.altadex.resourcecore), which can't be had.
 */
package am.altadex.resourcecore.interactor

interface LoadAllDataCallback<T> {
    fun onCompleted()
    fun onError(errorMsg: String?)
}
