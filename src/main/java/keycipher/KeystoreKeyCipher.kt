/*
 * Reads the AES key stored under the package alias, or generates a 256-bit GCM key there, so every
 * instance for one package shares one key.
 */
package keycipher

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** Keeps its AES key in the Android keystore, under an alias named after the app's package. */
class KeystoreKeyCipher(context: Context) : KeyCipher {
    val key: SecretKey

    init {
        val alias = context.packageName
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // KeyStore refuses lookups until it is loaded, and the Android keystore is loaded with
        // null.
        keyStore.load(null)
        key = if (keyStore.containsAlias(alias)) {
            // Entries here have no password; the cast fails if the alias holds some other kind of
            // key.
            keyStore.getKey(alias, null) as SecretKey
        } else {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            // The Android keystore lets this key encrypt and decrypt with GCM and no padding, and
            // refuses other modes.
            generator.init(
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
            )
            // A keystore-backed generator saves the key under the alias itself, so no separate
            // store step follows.
            generator.generateKey()
        }
    }
}
