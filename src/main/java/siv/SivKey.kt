package siv

import crypto.KeyObject
import secretdata.SecretData
import java.security.GeneralSecurityException

class SivKey(
    val parameters: SivParameters, val keyBytes: SecretData, val idRequirement: Int?
) : KeyObject {

    class Builder {
        var parameters: SivParameters? = null
        var keyBytes: SecretData? = null
        var idRequirement: Int? = null

        @Throws(GeneralSecurityException::class)
        fun build() = SivKey(
            parameters ?: throw GeneralSecurityException("Cannot build without parameters"),
            keyBytes ?: throw GeneralSecurityException("Cannot build without key material"),
            idRequirement
        )
    }
}
