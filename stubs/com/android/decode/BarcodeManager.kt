// Stand-in for the m82's barcode decoder SDK (a device). A host makes the device read with BarcodeManager.read.
package com.android.decode

class BarcodeManager {
    interface ReadListener {
        fun onRead(text: String)
    }

    private val listeners = mutableListOf<ReadListener>()
    private var decoding = true

    init {
        managers.add(this)
    }

    fun isInitialized() = managers.contains(this)

    fun addReadListener(listener: ReadListener) {
        listeners.add(listener)
    }

    fun removeReadListener(listener: ReadListener) {
        listeners.remove(listener)
    }

    fun stopDecode() {
        decoding = false
    }

    fun release() {
        managers.remove(this)
    }

    companion object {
        private val managers = mutableListOf<BarcodeManager>()

        /** The device reads a barcode: every manager not released and still decoding hands it on. */
        fun read(text: String) {
            managers.filter { it.decoding }.flatMap { it.listeners }.forEach { it.onRead(text) }
        }
    }
}
