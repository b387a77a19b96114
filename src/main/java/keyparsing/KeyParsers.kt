/*
 * Holds the ParsingFunction contract, which turns a SerializedKey into a KeyObject.
 */
package keyparsing

import crypto.KeyObject

object KeyParsers {
    interface ParsingFunction {
        fun parseKey(key: SerializedKey): KeyObject
    }
}
