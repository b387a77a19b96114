package secretaccess

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.SecretKeyAccess

object SecretAccess {
    val token: SecretKeyAccess = InsecureSecretKeyAccess.get()
}
