// Stand-in for the POS device service (a device): the interface that its binder serves.
package com.histonepos.psdk

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface IDeviceService : IInterface {
    fun getPrinter(): IPrinter
    fun getCashDrawer(): ICashDrawer

    abstract class Stub : Binder(), IDeviceService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.histonepos.psdk.IDeviceService"

            fun asInterface(binder: IBinder?): IDeviceService? =
                binder?.queryLocalInterface(DESCRIPTOR) as IDeviceService?
        }
    }
}
