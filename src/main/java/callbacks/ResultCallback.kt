/*
 * A fun interface, so a lambda can receive the Result<Unit> outcome.
 */
package callbacks

fun interface ResultCallback {
    fun onResult(result: Result<Unit>)
}
