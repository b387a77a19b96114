/*
 * Routes calls that arrive on a call channel either to a printer and cash drawer (when kind is 0)
 * or to a barcode scanner (any other kind), and answers each call through its CallResult exactly
 * once. The printer side binds an external service through the shared ServiceBinder singleton, and
 * its other methods only do work once ServiceHolder holds a printer or cash drawer, so "register"
 * has to come first. The scanner side picks, by device model, either a BarcodeManager with a read
 * listener or a broadcast receiver. It records what it set up in ScannerRegistry, so that repeated
 * register or unregister calls do not set things up twice or tear them down twice.
 */
package printer

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.RemoteException
import android.util.Log
import android.widget.Toast

import com.android.decode.BarcodeManager

import channels.CallChannel
import channels.CallResult
import channels.MethodInvocation
import devices.ServiceHolder
import smartpos.ServiceBinder

/**
 * kind is read on every call: only 0 selects the printer and drawer methods, and every other value
 * selects the scanner methods.
 */
class PrinterScannerHandler(
    val context: Context, val kind: Int
): CallChannel.CallHandler {

    @Throws(RemoteException::class)
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        // Each branch below ends in a single result.success or result.notImplemented call, so the
        // caller always gets exactly one reply.
        when(kind){
            0 -> {
                when(call.method){
                    "register" -> {
                        // binder.context and binder.callback are set before bindService, because
                        // the bind itself goes through binder.context and the same singleton is
                        // used again by "unregister".
                        val binder = ServiceBinder.instance
                        val serviceCallback = PrinterServiceCallback(
                            context
                        )
                        binder.context = context
                        binder.callback = serviceCallback
                        val intent = Intent()
                        // The intent names only a package, with no action or component, so the
                        // bind is aimed at that package's service.
                        intent.setPackage("com.histonepos.psdk")
                        val bret: Boolean = binder.context.bindService(
                            intent,  binder.connection, Context.BIND_AUTO_CREATE
                        )
                        Log.i("ADK", "SmartService register: bindService bret =${bret}")
                        // The reply is true whatever bindService returned; bret only goes to the
                        // log.
                        result.success(true)
                    }

                    "unregister" -> {
                        // Clearing the holders first means that print and drawer calls made after
                        // this return their failure values (false, -1, -3) at once, even before
                        // the unbind completes.
                        ServiceHolder.deviceService = null
                        ServiceHolder.printer = null
                        ServiceHolder.cashDrawer = null

                        /**
                         * ADK service.
                         * unregister printer service after used
                         */
                        val binder = ServiceBinder.instance
                        val connection = binder.connection
                        // Unbinding happens only when the binder has a connection object to pass.
                        if (connection != null) {
                            binder.context.unbindService(connection)
                        }
                        Toast.makeText(
                            context, "Disconnect Printer & Cashdrawer", Toast.LENGTH_SHORT
                        ).show()
                        result.success(true)
                    }

                    "openCashdrawer" -> {
                        // Stays -1 when no drawer is held, so the reply is false unless open()
                        // returns exactly 0.
                        var statecheck = -1

                        /**
                         * Call the service to open the drawer.
                         */
                        val cashDrawer = ServiceHolder.cashDrawer
                        if (cashDrawer != null) {
                            statecheck = cashDrawer.open()
                        }
                        result.success(statecheck == 0)
                    }

                    "checkCashdrawerStatus" -> {
                        // The raw status goes back to the caller; it stays -1 when no drawer is
                        // held or when the remote call throws.
                        var status = -1
                        try {
                            /**
                             * Get the current drawer status
                             * first, determine if the service exists
                             * second, get the drawer status
                             */
                            val cashDrawer = ServiceHolder.cashDrawer
                            if (cashDrawer != null) {
                                status = cashDrawer.getStatus()
                                // Only status 0 is shown as "Opened"; every other value, including
                                // errors, is shown as "Closed".
                                Toast.makeText(
                                    context,
                                    "Cashdrawer status: ${if (status == 0) "Opened" else "Closed"}",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        result.success(status)
                    }

                    "checkPrinterStatus" -> {
                        // Starting at -3 means that a missing printer is reported with the same
                        // code as an offline printer in the table below.
                        var statecheck = -3
                        val printer = ServiceHolder.printer
                        if (printer != null) {
                            try {
                                /**
                                *   0	    Printer available
                                *   -1	    Out of paper
                                *   1	    Less paper
                                *   -2	    Printer cover never closed
                                *   -3	    Printer offline
                                *   -10	Unknown issue
                                */
                                statecheck = printer.getStatus()

                                // Codes missing from the table, for example 2, are shown as
                                // "Unknown", but the raw code is still what gets returned.
                                val statusText = when (statecheck) {
                                    0 -> "Printer available"
                                    -1 -> "Out of paper"
                                    1 -> "Less paper"
                                    -2 -> "Printer cover never closed"
                                    -3 -> "Printer offline"
                                    -10 -> "Unknown issue"
                                    else -> "Unknown"
                                }

                                Toast.makeText(
                                    context,
                                    "Printer status: $statusText",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: RemoteException) {
                                e.printStackTrace()
                            }
                        }
                        result.success(statecheck)
                    }

                    "print" -> {
                        // 将 List<Int> 转换为 ByteArray
                        val data = (call.argument("bytes") as List<Int>)
                            .map { it.toByte() }
                            .toByteArray()

                        // Before this, data was built by keeping only the low 8 bits of each Int
                        // (200 becomes -56, 256 becomes 0); ret stays -1 unless submitJob runs.
                        var ret = -1
                        val printer = ServiceHolder.printer
                        if (printer != null) {
                            try{
                                // The steps run in order: reset, write the bytes, create a job,
                                // then submit it. Success means that submitJob returned exactly 0.
                                printer.reset()
                                ServiceHolder.printer.write(data);
                                val job = ServiceHolder.printer.createJob()
                                ret = ServiceHolder.printer.submitJob(job);
                            }catch (e: RemoteException){
                                e.printStackTrace();
                            }
                        }
                        result.success(ret == 0)
                    }

                    else -> {
                        // Method names not listed above fall through to notImplemented.
                        result.notImplemented()
                    }
                }

            }
            else ->{
                when(call.method) {
                    "register" -> {
                        // 注册扫描接收器
                        var rst = false
                        // The model checked here uses the BarcodeManager API, and every other
                        // device falls back to a broadcast receiver.
                        if (Build.MODEL == "m82") {
                            try {
                                // A manager that already exists is kept as it is, and the call
                                // still reports success.
                                if (ScannerRegistry.barcodeManager !== null) {
                                    Log.i("scanner", "BarcodeManager already registered")
                                } else {
                                    val manager = BarcodeManager()
                                    // The return value of isInitialized is discarded; nothing here
                                    // waits on it.
                                    manager.isInitialized()
                                    ScannerRegistry.barcodeManager = manager

                                    // The listener is stored in ScannerRegistry so that
                                    // "unregister" can remove the same instance it added.
                                    ScannerRegistry.readListener = ScanReadListener()
                                    manager.addReadListener(ScannerRegistry.readListener)
                                }
                                // rst becomes true only if no exception was thrown above.
                                rst = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // The flag guards against registering the shared receiver twice; a
                            // repeat call just reports success.
                            if (ScannerRegistry.receiverRegistered) {
                                Log.i("scanner", "Broadcast receiver already registered")
                                rst = true
                            } else {
                                val filter = IntentFilter()
                                // Only one action goes into the filter: first by manufacturer,
                                // then by model, otherwise a default action.
                                if (Build.MANUFACTURER == "SUNMI") {
                                    filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")
                                } else if (Build.MODEL == "SmartPDA") {
                                    // 对 SmartPDA
                                    filter.addAction("com.kte.scan.result")
                                } else {
                                    filter.addAction("com.android.server.scannerservice.broadcast")
                                }
                                // Int.MAX_VALUE gives this receiver the highest priority, so it
                                // comes first among receivers of an ordered broadcast.
                                filter.priority = Int.MAX_VALUE
                                // The shared ScannerRegistry.receiver is registered, so
                                // "unregister" can later pass the same object.
                                context.registerReceiver(ScannerRegistry.receiver, filter)
                                ScannerRegistry.receiverRegistered = true
                                rst = true
                            }
                        }
                        result.success(rst)
                    }
                    "unregister" -> {
                        // 取消注册扫描接收器
                        if (Build.MODEL == "m82") {
                            try {
                                if (ScannerRegistry.barcodeManager != null) {
                                    // The manager is stopped, its listener removed and the manager
                                    // released before the reference is nulled, so a later
                                    // "register" builds a fresh manager. If any step throws, the
                                    // reference stays set.
                                    ScannerRegistry.barcodeManager!!.stopDecode()
                                    ScannerRegistry.barcodeManager!!.removeReadListener(ScannerRegistry.readListener)
                                    ScannerRegistry.barcodeManager!!.release()
                                    ScannerRegistry.barcodeManager = null
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            if (ScannerRegistry.receiverRegistered) {
                                try {
                                    // The flag is cleared only after a successful unregister; an
                                    // IllegalArgumentException leaves it true.
                                    context.unregisterReceiver(ScannerRegistry.receiver)
                                    ScannerRegistry.receiverRegistered = false
                                } catch (e: IllegalArgumentException) {
                                    // Receiver already unregistered
                                    Log.w("scanner", "Receiver was not registered")
                                }
                            }
                        }
                        // Unregister always answers true, even if an exception was caught above.
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }
}
