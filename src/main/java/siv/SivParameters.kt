/*
 * Value type for the key size in bytes and the prefix variant; equality compares both.
 */
package siv

data class SivParameters(val keySizeBytes: Int, val variant: Variant) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
