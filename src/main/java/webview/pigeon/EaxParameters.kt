/*
 * Value type for the key, IV and tag sizes in bytes plus the prefix variant.
 */
package webview.pigeon

data class EaxParameters(
    val keySizeBytes: Int, val ivSizeBytes: Int, val tagSizeBytes: Int, val variant: Variant
) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
