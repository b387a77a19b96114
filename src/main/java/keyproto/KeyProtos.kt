package keyproto

import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesSivKey

typealias EaxKeyProto = AesEaxKey
typealias SivKeyProto = AesSivKey
