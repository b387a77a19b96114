/*
 * One Tink key in serialized form: type URL, encoded key proto, output prefix type and an optional
 * id.
 */
package keyparsing

import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString

class SerializedKey(
    val typeUrl: String,
    val value: ByteString,
    val outputPrefixType: OutputPrefixType,
    val idRequirement: Int?
)
