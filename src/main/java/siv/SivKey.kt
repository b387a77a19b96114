/*
 * Holds parsed SIV parameters, secret key bytes and an optional id requirement, and a mutable
 * Builder gathers them one field at a time.
 */
package siv

import com.google.crypto.tink.util.SecretBytes
import crypto.KeyObject
import java.security.GeneralSecurityException

class SivKey(
    val parameters: SivParameters, val keyBytes: SecretBytes, val idRequirement: Int?
) : KeyObject {

    class Builder {
        var parameters: SivParameters? = null
        var keyBytes: SecretBytes? = null
        var idRequirement: Int? = null

        /**
         * Throws GeneralSecurityException when parameters or key bytes are unset, but a null
         * idRequirement passes through.
         */
        @Throws(GeneralSecurityException::class)
        fun build() = SivKey(
            parameters ?: throw GeneralSecurityException("Cannot build without parameters"),
            keyBytes ?: throw GeneralSecurityException("Cannot build without key material"),
            idRequirement
        )
    }
}
