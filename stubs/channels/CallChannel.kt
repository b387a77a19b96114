// Stand-in for the host app's method-channel messenger: the plug-in's end (handler, invokeMethod)
// and the app side's two ends (call, appListener), all in this process.
package channels

class CallChannel(val name: String) {
    interface CallHandler {
        fun onMethodCall(call: MethodInvocation, result: CallResult)
    }

    private var handler: CallHandler? = null

    init {
        channels[name] = this
    }

    fun setMethodCallHandler(handler: CallHandler?) {
        this.handler = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        appListener?.invoke(name, method, arguments)
    }

    companion object {
        private val channels = HashMap<String, CallChannel>()

        /** The app side hears what invokeMethod sends: channel, method, arguments. */
        var appListener: ((String, String, Any?) -> Unit)? = null

        /** The app side calls a method on a named channel and gets the handler's answer. */
        fun call(channel: String, method: String, arguments: Any? = null): Any? {
            var answer: Any? = null
            val result = object : CallResult {
                override fun success(result: Any?) { answer = result }
                override fun notImplemented() { answer = NotImplemented }
            }
            val handler = channels[channel]?.handler
            if (handler == null) result.notImplemented()
            else handler.onMethodCall(MethodInvocation(method, arguments), result)
            return answer
        }
    }

    object NotImplemented {
        override fun toString() = "not implemented"
    }
}
