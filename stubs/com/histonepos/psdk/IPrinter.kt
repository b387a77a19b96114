// Stand-in for the POS device's printer (a device).
package com.histonepos.psdk

interface IPrinter {
    fun getStatus(): Int
    fun reset()
    fun write(data: ByteArray)
    fun createJob(): ByteArray
    fun submitJob(job: ByteArray): Int
}
