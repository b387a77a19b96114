// Stand-in for the POS device itself: the service that a host binds, with a printer that keeps what it
// printed and a cash drawer (status 0 = open, 1 = closed).
package com.histonepos.psdk

import java.io.ByteArrayOutputStream

class PosService : IDeviceService.Stub() {
    val printer = Printer()
    val cashDrawer = CashDrawer()

    override fun getPrinter(): IPrinter = printer
    override fun getCashDrawer(): ICashDrawer = cashDrawer

    class Printer : IPrinter {
        /** 0 available, -1 out of paper, 1 less paper, -2 cover open, -3 offline, -10 unknown. */
        var state = 0
        val printed = ByteArrayOutputStream()
        private val buffer = ByteArrayOutputStream()

        override fun getStatus() = state
        override fun reset() = buffer.reset()
        override fun write(data: ByteArray) = buffer.write(data)
        override fun createJob(): ByteArray = buffer.toByteArray()

        override fun submitJob(job: ByteArray): Int {
            if (state == 0) printed.write(job)
            return state
        }
    }

    class CashDrawer : ICashDrawer {
        private var status = 1

        override fun open(): Int {
            status = 0
            return 0
        }

        override fun getStatus() = status
    }
}
