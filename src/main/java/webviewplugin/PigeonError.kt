/*
 * A Throwable that carries a code, a message and details, where message overrides Throwable's own.
 */
package webviewplugin

class PigeonError(
    val code: String, override val message: String?, val details: Any?
) : Throwable()
