/*
 * Runs the printer, scanner, key-parsing and reply paths once under Robolectric and prints each
 * answer instead of asserting. It serves a PosService for the bind and attaches
 * PrinterScannerPlugin. It then calls the printer channel in a fixed order from register to
 * unregister, running the main looper after each call so connection callbacks and toasts take
 * effect. Finally it parses random EAX and SIV keys, installs the in-memory keystore provider
 * before asking for a key cipher, and feeds two replies to a handler that has a callback.
 */
package example

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import channels.CallChannel
import com.google.crypto.tink.proto.AesEaxKey
import com.google.crypto.tink.proto.AesEaxParams
import com.google.crypto.tink.proto.AesSivKey
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.histonepos.psdk.PosService
import keyparsing.SerializedKey
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import printer.PrinterScannerPlugin
import siv.SivKey
import webview.pigeon.ChannelHandler
import webview.pigeon.EaxKey
import java.security.SecureRandom
import java.security.Security

/** The host's part: binds the POS stand-in, attaches the plug-in and calls what the app side calls. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val pos = PosService()
        // From here on, bindService for this component connects to pos in the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.histonepos.psdk", "PosService"), pos)
        PrinterScannerPlugin().onAttached(app)
        // Prints every invokeMethod that the plug-in sends, onScan included.
        CallChannel.appListener = { channel, method, arguments -> println("app side got $channel.$method($arguments)") }
        // -Dtext overrides the receipt, whose bytes are sent as a list of ints.
        val text = System.getProperty("text", "1 x Coffee  3.50\n")
        var toasts = 0
        // Prints a toast only when the shown count has grown since the previous call, so no toast
        // is printed twice.
        fun call(channel: String, method: String, arguments: Any? = null) {
            println("$channel.$method -> ${CallChannel.call(channel, method, arguments)}")
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.shownToastCount() > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
            toasts = ShadowToast.shownToastCount()
        }
        call("printer", "register")
        call("printer", "checkPrinterStatus")
        call("printer", "print", mapOf("bytes" to text.toByteArray().map { it.toInt() }))
        call("printer", "openCashdrawer")
        call("printer", "checkCashdrawerStatus")
        call("printer", "unregister")
        call("printer", "cut")
        // printed holds just the jobs submitted while the printer state was 0.
        println("printed: ${pos.printer.printed}")
        call("scanner", "register")
        app.sendBroadcast(Intent("com.android.server.scannerservice.broadcast")
            .putExtra("scannerdata", System.getProperty("barcode", "4006381333931")))
        // Broadcasts are delivered through the main looper, so the scan reaches appListener only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle()
        call("scanner", "unregister")

        val random = SecureRandom()
        // The bytes are random, so the printed keys differ from run to run.
        fun bytes(size: Int) = ByteString.copyFrom(ByteArray(size).also { random.nextBytes(it) })
        val eax = AesEaxKey.newBuilder().setKeyValue(bytes(16)).setParams(AesEaxParams.newBuilder().setIvSize(16)).build()
        val eaxKey = ChannelHandler(0).parseKey(SerializedKey("type.googleapis.com/google.crypto.tink.AesEaxKey",
            eax.toByteString(), OutputPrefixType.TINK, 1)) as EaxKey
        println("EAX key: ${eaxKey.parameters}, id ${eaxKey.idRequirement}")
        val siv = AesSivKey.newBuilder().setKeyValue(bytes(64)).build()
        val sivKey = ChannelHandler(1).parseKey(SerializedKey("type.googleapis.com/google.crypto.tink.AesSivKey",
            siv.toByteString(), OutputPrefixType.RAW, null)) as SivKey
        println("SIV key: ${sivKey.parameters}")
        // create asks for an AndroidKeyStore provider, so the provider must be installed first.
        Security.addProvider(AndroidKeyStoreProvider())
        println("key cipher: ${ChannelHandler(0).create(app)}")
        val webview = ChannelHandler(6) { println("callback got $it") }
        // Three elements make an error reply, and ReplyTest expects a failed Result that holds
        // them as a PigeonError.
        webview.onMessage(listOf("denied", "Refused by the user", null))
        webview.onMessage(listOf<Any?>())
    }
}
