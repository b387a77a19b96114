/*
 * Once the device service connects, copies its printer and cash drawer into ServiceHolder and
 * shows a toast on the given context.
 */
package printer

import android.content.Context
import android.widget.Toast

import devices.ServiceHolder
import smartpos.ServiceBinder

class PrinterServiceCallback(
    val context: Context
) : ServiceBinder.Callback {

    override fun onServiceConnected() {
        // Runs after ServiceBinder has set deviceService.
        ServiceHolder.printer = ServiceHolder.deviceService.getPrinter()
        ServiceHolder.cashDrawer = ServiceHolder.deviceService.getCashDrawer()
        Toast.makeText(
            context, "Connect Printer & Cashdrawer", Toast.LENGTH_SHORT
        ).show()
    }
}
