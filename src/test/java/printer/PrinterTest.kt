/*
 * Robolectric tests of the printer channel. Each test serves a PosService for the bind and
 * attaches the plug-in. It then calls printer methods through CallChannel.call and checks the
 * answers, the ServiceHolder slots, the printer's output and the latest toast. The setup clears
 * the printer and cash-drawer slots because ServiceHolder is static and would otherwise keep a
 * connection from an earlier test.
 */
package printer

import android.content.ComponentName
import android.os.Looper
import channels.CallChannel
import com.histonepos.psdk.PosService
import devices.ServiceHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import smartpos.ServiceBinder

@RunWith(RobolectricTestRunner::class)
class PrinterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pos = PosService()

    @Before
    fun attach() {
        ServiceHolder.printer = null
        ServiceHolder.cashDrawer = null
        // Any bindService for this component connects to pos, so register succeeds without a
        // device.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.histonepos.psdk", "PosService"), pos)
        // A new CallChannel with the same name replaces the previous test's channel in
        // CallChannel's map.
        PrinterScannerPlugin().onAttached(app)
    }

    /**
     * The answer is whatever the handler passed to success, or NotImplemented.
     */
    private fun call(method: String, arguments: Any? = null) = CallChannel.call("printer", method, arguments)

    private fun register() {
        assertEquals(true, call("register"))
        // Idling runs the posted connection callback, which fills ServiceHolder and shows the
        // connect toast.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registerConnectsPrinterAndDrawer() {
        register()
        assertSame(pos.printer, ServiceHolder.printer)
        assertSame(pos.cashDrawer, ServiceHolder.cashDrawer)
        assertEquals("Connect Printer & Cashdrawer", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkPrinterStatusAnswersTheStatus() {
        register()
        // The printer starts in state 0, which the handler answers with 0 and reports as
        // available.
        assertEquals(0, call("checkPrinterStatus"))
        assertEquals("Printer status: Printer available", ShadowToast.getTextOfLatestToast())
        // getStatus returns this state directly, so both the answer and the toast change with it.
        pos.printer.state = -1
        assertEquals(-1, call("checkPrinterStatus"))
        assertEquals("Printer status: Out of paper", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun printPrintsTheBytesUnlessOutOfPaper() {
        register()
        // The bytes arrive as the ints 72, 105 and 10 and must come out as those three bytes.
        assertEquals(true, call("print", mapOf("bytes" to listOf(72, 105, 10))))
        assertArrayEquals(byteArrayOf(72, 105, 10), pos.printer.printed.toByteArray())
        pos.printer.state = -1
        // With state -1, submitJob writes nothing, so print answers false and printed keeps its 3
        // bytes.
        assertEquals(false, call("print", mapOf("bytes" to listOf(33))))
        assertEquals(3, pos.printer.printed.size())
    }

    @Test
    fun openCashdrawerOpensIt() {
        register()
        // The drawer starts at status 1 and reads 0 once opened.
        assertEquals(1, call("checkCashdrawerStatus"))
        assertEquals(true, call("openCashdrawer"))
        assertEquals(0, call("checkCashdrawerStatus"))
        assertEquals("Cashdrawer status: Opened", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unregisterDisconnects() {
        register()
        assertEquals(true, call("unregister"))
        // Unregister must unbind with ServiceBinder.instance's shared connection.
        assertTrue(shadowOf(app).unboundServiceConnections.contains(ServiceBinder.instance.connection))
        assertNull(ServiceHolder.deviceService)
        assertNull(ServiceHolder.printer)
        assertNull(ServiceHolder.cashDrawer)
        assertEquals("Disconnect Printer & Cashdrawer", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun answersWithoutServiceAndRefusesUnknownMethods() {
        // Without register no service is connected, so each call gets its fallback answer: false,
        // -3, false and -1.
        assertEquals(false, call("print", mapOf("bytes" to listOf(65))))
        assertEquals(-3, call("checkPrinterStatus"))
        assertEquals(false, call("openCashdrawer"))
        assertEquals(-1, call("checkCashdrawerStatus"))
        // A method the handler does not know comes back as CallChannel.NotImplemented.
        assertSame(CallChannel.NotImplemented, call("cut"))
    }
}
