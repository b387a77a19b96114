// Stand-in for the POS device's cash drawer (a device).
package com.histonepos.psdk

interface ICashDrawer {
    fun open(): Int
    fun getStatus(): Int
}
