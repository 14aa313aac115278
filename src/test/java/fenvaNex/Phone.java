package fenvaNex;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the game as the phone does (MicroEmulator headless, in this JVM, once) and drives it
 * with key codes on the phone's event thread, where its key events and paints run.
 */
final class Phone {

    static PMIDlet midlet;

    private Phone() {
    }

    /**
     * The emulator is booted once per JVM, and every test class shares the same game and in-memory
     * record store.
     */
    static synchronized PMIDlet boot() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "fenvaNex.PMIDlet"});
            // Waiting for introScreen to be null keeps tests from driving the intro before the
            // game screen is shown.
            waitFor("initGame to build the screens and show the game", () -> MIDletBridge.getCurrentMIDlet() instanceof PMIDlet
                    && get(MIDletBridge.getCurrentMIDlet(), "introScreen") == null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
            midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Runs the code on the event thread, between two paints, and waits for it. */
    static void onPhone(final Runnable code) throws Exception {
        // thrown[0] is written before done.set, so once done reads true the thread that waits also
        // sees it.
        final Throwable[] thrown = new Throwable[1];
        final AtomicBoolean done = new AtomicBoolean();
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.set(true);
        });
        waitFor("the phone's event thread to run the code", done::get);
        // Errors, including failed asserts, are rethrown as they are; anything else is wrapped so
        // the test fails with its cause attached.
        if (thrown[0] instanceof Error) {
            throw (Error) thrown[0];
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** Presses and releases each key in turn. */
    static void press(int... keys) throws Exception {
        for (final int key : keys) {
            // Every key is released before the next one, so the game never sees two keys held at
            // once.
            hold(key);
            release(key);
        }
    }

    static void hold(final int key) throws Exception {
        onPhone(() -> midlet.gameScreen.keyPressed(key));
    }

    static void release(final int key) throws Exception {
        onPhone(() -> midlet.gameScreen.keyReleased(key));
    }

    /** Paints the game screen once, as the phone would, on an image of the screen's size. */
    static Image paint() throws Exception {
        final Image screen = Image.createImage(128, 128);
        onPhone(() -> midlet.gameScreen.paint(screen.getGraphics()));
        return screen;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Checks every 20 ms and gives up after 30 s; fail throws, so it never returns on a
        // timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Reads a field the game keeps private. */
    static Object get(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
