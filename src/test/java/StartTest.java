import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Boots the MIDlet in MicroEmulator, in this JVM and without a window (org.microemu.app.Headless,
 * RMS in memory, so every run is a first run), and checks that the start reaches its first
 * screen, the master password prompt, painted on the host canvas.
 * MicroEmulator loads the MIDlet's classes through its own class loader, so the host (Device) is
 * read through that loader, with method handles (core reflection would make that loader define
 * JDK accessor classes, which it cannot).
 */
public class StartTest {

    @Test(timeout = 60000)
    public void startReachesPasswordScreen() throws Throwable {
        org.microemu.app.Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem",
                "FileManagerMidlet" });

        MIDlet midlet = null;
        // This wait has no deadline of its own. The 60 s test timeout bounds it and the wait
        // below.
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null) {
            Thread.sleep(50);
        }
        // Compared by name: the emulator's loader defines the class, so a class literal here would
        // be another class.
        assertTrue(midlet.getClass().getName().equals("FileManagerMidlet"));
        ClassLoader loader = midlet.getClass().getClassLoader();
        // Device and every type in the handle signatures come from that loader. The same names
        // from the test's loader would not match.
        Class device = loader.loadClass("Device");
        // publicLookup finds public members only.
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        Object host = lookup.findStatic(device, "getInstance", MethodType.methodType(device)).invoke();
        MethodHandle current = lookup.findVirtual(device, "getCurrent", MethodType.methodType(loader.loadClass("Screen")));
        MethodHandle frame = lookup.findVirtual(device, "getFrame", MethodType.methodType(javax.microedition.lcdui.Image.class));
        MethodHandle pending = lookup.findVirtual(device, "hasPendingRedraw", MethodType.methodType(boolean.class));
        MethodHandle started = lookup.findVirtual(device, "isStarted", MethodType.methodType(boolean.class));
        Class inputScreen = loader.loadClass("InputScreen");

        Object screen = null;
        // Waits for the input screen with no redraw pending and a frame painted, so the pixels
        // read are the prompt's.
        while (screen == null || !inputScreen.isInstance(screen) || ((Boolean) pending.invoke(host)).booleanValue()
                || frame.invoke(host) == null) {
            Thread.sleep(50);
            screen = current.invoke(host);
        }
        assertTrue(((Boolean) started.invoke(host)).booleanValue());

        javax.microedition.lcdui.Image image = (javax.microedition.lcdui.Image) frame.invoke(host);
        assertNotNull(image);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int first = rgb[0];
        int other = 0;
        // Counts pixels unlike the top-left one. More than w means more than a row's worth
        // differs.
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] != first) {
                other++;
            }
        }
        // The prompt is drawn: title, message, text field and soft keys leave more than a plain fill.
        assertTrue("frame is one plain colour", other > w);
    }
}
