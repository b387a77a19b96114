/*
 * Holds parsed EAX parameters, secret key bytes and an optional id requirement; the mutable
 * Builder collects them field by field.
 */
package webview.pigeon

import com.google.crypto.tink.util.SecretBytes
import crypto.KeyObject
import java.security.GeneralSecurityException

class EaxKey(
    val parameters: EaxParameters, val keyBytes: SecretBytes, val idRequirement: Int?
) : KeyObject {

    class Builder {
        var parameters: EaxParameters? = null
        var keyBytes: SecretBytes? = null
        var idRequirement: Int? = null

        /**
         * Throws GeneralSecurityException if parameters or key bytes are missing, while
         * idRequirement may stay null.
         */
        @Throws(GeneralSecurityException::class)
        fun build() = EaxKey(
            parameters ?: throw GeneralSecurityException("Cannot build without parameters"),
            keyBytes ?: throw GeneralSecurityException("Cannot build without key material"),
            idRequirement
        )
    }
}
