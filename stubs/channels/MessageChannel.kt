// Stand-in for the host app's message channel: the reply that the app side sends back.
package channels

class MessageChannel {
    interface Reply {
        fun onMessage(message: Any?)
    }
}
