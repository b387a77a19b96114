/*
 * Sends each decoded barcode to the app as an onScan call on the scanner channel.
 */
package printer

import com.android.decode.BarcodeManager

class ScanReadListener : BarcodeManager.ReadListener {
    override fun onRead(text: String) {
        ScannerRegistry.channel?.invokeMethod("onScan", text)
    }
}
