/*
 * Static slots for the bound device service, printer and cash drawer, which ServiceBinder and
 * PrinterServiceCallback set and clear.
 */
package devices;

import com.histonepos.psdk.ICashDrawer;
import com.histonepos.psdk.IDeviceService;
import com.histonepos.psdk.IPrinter;

public class ServiceHolder {
    public static IDeviceService deviceService;
    public static IPrinter printer;
    public static ICashDrawer cashDrawer;
}
