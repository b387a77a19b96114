/*
 * Holds one shared ServiceConnection for the device service. On connect it stores the service's
 * interface in ServiceHolder and then notifies the callback; on disconnect it clears all three
 * ServiceHolder slots.
 */
package smartpos

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

import com.histonepos.psdk.IDeviceService
import devices.ServiceHolder

class ServiceBinder {
    interface Callback {
        fun onServiceConnected()
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var callback: Callback? = null

    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // This is assigned before the callback runs, because PrinterServiceCallback reads it.
            ServiceHolder.deviceService = IDeviceService.Stub.asInterface(service)
            callback?.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            ServiceHolder.deviceService = null
            ServiceHolder.printer = null
            ServiceHolder.cashDrawer = null
        }
    }

    companion object {
        /**
         * Binding and unbinding must use this one instance's connection, and PrinterTest checks
         * that unbind used it.
         */
        val instance = ServiceBinder()
    }
}
