package printer

import android.content.Context
import android.widget.Toast

import devices.ServiceHolder
import smartpos.ServiceBinder

class PrinterServiceCallback(
    val context: Context
) : ServiceBinder.Callback {

    override fun onServiceConnected() {
        val deviceService = ServiceHolder.deviceService ?: return
        ServiceHolder.printer = deviceService.getPrinter()
        ServiceHolder.cashDrawer = deviceService.getCashDrawer()
        Toast.makeText(
            context, "Connect Printer & Cashdrawer", Toast.LENGTH_SHORT
        ).show()
    }
}
