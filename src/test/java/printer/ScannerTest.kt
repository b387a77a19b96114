/*
 * Robolectric tests of the scanner channel. Register must hook exactly one broadcast receiver, or
 * a BarcodeManager for one device model, and scans must reach the app as onScan calls until
 * unregister. ShadowBuild's manufacturer and model choose the device, and appListener records each
 * call as one string.
 */
package printer

import android.content.Intent
import android.os.Looper
import channels.CallChannel
import com.android.decode.BarcodeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scans = mutableListOf<String>()

    @Before
    fun attach() {
        PrinterScannerPlugin().onAttached(app)
        // Each invokeMethod becomes one "channel method arguments" string, which the assertions
        // compare.
        CallChannel.appListener = { channel, method, arguments -> scans.add("$channel $method $arguments") }
    }

    private fun call(method: String) = CallChannel.call("scanner", method)

    private fun broadcast(action: String, extra: String, text: String) {
        app.sendBroadcast(Intent(action).putExtra(extra, text))
        // Broadcast delivery is posted to the main looper, so the receiver runs only after idling.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun checkBroadcastScans(action: String, extra: String) {
        // Cleared because one test calls this helper twice in a row.
        scans.clear()
        assertEquals(true, call("register"))
        // A second register must not add a second receiver, and the count below checks that.
        assertEquals(true, call("register"))
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver === ScannerRegistry.receiver })
        broadcast(action, extra, "4006381333931")
        assertEquals(listOf("scanner onScan 4006381333931"), scans)
        assertEquals(true, call("unregister"))
        // The receiver is gone after unregister, so this broadcast must add no scan.
        broadcast(action, extra, "96385074")
        assertEquals(1, scans.size)
    }

    @Test
    fun defaultDeviceScansByBroadcast() {
        checkBroadcastScans("com.android.server.scannerservice.broadcast", "scannerdata")
    }

    @Test
    fun sunmiAndSmartPdaScanByTheirBroadcasts() {
        ShadowBuild.setManufacturer("SUNMI")
        checkBroadcastScans("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED", "data")
        // The manufacturer is reset so that the model alone decides the next device.
        ShadowBuild.setManufacturer("other")
        ShadowBuild.setModel("SmartPDA")
        checkBroadcastScans("com.kte.scan.result", "code")
    }

    @Test
    fun m82ScansThroughTheDecoder() {
        // This model registers through BarcodeManager instead of a broadcast receiver.
        ShadowBuild.setModel("m82")
        assertEquals(true, call("register"))
        // read hands the text to every manager that is neither released nor stopped, so it reaches
        // the listener that register added.
        BarcodeManager.read("4006381333931")
        assertEquals(listOf("scanner onScan 4006381333931"), scans)
        assertEquals(true, call("unregister"))
        assertNull(ScannerRegistry.barcodeManager)
        // No scan may arrive after unregister.
        BarcodeManager.read("96385074")
        assertEquals(1, scans.size)
    }
}
