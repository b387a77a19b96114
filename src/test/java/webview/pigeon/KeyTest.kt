/*
 * Robolectric tests of key parsing and key-cipher creation through ChannelHandler. Kind 0 parses
 * EAX keys and kind 1 parses SIV keys, and both must refuse malformed keys with
 * GeneralSecurityException. An EAX parser given the wrong type URL must throw
 * IllegalArgumentException. Each key is built as a Tink proto, serialized and wrapped in
 * SerializedKey with a chosen prefix and id. The last test installs the in-memory keystore
 * provider and checks that create stores one key for each package and reuses it.
 */
package webview.pigeon

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesEaxParams
import com.google.crypto.tink.proto.AesSivKey
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import keycipher.KeystoreKeyCipher
import keyparsing.SerializedKey
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import siv.SivKey
import siv.SivParameters
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class KeyTest {
    private val eaxUrl = "type.googleapis.com/google.crypto.tink.AesEaxKey"
    private val sivUrl = "type.googleapis.com/google.crypto.tink.AesSivKey"

    /**
     * Fixed bytes 0, 1, 2 and so on, so the parsed key material can be compared exactly.
     */
    private fun bytes(size: Int) = ByteArray(size) { it.toByte() }

    /**
     * The defaults describe a valid key: a 16-byte key, a 12-byte IV, TINK prefix, version 0 and
     * id 7. Each refusal changes one of these.
     */
    private fun eax(
        keySize: Int = 16, ivSize: Int = 12, prefix: OutputPrefixType = OutputPrefixType.TINK,
        version: Int = 0, typeUrl: String = eaxUrl
    ) = SerializedKey(
        typeUrl,
        AesEaxKey.newBuilder().setVersion(version).setKeyValue(ByteString.copyFrom(bytes(keySize)))
            .setParams(AesEaxParams.newBuilder().setIvSize(ivSize)).build().toByteString(),
        prefix, 7
    )

    /**
     * SIV keys are serialized with no id.
     */
    private fun siv(keySize: Int, prefix: OutputPrefixType) = SerializedKey(
        sivUrl, AesSivKey.newBuilder().setKeyValue(ByteString.copyFrom(bytes(keySize))).build().toByteString(),
        prefix, null
    )

    @Test
    fun parsesEaxKey() {
        val key = ChannelHandler(0).parseKey(eax()) as EaxKey
        // The serialized key gives no tag size, yet the parsed parameters must hold 16.
        assertEquals(EaxParameters(16, 12, 16, EaxParameters.Variant.TINK), key.parameters)
        // InsecureSecretKeyAccess is the token Tink requires for reading SecretBytes.
        assertArrayEquals(bytes(16), key.keyBytes.toByteArray(InsecureSecretKeyAccess.get()))
        assertEquals(7, key.idRequirement)
        // LEGACY must map to CRUNCHY here, as in SivSerialization's table.
        mapOf(
            OutputPrefixType.RAW to EaxParameters.Variant.NO_PREFIX,
            OutputPrefixType.LEGACY to EaxParameters.Variant.CRUNCHY,
            OutputPrefixType.CRUNCHY to EaxParameters.Variant.CRUNCHY
        ).forEach { (prefix, variant) ->
            assertEquals(variant, (ChannelHandler(0).parseKey(eax(prefix = prefix)) as EaxKey).parameters.variant)
        }
    }

    @Test
    fun refusesBadEaxKeys() {
        val parser = ChannelHandler(0)
        assertThrows(IllegalArgumentException::class.java) { parser.parseKey(eax(typeUrl = sivUrl)) }
        // Each key differs from a valid one in a single way: version 1, a 20-byte key, an 8-byte
        // IV, an unknown prefix, or a value that does not parse.
        listOf(
            eax(version = 1), eax(keySize = 20), eax(ivSize = 8), eax(prefix = OutputPrefixType.UNKNOWN_PREFIX),
            SerializedKey(eaxUrl, ByteString.copyFrom(byteArrayOf(-1)), OutputPrefixType.TINK, 7)
        ).forEach { key ->
            assertThrows(GeneralSecurityException::class.java) { parser.parseKey(key) }
        }
    }

    @Test
    fun parsesSivKeyAndRefusesBadOnes() {
        // 64 key bytes with the RAW prefix must parse to NO_PREFIX.
        val key = ChannelHandler(1).parseKey(siv(64, OutputPrefixType.RAW)) as SivKey
        assertEquals(SivParameters(64, SivParameters.Variant.NO_PREFIX), key.parameters)
        assertArrayEquals(bytes(64), key.keyBytes.toByteArray(InsecureSecretKeyAccess.get()))
        // A 16-byte key and UNKNOWN_PREFIX must both be refused.
        listOf(siv(16, OutputPrefixType.RAW), siv(64, OutputPrefixType.UNKNOWN_PREFIX)).forEach { bad ->
            assertThrows(GeneralSecurityException::class.java) { ChannelHandler(1).parseKey(bad) }
        }
    }

    @Test
    fun createKeepsItsKeyInTheKeystore() {
        // Adding the provider again in a later test does nothing, since addProvider skips a name
        // that is already installed.
        Security.addProvider(AndroidKeyStoreProvider())
        val app = RuntimeEnvironment.getApplication()
        val cipher = ChannelHandler(0).create(app) as KeystoreKeyCipher
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        assertEquals(cipher.key, keyStore.getKey(app.packageName, null))
        // A second create finds the alias and must return the same key instead of generating a new
        // one.
        assertEquals(cipher.key, (ChannelHandler(0).create(app) as KeystoreKeyCipher).key)
    }
}
