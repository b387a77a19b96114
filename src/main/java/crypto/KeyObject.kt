/*
 * Marker interface shared by parsed key types such as SivKey and EaxKey.
 */
package crypto

interface KeyObject
