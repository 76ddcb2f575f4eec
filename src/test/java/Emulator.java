import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a MIDlet in MicroEmulator without a window, inside the test JVM, on a 176x208 full screen.
 * The MIDlet is loaded by the test's own class loader, so a test reads and calls its objects directly.
 * The emulator keeps static state: start one MIDlet per JVM (Surefire forks one JVM per test class).
 * An exception that escapes a MIDlet thread (the game loop, or a key handler on the emulator's
 * event thread, which then dies) fails the next press, release or sync.
 */
public final class Emulator {
    /**
     * Written by whichever thread dies and read by the test thread. Never cleared, so after one
     * uncaught exception every later check in this JVM fails.
     */
    private static volatile Throwable failure;

    private Emulator() {
    }

    /** Constructs and starts the MIDlet; returns once its startApp and setCurrent are done. */
    public static MIDlet start(String midletClass) throws InterruptedException {
        // Installed before the emulator starts, so an exception thrown during startApp or the
        // first frames is caught as well.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            failure = e;
            System.err.print("Exception in thread \"" + t.getName() + "\" ");
            e.printStackTrace();
        });
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "176", "208", midletClass});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Fails here if this MIDlet did not become current, rather than at the first key with a
        // less direct error.
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet " + midletClass + " did not start");
        }
        // Waits for the events startApp queued, including setCurrent, to be handled before the
        // MIDlet is returned.
        sync();
        return m;
    }

    /** Polls until the value is non-null and not false; fails after timeoutMs. */
    public static <T> T await(Callable<T> value, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Checked before each poll, so a dead MIDlet thread is reported at once instead of as
            // a timeout.
            check();
            T v = value.call();
            // Any non-null result other than Boolean.FALSE ends the wait, so a Callable returning
            // Integer 0 counts as done.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // The deadline is checked after the call, so the value is read at least once even with
            // timeoutMs 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Thread.sleep(10);
        }
    }

    /** Phone key codes, as the canvas gets them: -1..-4 up/down/left/right, -5 fire, -6/-7 soft keys, '0'..'9', '*', '#'. */
    public static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        sync();
    }

    public static void release(int keyCode) throws InterruptedException {
        display().keyReleased(keyCode);
        sync();
    }

    /** Press, hold 100 ms (a few 40 ms game frames, so a game loop polling key state sees it), release. */
    public static void key(int keyCode) throws InterruptedException {
        press(keyCode);
        Thread.sleep(100);
        release(keyCode);
    }

    /** Waits until the emulator's event thread has handled every event queued so far (keys, repaints). */
    public static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs behind the events already posted, so the latch opens only after they
        // are handled.
        display().getDisplay().callSerially(done::countDown);
        long end = System.currentTimeMillis() + 5000;
        // Short waits let an exception on the event thread surface within about 10 ms. If that
        // thread died, the latch never opens and check reports why.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            check();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("emulator event thread busy for 5 s");
            }
        }
        // Catches an exception thrown by an event that ran just before the latch opened.
        check();
    }

    /** A copy of the screen as last painted (176x208), or null before the first paint. */
    public static BufferedImage screen() {
        // The cast holds only for the J2SE device this emulator runs.
        J2SEMutableImage img = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (img == null) {
            return null;
        }
        // Drawn into a new image, so later paints do not change what the test holds. The size
        // matches the screen set in start.
        BufferedImage copy = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(img.getImage(), 0, 0, null);
        return copy;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static void check() {
        if (failure != null) {
            throw new AssertionError("uncaught exception in a MIDlet thread", failure);
        }
    }
}
