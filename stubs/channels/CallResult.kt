// Stand-in for the host app's method-channel messenger: the answer to one call.
package channels

interface CallResult {
    fun success(result: Any?)
    fun notImplemented()
}
