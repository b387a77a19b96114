/*
 * Shared scanner state: the decoder, its listener, a registration flag and the outgoing channel,
 * plus a receiver that turns scan broadcasts into onScan calls.
 */
package printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.android.decode.BarcodeManager

import channels.CallChannel

object ScannerRegistry {
    var barcodeManager: BarcodeManager? = null
    lateinit var readListener: BarcodeManager.ReadListener
    var receiverRegistered = false
    var channel: CallChannel? = null

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Two actions carry the code in their own extra, and every other action is read from
            // scannerdata; a missing extra sends null.
            val text = when (intent.action) {
                "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED" -> intent.getStringExtra("data")
                "com.kte.scan.result" -> intent.getStringExtra("code")
                else -> intent.getStringExtra("scannerdata")
            }
            channel?.invokeMethod("onScan", text)
        }
    }
}
