/*
 * Builds a PigeonError from a code, a message and a details string.
 */
package errors

import webviewplugin.PigeonError

object ConnectionErrors {
    fun create(code: String, message: String, details: String) = PigeonError(code, message, details)
}
