/*
 * Marker interface for key ciphers, which KeystoreKeyCipher implements.
 */
package keycipher

interface KeyCipher
