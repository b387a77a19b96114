// Stand-in for the host app's method-channel messenger: one call from the app side.
package channels

class MethodInvocation(val method: String, val arguments: Any?) {
    fun argument(key: String): Any? = (arguments as Map<*, *>?)?.get(key)
}
