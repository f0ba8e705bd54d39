package weather;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEMutableImage;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the MIDlet in MicroEmulator against the stand-in server from stubs/ and acts on its
 * screens as a user does. The app's classes are reached through the running MIDlet's class
 * loader, so the helpers also work on a MIDlet that MicroEmulator loaded itself.
 */
abstract class MidletTestSupport {

    /**
     * Shared by the tests of a class. stopServer ends the process when the class finishes.
     */
    static Process server;
    static MIDlet midlet;

    /** Starts stubs/WeatherServer.java on a free loopback port and points the app at it. */
    static void startServer(String... extra) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed so the server process
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // Launches the server source file with this JDK's java launcher. Extra arguments follow
        // the port, e.g. "-1".
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/WeatherServer.java", "" + port));
        cmd.addAll(Arrays.asList(extra));
        server = new ProcessBuilder(cmd).inheritIO().start();
        System.setProperty("weather.server", "127.0.0.1:" + port);
        // Polls every 100 ms for up to 60 s until a connection to the port succeeds.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (Exception notYet) {
            }
        }
        fail("stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    /** The forecast index as the record store holds it, not as WeatherStore keeps it in memory. */
    static java.util.Hashtable storedIndex() throws Exception {
        // Clearing indexLoaded makes loadIndex read the record store again.
        Field loaded = WeatherStore.class.getDeclaredField("indexLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        return WeatherStore.loadIndex();
    }

    /** Runs the steps with the app pointed at a port where no server listens. */
    static void withoutServer(Action steps) throws Exception {
        // Nothing is expected to listen on loopback port 1, so every connection is refused.
        withServerAt("127.0.0.1:1", steps);
    }

    /** Runs the steps with the app pointed at a server that answers every request with this XML. */
    static void withServerAnswering(String xml, Action steps) throws Exception {
        final byte[] body = xml.getBytes("UTF-8");
        // Backlog 0 takes the system default. Port 0 picks a free port.
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", ex -> {
            // The content length counts bytes, which is why the XML is encoded before the handler
            // runs.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixed.start();
        try {
            withServerAt("127.0.0.1:" + fixed.getAddress().getPort(), steps);
        } finally {
            // Stops at once, without waiting for open exchanges.
            fixed.stop(0);
        }
    }

    /** Runs the steps with the app pointed at the server at this host:port. */
    static void withServerAt(String address, Action steps) throws Exception {
        // The previous address is restored even when the steps fail, so later steps reach the
        // regular server again.
        String before = System.getProperty("weather.server");
        System.setProperty("weather.server", address);
        try {
            steps.run();
        } finally {
            System.setProperty("weather.server", before);
        }
    }

    /** Starts the MIDlet in MicroEmulator's Headless host on the test's class loader. */
    static WeatherMIDlet start() throws Exception {
        // With the system class loader, the app's classes are the test's own, so their statics can
        // be read and set directly.
        Headless.main(new String[] {"--usesystemclassloader", "weather.WeatherMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        return (WeatherMIDlet) midlet;
    }

    /**
     * Starts the MIDlet as the phone window does: MicroEmulator loads its classes itself, so
     * nothing is left over from an earlier start but the record stores it keeps on disk.
     */
    static void startFresh() throws Exception {
        // "file" keeps the record stores on disk. SavedHomeCityTest points user.home at a temp
        // directory for them.
        Headless.main(new String[] {"--rms", "file", "weather.WeatherMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** A static field of one of the running MIDlet's classes. */
    static Object staticField(String cls, String name) throws Exception {
        // Goes through the MIDlet's loader: after startFresh, the test's copy of a class is not
        // the running one.
        return midlet.getClass().getClassLoader().loadClass("weather." + cls).getField(name).get(null);
    }

    /** Waits until the navigator is on the screen and its displayable has settled. */
    static Displayable waitFor(int screen) throws Exception {
        Displayable last = null;
        int stable = 0;
        // The screen counts as settled after 4 polls in a row (about 200 ms) on the expected
        // screen number with the same displayable, and with no splash or loading canvas. Gives up
        // after 20 s.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Displayable d = current();
            String cls = d == null ? "" : d.getClass().getName();
            boolean busy = d == null || cls.equals("weather.SplashScreen")
                    || (screen != 11 && cls.equals("weather.LoadingCanvas"));
            boolean there = ((Integer) staticField("NavigationController", "screen")).intValue() == screen;
            stable = (there && !busy && d == last) ? stable + 1 : 0;
            if (stable == 4) return d;
            last = d;
        }
        fail("expected screen " + screen + " but is on " + staticField("NavigationController", "screen")
                + ": " + describe(current()));
        // Not reached: fail throws.
        return null;
    }

    static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getName() + " '" + d.getTitle() + "'";
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action on the host's event thread, in turn with its paints and key events. */
    static void serially(final Action action) throws Exception {
        // An exception thrown on the event thread is kept and rethrown here. The latch makes the
        // caller wait until the action has run.
        final Exception[] error = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Exception e) {
                    error[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) fail("the event thread is stuck");
        if (error[0] != null) throw error[0];
    }

    /** Picks the command with this label on the current screen and hands it to its listener. */
    static void command(String label) throws Exception {
        serially(pick(label));
    }

    /** The step of picking the command with this label on the current screen. */
    static Action pick(String label) throws Exception {
        final Displayable d = current();
        // The command list and listener are not public on Displayable, so they are reached by
        // reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (final Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                final CommandListener target = (CommandListener) listener.invoke(d);
                // The screen and its listener are captured now. The action then targets this
                // screen even if another is current when it runs.
                return () -> target.commandAction((Command) c, d);
            }
        }
        fail("no command '" + label + "' on " + describe(d));
        return null;
    }

    /** Presses the key of a game action on the current canvas. */
    static void press(final int gameAction) throws Exception {
        serially(key(gameAction));
    }

    /** The step of pressing the key of a game action on the current canvas. */
    static Action key(final int gameAction) throws Exception {
        final Displayable canvas = current();
        // Found only if the canvas's own class declares keyPressed, not if it only inherits it.
        final Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        // The host maps the game action to its key code.
        return () -> keyPressed.invoke(canvas, ((javax.microedition.lcdui.Canvas) canvas).getKeyCode(gameAction));
    }

    /**
     * Takes the step and returns the text that the host's own paint of the canvas it builds
     * draws, as the phone window shows it, with no paint of the test's in between.
     */
    static String shownAfter(final Action step) throws Exception {
        final StringBuffer text = new StringBuffer();
        serially(() -> {
            step.run();
            // The recorder is set up in the same event-thread turn as the step, before the host's
            // next paint, so only that paint is recorded.
            record(((WeatherMIDlet) midlet).stateManager.canvas, text);
        });
        for (long end = System.currentTimeMillis() + 20000; text.length() == 0; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("the host did not paint " + describe(current()));
        }
        // An empty turn on the event thread waits until the paint that began filling the text has
        // returned.
        serially(() -> { }); // the paint has ended
        return text.toString();
    }

    /** Points the canvas's drawing at a recorder of the strings it draws, and returns it. */
    static Graphics record(Object canvas, final StringBuffer text) throws Exception {
        // Only drawString records. drawImage throws on null, so a missing icon fails the test.
        final Graphics g = new Graphics() {
            public void setColor(int rgb) {
            }
            public void setFont(Font font) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void drawRect(int x, int y, int w, int h) {
            }
            public void drawLine(int x1, int y1, int x2, int y2) {
            }
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('\n');
            }
            public void drawImage(Image img, int x, int y, int anchor) {
                if (img == null) throw new NullPointerException("image");
            }
        };
        // the scrolling views draw into their buffer first; the host can still show it
        Field buffer = canvas.getClass().getDeclaredField("buffer");
        buffer.setAccessible(true);
        // A 1x1 image whose getGraphics returns the recorder, so buffered drawing is recorded too.
        // The canvas class must declare a field named buffer.
        buffer.set(canvas, new J2SEMutableImage(1, 1) {
            public Graphics getGraphics() {
                return g;
            }
        });
        return g;
    }

    /** Paints the current canvas and returns the text it drew, one string a line. */
    static String paint() throws Exception {
        final StringBuffer text = new StringBuffer();
        final Displayable canvas = current();
        final Graphics g = record(canvas, text);
        serially(() -> canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g));
        return text.toString();
    }

    /** From the startup prompt of a first start: searches and returns the cities found. */
    static javax.microedition.lcdui.List search(String query) throws Exception {
        waitFor(20);
        command("Yes");
        type(query);
        command("OK");
        // Screen 24 is the prompt to go online that the first search shows. Yes lets the search go
        // ahead.
        waitFor(24);
        command("Yes");
        return (javax.microedition.lcdui.List) waitFor(9);
    }

    /** Types into the field of the search form. */
    static void type(String query) throws Exception {
        ((TextField) ((Form) waitFor(8)).get(1)).setString(query);
    }

    /** From the results list: downloads the forecast of the city at this index. */
    static void download(int index) throws Exception {
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(index, true);
        // OK on a result leads to the download prompt on screen 12. Yes then opens the startup
        // view.
        command("OK");
        waitFor(12);
        command("Yes");
        waitFor(1);
    }
}
