/*
 * Maps Tink output prefix types to SivParameters variants, with LEGACY folded into CRUNCHY; any
 * other type, such as UNKNOWN_PREFIX, gives null on lookup.
 */
package siv

import com.google.crypto.tink.proto.OutputPrefixType

object SivSerialization {
    val variants: Map<OutputPrefixType, SivParameters.Variant> = mapOf(
        OutputPrefixType.TINK to SivParameters.Variant.TINK,
        OutputPrefixType.CRUNCHY to SivParameters.Variant.CRUNCHY,
        OutputPrefixType.LEGACY to SivParameters.Variant.CRUNCHY,
        OutputPrefixType.RAW to SivParameters.Variant.NO_PREFIX
    )
}
