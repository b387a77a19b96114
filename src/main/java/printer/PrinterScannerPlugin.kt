/*
 * Attaches the printer and scanner call channels to their own PrinterScannerHandler instances.
 */
package printer

import android.content.Context

import channels.CallChannel

class PrinterScannerPlugin {
    fun onAttached(context: Context) {
        CallChannel("printer").setMethodCallHandler(PrinterScannerHandler(context, 0))
        val scanner = CallChannel("scanner")
        scanner.setMethodCallHandler(PrinterScannerHandler(context, 1))
        // Scans go out through this stored channel, and any scan that comes before it is set is
        // dropped.
        ScannerRegistry.channel = scanner
    }
}
