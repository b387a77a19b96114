package webview.pigeon

import crypto.KeyObject
import secretdata.SecretData
import java.security.GeneralSecurityException

class EaxKey(
    val parameters: EaxParameters, val keyBytes: SecretData, val idRequirement: Int?
) : KeyObject {

    class Builder {
        var parameters: EaxParameters? = null
        var keyBytes: SecretData? = null
        var idRequirement: Int? = null

        @Throws(GeneralSecurityException::class)
        fun build() = EaxKey(
            parameters ?: throw GeneralSecurityException("Cannot build without parameters"),
            keyBytes ?: throw GeneralSecurityException("Cannot build without key material"),
            idRequirement
        )
    }
}
