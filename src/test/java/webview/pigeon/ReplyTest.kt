/*
 * Plain JUnit tests of how ChannelHandler kinds 6 to 9 turn a reply into a Result. A three-item
 * list fails with a PigeonError that carries code, message and details. A one-item list succeeds.
 * A non-list fails with "channel-error" and a message that names the channel.
 */
package webview.pigeon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import webviewplugin.PigeonError

class ReplyTest {
    /**
     * For each kind, the expected channel name must appear in its channel-error message.
     */
    private val channels = mapOf(
        6 to "DownloadListener.onDownloadStart",
        7 to "GeolocationPermissionsCallback.pigeon_newInstance",
        8 to "WebChromeClient.onPermissionRequest",
        9 to "WebResourceRequest.pigeon_newInstance"
    )

    private fun reply(kind: Int, message: Any?): Result<Unit> {
        // Set by the callback; the !! fails the test if onMessage never calls back.
        var result: Result<Unit>? = null
        ChannelHandler(kind) { result = it }.onMessage(message)
        return result!!
    }

    @Test
    fun errorReplyFailsWithItsError() {
        channels.keys.forEach { kind ->
            val error = reply(kind, listOf("code", "message", "details")).exceptionOrNull() as PigeonError
            assertEquals(listOf("code", "message", "details"), listOf(error.code, error.message, error.details))
        }
    }

    @Test
    fun shortReplySucceeds() {
        channels.keys.forEach { kind -> assertTrue(reply(kind, listOf(null)).isSuccess) }
    }

    @Test
    fun replyThatIsNoListFailsWithChannelError() {
        channels.forEach { (kind, channel) ->
            val error = reply(kind, null).exceptionOrNull() as PigeonError
            assertEquals("channel-error", error.code)
            assertTrue(error.message!!.contains(channel))
        }
    }

    @Test
    fun handlerWithoutCallbackTakesReplies() {
        channels.keys.forEach { kind ->
            ChannelHandler(kind).onMessage(listOf("code", "message", "details"))
            // Without a callback, both an error reply and a non-list reply must be accepted
            // without throwing.
            ChannelHandler(kind).onMessage(null)
        }
    }
}
