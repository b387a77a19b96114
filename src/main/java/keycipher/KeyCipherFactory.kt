/*
 * Makes a KeyCipher from an Android Context.
 */
package keycipher

import android.content.Context

interface KeyCipherFactory {
    fun create(context: Context): KeyCipher
}
