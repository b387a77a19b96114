/*
 * Plays three roles, all selected by kind: it parses serialized Tink keys, builds key ciphers and
 * turns channel replies into results. With kind 0, parseKey decodes an AesEaxKey protobuf; with
 * any other kind it decodes an AesSivKey. In both cases it checks the type URL, the version and
 * the key size, maps the output prefix to a variant, and builds the key object with copied secret
 * bytes. create ignores kind and always returns a new KeystoreKeyCipher. onMessage handles kinds
 * 6, 7, 8 and the rest the same way: a list with more than one element is an error, any other list
 * is success, and anything else is a connection error. The only difference between kinds is the
 * channel name in that error.
 */
package webview.pigeon

import android.content.Context

import callbacks.ResultCallback
import channels.MessageChannel
import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesSivKey
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.crypto.tink.util.SecretBytes
import crypto.KeyObject
import errors.ConnectionErrors
import keycipher.KeyCipher
import keycipher.KeyCipherFactory
import keycipher.KeystoreKeyCipher
import keyparsing.KeyParsers
import keyparsing.SerializedKey
import siv.SivKey
import siv.SivParameters
import siv.SivSerialization
import webviewplugin.PigeonError

import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

/**
 * The same kind value steers both parseKey (0 or not 0) and onMessage (6, 7, 8 or any other
 * value).
 */
class ChannelHandler(
    val kind: Int
) : KeyParsers.ParsingFunction,
    KeyCipherFactory,
    MessageChannel.Reply
{
    // Stays null when the one-argument constructor is used, and then every reply in onMessage is
    // dropped.
    private var callback: ResultCallback? = null

    constructor(kind: Int, callback: ResultCallback) : this(kind) {
        this.callback = callback
    }

    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
        CertificateException::class
    )
    // Each call opens a new Keystore-backed cipher for the given context, so the checked keystore
    // and provider exceptions come from that constructor.
    override fun create(context: Context): KeyCipher =
        KeystoreKeyCipher(context)

    @Throws(GeneralSecurityException::class)
    override fun parseKey(key: SerializedKey): KeyObject {
        when(kind){
            0 -> {
                // SecretBytes.copyFrom below needs this access token to copy the raw key bytes.
                val access = InsecureSecretKeyAccess.get()
                // A wrong type URL throws IllegalArgumentException rather than
                // GeneralSecurityException, so callers that catch only the latter will not see it.
                if (!key.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters")
                }
                try {
                    val eaxKeyProto = AesEaxKey.parseFrom(key.value, ExtensionRegistryLite.getEmptyRegistry())
                    // Only version 0 is accepted; any other version is rejected before any key
                    // material is read.
                    if (eaxKeyProto.version != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val keySize = eaxKeyProto.keyValue.size()
                    // 16, 24 and 32 bytes are the AES-128, AES-192 and AES-256 key lengths.
                    if (keySize != 16 && keySize != 24 && keySize != 32) {
                        throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                    }
                    val ivSize = eaxKeyProto.params.ivSize
                    // The IV size comes from the proto's parameters and must be 12 or 16 bytes.
                    if (ivSize != 12 && ivSize != 16) {
                        throw GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize))
                    }
                    val outputPrefixType = key.outputPrefixType
                    // Both LEGACY and CRUNCHY map to the CRUNCHY variant; any other prefix type,
                    // such as an unrecognized enum, is rejected with its number in the message.
                    val variant = when (outputPrefixType) {
                        OutputPrefixType.TINK -> EaxParameters.Variant.TINK
                        OutputPrefixType.LEGACY -> EaxParameters.Variant.CRUNCHY
                        OutputPrefixType.RAW -> EaxParameters.Variant.NO_PREFIX
                        OutputPrefixType.CRUNCHY -> EaxParameters.Variant.CRUNCHY
                        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.number)
                    }

                    // The tag size is fixed at 16 bytes; only the key size, the IV size and the
                    // variant come from the input.
                    val eaxParameters = EaxParameters(
                        keySize, ivSize, 16, variant
                    )
                    val eaxBuilder = EaxKey.Builder()
                    eaxBuilder.parameters = eaxParameters
                    eaxBuilder.keyBytes = SecretBytes.copyFrom(eaxKeyProto.keyValue.toByteArray(), access)
                    // The ID requirement comes from the serialized key, not from the proto.
                    eaxBuilder.idRequirement = key.idRequirement
                    return eaxBuilder.build()
                } catch (e: InvalidProtocolBufferException) {
                    // Protobuf decoding failures are rewrapped so that callers see only a
                    // GeneralSecurityException.
                    throw GeneralSecurityException("Parsing AesEaxcKey failed")
                }
            }
            else -> {
                val access = InsecureSecretKeyAccess.get()
                if (!key.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters")
                }
                try {
                    val sivKeyProto = AesSivKey.parseFrom(key.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (sivKeyProto.version != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val keySize = sivKeyProto.keyValue.size()
                    // AES-SIV uses a double-length key, so 32, 48 and 64 bytes correspond to two
                    // AES-128, AES-192 or AES-256 keys.
                    if (keySize != 32 && keySize != 48 && keySize != 64) {
                        throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", keySize))
                    }
                    val outputPrefixType = key.outputPrefixType
                    // Variant lookup goes through the SivSerialization table: a missing prefix
                    // type and a null mapping are rejected separately.
                    val sivVariantMap = SivSerialization.variants
                    if (!sivVariantMap.containsKey(outputPrefixType)) {
                        throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.number)
                    }
                    val sivVariant = sivVariantMap[outputPrefixType]
                    if (sivVariant == null) {
                        throw GeneralSecurityException("Variant is not set")
                    }
                    // Unlike EAX, the SIV parameters carry only the key size and the variant.
                    val sivParameters = SivParameters(keySize, sivVariant)

                    val sivBuilder = SivKey.Builder()
                    sivBuilder.parameters = sivParameters
                    // The key bytes are copied, so later changes to the proto's buffer do not
                    // reach the key.
                    sivBuilder.keyBytes = SecretBytes.copyFrom(sivKeyProto.keyValue.toByteArray(), access)
                    sivBuilder.idRequirement = key.idRequirement
                    return sivBuilder.build()
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesSivKey failed")
                }
            }
        }
    }

    override fun onMessage(message: Any?) {
        when(kind) {
            6 -> {
                if (message is List<*>) {
                    // A list with more than one element is read as code, message and optional
                    // details, and reported as a PigeonError. An empty or one-element list means
                    // success.
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val details = message[2] as String?
                        callback?.onResult(Result.failure(PigeonError(code, msg, details)))
                    } else callback?.onResult(Result.success(Unit))
                } else {
                    // Any reply that is not a list, including null, becomes a "channel-error"
                    // naming this kind's channel, with empty details.
                    callback?.onResult(Result.failure(ConnectionErrors.create(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart'.",
                            ""
                    )))
                }
            }

            // Kind 7 parses replies the same way as kind 6; only the channel named in the error
            // differs.
            7 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val details = message[2] as String?
                        callback?.onResult(Result.failure(PigeonError(code, msg, details)))
                    } else callback?.onResult(Result.success(Unit))
                } else {
                    callback?.onResult(Result.failure(ConnectionErrors.create(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                            ""
                    )))
                }
            }

            // Kind 8 follows the same reply rules as kind 6; only the channel named in the error
            // differs.
            8 -> {
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val details = message[2] as String?
                        callback?.onResult(Result.failure(PigeonError(code, msg, details)))
                    } else {
                        callback?.onResult(Result.success(Unit))
                    }
                } else {
                    callback?.onResult(Result.failure(ConnectionErrors.create(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onPermissionRequest'.",
                            ""
                    )))
                }
            }

            else -> {
                // Every other kind, including those that pick EAX or SIV in parseKey, uses the
                // same reply rules with its own channel name.
                if (message is List<*>) {
                    if (message.size > 1) {
                        val code = message[0] as String
                        val msg = message[1] as String
                        val details = message[2] as String?
                        callback?.onResult(Result.failure(PigeonError(code, msg, details)))
                    } else callback?.onResult(Result.success(Unit))
                } else {
                    callback?.onResult(Result.failure(ConnectionErrors.create(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance'.",
                            ""
                    )))
                }
            }
        }
    }
}
