package secretdata

import com.google.crypto.tink.util.SecretBytes

typealias SecretData = SecretBytes
