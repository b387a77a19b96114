package keyparsing

import crypto.KeyObject

object KeyParsers {
    interface ParsingFunction {
        fun onMessageReceived(key: SerializedKey): KeyObject
    }
}
