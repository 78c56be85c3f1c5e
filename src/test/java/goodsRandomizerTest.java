/*
 * Drives goodsRandomizer end to end through its real Swing windows and checks the files it leaves
 * behind. A security manager installed once per class turns each System.exit into a
 * SecurityException and sets the exited flag, which the tests poll. Each test seeds files with
 * write, launches the program on its own thread with start, and presses buttons with click.
 * Buttons and other components are located by polling find, which walks showing windows with
 * search. Results are then checked with read and backups, and every test runs against an emptied
 * folder with the previous run's windows disposed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real dialogs and frame of goodsRandomizer in the working folder that surefire sets
 * (target/test-work). The program ends every path with System.exit, which is caught here.
 */
public class goodsRandomizerTest {

    static final File DIR = new File(System.getProperty("user.dir"));
    /**
     * Three goods: two commodity_ entries priced 100 and 1, and a tool_c entry priced 250 that the
     * first test expects to come back unchanged.
     */
    static final String GOODS = "; sample\n[Good]\nnickname = commodity_a\nlabel = A\nunit = ton\nvolume = 1\nPrice = 100\n"
            + "[Good]\nnickname = commodity_b\nlabel = B\nunit = ton\nvolume = 1\nPrice = 1\n"
            + "[Good]\nnickname = tool_c\nlabel = C\nunit = piece\nvolume = 1\nPrice = 250\n";
    /**
     * Set on the program's thread or the event thread and polled from the test thread, hence
     * volatile; start clears it before each launch.
     */
    static volatile boolean exited;
    static SecurityManager before;

    @BeforeClass
    public static void catchExit() {
        before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only exits are intercepted.
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                // setDefaultCloseOperation(EXIT_ON_CLOSE) asks too; only a real exit ends the program
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    // The exception unwinds the program's own call stack, ending its path without
                    // stopping the JVM running the tests.
                    if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")) {
                        exited = true;
                        throw new SecurityException("program ended");
                    }
                }
            }
        });
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(before);
    }

    @Before
    public void cleanFolder() {
        // Each test starts from an empty folder, so file counts such as DIR.list().length reflect
        // only what that test and the program created.
        for (File f : DIR.listFiles()) {
            f.delete();
        }
    }

    @After
    public void closeWindows() throws Exception {
        onEdt(() -> {
            // Disposes leftover frames and dialogs so the next test's find cannot pick up a window
            // from an earlier run.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void randomizeAndFinishWritesNewPricesAndKeepsBackup() throws Exception {
        write("Goods.ini", GOODS);
        start();
        click("Randomize Commodity Prices");
        click("10%");
        JFrame frame = frame();
        // The frame shows the original text on the west side and the randomized text on the east
        // side; the preview must match the Goods.new file written before Finish.
        assertEquals(GOODS, pane(frame, BorderLayout.WEST).getText());
        String shown = pane(frame, BorderLayout.EAST).getText();
        assertEquals(shown, read("Goods.new"));
        click("Finish");
        waitFor(() -> exited);

        // Splitting with limit -1 keeps the trailing empty string after the final newline, so both
        // arrays have the same length, 20 here.
        String[] lines = read("Goods.ini").split("\n", -1);
        String[] old = GOODS.split("\n", -1);
        assertEquals(old.length, lines.length);
        assertPrice(100, lines[6]);
        assertPrice(2, lines[12]);
        for (int i = 0; i < old.length; i++) {
            if (i != 6 && i != 12) {
                assertEquals(old[i], lines[i]);
            }
        }
        assertEquals(shown, read("Goods.ini"));
        assertFalse(new File(DIR, "Goods.new").exists());
        String[] backups = backups();
        assertEquals(1, backups.length);
        // The backup name carries a numeric prefix in parentheses, for example
        // (1)Goods.ini.backup, and holds the untouched original text.
        assertTrue(backups[0], backups[0].matches("\\(\\d+\\)Goods\\.ini\\.backup"));
        assertEquals(GOODS, read(backups[0]));
    }

    @Test
    public void closingTheRandomizeWindowKeepsGoodsIni() throws Exception {
        write("Goods.ini", GOODS);
        start();
        click("Randomize Commodity Prices");
        click("5%");
        closeWindow();
        waitFor(() -> exited);
        assertEquals(GOODS, read("Goods.ini"));
        // Closing the window leaves the preview file in place but never replaces Goods.ini or
        // makes a backup.
        assertTrue(new File(DIR, "Goods.new").exists());
        assertEquals(0, backups().length);
    }

    @Test
    public void restoreSwapsTheChosenBackupWithGoodsIni() throws Exception {
        write("Goods.ini", "current\n");
        write("(1)Goods.ini.backup", "first\n");
        write("(2)Goods.ini.backup", "second\n");
        start();
        click("Restore a Backup");
        JList list = find(JList.class, l -> l.getModel().getSize() > 0);
        assertArrayEquals(new String[] {"(1)Goods.ini.backup", "(2)Goods.ini.backup"}, sorted(list));
        // The list order is not assumed, so the index of (2)Goods.ini.backup is looked up before
        // selecting it.
        int second = "(2)Goods.ini.backup".equals(list.getModel().getElementAt(0)) ? 0 : 1;
        onEdt(() -> {
            list.setSelectedIndex(second);
            // A single click at (5,5) is what makes the program load the selected backup into the
            // east pane, as checked next.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        assertEquals("second\n", pane(frame(), BorderLayout.EAST).getText());
        click("Backup File");
        waitFor(() -> exited);
        assertEquals("second\n", read("Goods.ini"));
        // Restoring swaps the files: the chosen backup becomes Goods.ini and the old Goods.ini
        // takes the backup's name.
        assertEquals("current\n", read("(2)Goods.ini.backup"));
        assertEquals("first\n", read("(1)Goods.ini.backup"));
    }

    @Test
    public void leavingRestoreWithCancelOrCloseBoxRenamesNothing() throws Exception {
        write("Goods.ini", "current\n");
        write("(1)Goods.ini.backup", "first\n");
        start();
        click("Restore a Backup");
        click("Cancel");
        waitFor(() -> exited);
        assertEquals("current\n", read("Goods.ini"));
        assertEquals("first\n", read("(1)Goods.ini.backup"));

        // A second launch in the same test; start resets exited so the next waitFor waits for this
        // run's exit.
        start();
        click("Restore a Backup");
        closeWindow();
        waitFor(() -> exited);
        assertEquals("current\n", read("Goods.ini"));
        assertEquals("first\n", read("(1)Goods.ini.backup"));
        // Only the two seeded files remain, so neither way out created a file.
        assertEquals(2, DIR.list().length);
    }

    @Test
    public void cancelInTheFirstDialogEndsAndWritesNothing() throws Exception {
        start();
        click("Cancel");
        waitFor(() -> exited);
        assertEquals(0, DIR.list().length);
    }

    @Test
    public void missingGoodsIniOrBackupsShowAnErrorAndEnd() throws Exception {
        start();
        click("Randomize Commodity Prices");
        click("25%");
        message("Error reading Goods.ini");
        assertEquals(0, DIR.list().length);

        start();
        click("Restore a Backup");
        message("Error reading Goods.ini");
        assertEquals(0, DIR.list().length);

        // With Goods.ini present but no backup files, the restore path reports that there is
        // nothing to restore instead of a read error.
        write("Goods.ini", GOODS);
        start();
        click("Restore a Backup");
        message("No Files To Restore");
        assertEquals(GOODS, read("Goods.ini"));
        assertEquals(1, DIR.list().length);
    }

    static void assertPrice(int old, String line) {
        // Integer division gives the accepted results of a 10% step either way; for 100 that is
        // 110 or 90.
        int up = old * 11 / 10, down = old * 9 / 10;
        assertTrue(line, line.equals("Price = " + up) || line.equals("Price = " + down));
    }

    /** Starts the program as main does, off the event thread since its dialogs are modal. */
    static void start() {
        exited = false;
        // The program's constructor blocks on modal dialogs, so running it here leaves the test
        // thread free to press buttons.
        new Thread(() -> {
            try {
                new goodsRandomizer();
            } catch (SecurityException ended) {
            }
        }).start();
    }

    /** Clicks the showing button with this text. */
    static void click(String text) throws Exception {
        AbstractButton button = find(AbstractButton.class, b -> text.equals(b.getText()));
        onEdt(button::doClick);
    }

    /** Answers the message dialog holding this text and checks that the program ends. */
    static void message(String text) throws Exception {
        // Waiting for the option pane first makes sure the OK pressed belongs to this message and
        // not another dialog.
        find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
        click("OK");
        waitFor(() -> exited);
    }

    /** Presses the frame's close box. */
    static void closeWindow() throws Exception {
        JFrame frame = frame();
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    static JFrame frame() throws Exception {
        return find(JFrame.class, f -> true);
    }

    static JTextArea pane(JFrame frame, String side) {
        // Assumes the component at that side is a container whose first child is a JScrollPane
        // wrapping a JTextArea; any other layout fails with a ClassCastException.
        Container c = (Container) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(side);
        return (JTextArea) ((JScrollPane) c.getComponent(0)).getViewport().getView();
    }

    static <T extends Component> T find(Class<T> type, Predicate<T> test) throws Exception {
        // A one-element array lets the polling lambda hand its match back, since a lambda cannot
        // assign a local variable.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Disposed windows can still be listed by getWindows, so only showing ones are
                // searched.
                if (w.isShowing() && (found[0] = search(w, type, test)) != null) {
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    static <T extends Component> T search(Component c, Class<T> type, Predicate<T> test) {
        // Depth-first: a matching component is returned before its children, and the first match
        // in child order wins.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 50 ms and fails the test after 10 seconds, which covers a dialog that never
        // appears or a program that never exits.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** Runs on the event thread; the program's own exit there is not an error. */
    static void onEdt(Runnable r) throws Exception {
        try {
            // invokeAndWait blocks until r has run and wraps anything r throws in
            // InvocationTargetException.
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            // A click such as Finish can make the program exit on the event thread; the security
            // manager's SecurityException then arrives here wrapped and is ignored once exited is
            // set.
            if (!exited) {
                throw e;
            }
        }
    }

    static String[] sorted(JList list) {
        // Copies the model's entries and sorts them so the assertion does not depend on the order
        // the program lists them.
        String[] names = new String[list.getModel().getSize()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) list.getModel().getElementAt(i);
        }
        java.util.Arrays.sort(names);
        return names;
    }

    static String[] backups() {
        // Matches any name ending in Goods.ini.backup, whatever number prefix it has.
        return DIR.list((d, name) -> name.endsWith("Goods.ini.backup"));
    }

    static void write(String name, String text) throws Exception {
        // Text is written and read as UTF-8 so that read returns exactly what write stored.
        Files.write(new File(DIR, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
    }
}
