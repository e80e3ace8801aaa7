/*
 * Drives the channel chooser through MicroEmulator's headless launcher and checks what the user
 * sees, what hand-over leaves in ShiangtaoUI.Handler, and what is written to the ShiangtaoSave
 * record store. Each test starts from launch, which boots a new device with an in-memory store and
 * captures the first form. The helpers poll Display.getCurrent until the screen changes. They fake
 * user actions by selecting entries, firing state changes and delivering commands by label.
 * restart calls startApp again on the same MIDlet, so whatever ok saved is read back on the next
 * start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the suite in MicroEmulator with no window; every test starts a new device with an empty store. */
public class ShiangtaoUITest {

    static final String DEFAULT = "http://server4.Operamini.Com:80/";
    static final String TYPED = "http://127.0.0.1:8080/";
    static final String EXIT = "\u062e\u0631\u0648\u062c";

    /**
     * The MIDlet the emulator started; form is the chooser form currently shown and is replaced on
     * each restart.
     */
    Browser suite;
    Form form;

    @Before
    public void launch() throws Exception {
        Browser before = ShiangtaoUI.AppMidlet;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Browser"});
        // Polls at most 400 times 25 ms, about ten seconds, until the emulator has built a new
        // MIDlet.
        for (int i = 0; i < 400 && ShiangtaoUI.AppMidlet == before; i++) Thread.sleep(25);
        suite = ShiangtaoUI.AppMidlet;
        form = (Form) shownAfter(null);
    }

    /** Waits for Display.setCurrent, which the emulator carries out asynchronously. */
    Displayable shownAfter(Displayable leaving) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable current = Display.getDisplay(suite).getCurrent();
            // A null or unchanged screen means setCurrent has not been applied yet.
            if (current != null && current != leaving) return current;
            Thread.sleep(25);
        }
        fail("the screen did not change");
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    ChoiceGroup choice() {
        return (ChoiceGroup) form.get(0);
    }

    TextField field() {
        return (TextField) form.get(1);
    }

    boolean locked() {
        // Locked means the UNEDITABLE flag is set in the field's constraint bits, whatever other
        // constraints it has.
        return (field().getConstraints() & TextField.UNEDITABLE) != 0;
    }

    /** What a device does when the user picks an entry. */
    void select(int index) {
        choice().setSelectedIndex(index, true);
        // MIDP does not call item listeners when code changes a selection, so the change has to be
        // announced by hand.
        choice().notifyStateChanged();
    }

    void command(String label) {
        // A new Command with this label is sent to the form's listener through the emulator, as if
        // the user had pressed it.
        MIDletBridge.getMIDletAccess(suite).getDisplayAccess().commandAction(new Command(label, Command.SCREEN, 1), form);
    }

    void ok() throws InterruptedException {
        command("Ok");
        shownAfter(form);
    }

    void restart() throws Exception {
        Displayable before = Display.getDisplay(suite).getCurrent();
        // Starts the chooser again on the same MIDlet, so it rereads the store that ok wrote.
        suite.startApp();
        form = (Form) shownAfter(before);
    }

    static String record(RecordStore store, int id) throws Exception {
        // Decodes the record with the platform's default charset.
        return new String(store.getRecord(id));
    }

    @Test
    public void startShowsElevenEntriesAndALockedEmptyField() {
        assertEquals(11, choice().size());
        assertEquals(0, choice().getSelectedIndex());
        assertEquals("", field().getString());
        assertTrue(locked());
    }

    @Test
    public void browsingKeepsCustomEditsAndLocksNetworkEntries() {
        // Entry 8 is editable and starts at DEFAULT; entry 2 shows an empty, locked field; going
        // back to 8 shows the edit again.
        select(8);
        assertEquals(DEFAULT, field().getString());
        assertEquals(TextField.ANY, field().getConstraints());
        field().setString(TYPED);
        select(2);
        assertEquals("", field().getString());
        assertTrue(locked());
        select(8);
        assertEquals(TYPED, field().getString());
    }

    @Test
    public void okSetsHandlersSavesAndHandsOverToTheBrowser() throws Exception {
        select(8);
        field().setString(TYPED);
        ok();
        assertEquals(TYPED, ShiangtaoUI.Handler[0]);
        assertEquals(TYPED, ShiangtaoUI.Handler[1]);
        // After hand-over, the chooser's own form has one item left.
        assertEquals(1, form.size());
        RecordStore store = RecordStore.openRecordStore("ShiangtaoSave", false);
        assertEquals(6, store.getNumRecords());
        // The first byte of record 1 holds the chosen index. Entry 8's address is in record 4, and
        // record 2 keeps DEFAULT.
        assertEquals(8, store.getRecord(1)[0]);
        assertEquals(DEFAULT, record(store, 2));
        assertEquals(TYPED, record(store, 4));
        store.closeRecordStore();

        restart();
        select(0);
        ok();
        // Entry 0 gives a socket URL built from DEFAULT without the scheme or the trailing slash,
        // and the HTTP handler is DEFAULT itself.
        assertEquals("socket://server4.Operamini.Com:80", ShiangtaoUI.Handler[0]);
        assertEquals(DEFAULT, ShiangtaoUI.Handler[1]);
    }

    @Test
    public void restartRestoresTheSavedEntryAndAddresses() throws Exception {
        select(6);
        field().setString("http://127.0.0.1:6/");
        select(8);
        field().setString(TYPED);
        ok();
        restart();
        assertEquals(8, choice().getSelectedIndex());
        assertEquals(TYPED, field().getString());
        assertEquals(TextField.ANY, field().getConstraints());
        select(6);
        assertEquals("http://127.0.0.1:6/", field().getString());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        command(EXIT);
        // The emulator drops the MIDlet's context once the MIDlet has been destroyed.
        for (int i = 0; i < 400 && MIDletBridge.getMIDletContext(suite) != null; i++) Thread.sleep(25);
        assertNull(MIDletBridge.getMIDletContext(suite));
    }

    @Test
    public void storeNotWrittenByTheChooserFallsBackAndIsCompletedOnOk() throws Exception {
        RecordStore store = RecordStore.openRecordStore("ShiangtaoSave", false);
        // A single record holding index 20 is outside entries 0 to 10, so the next start falls
        // back to entry 0.
        store.addRecord(new byte[] {20}, 0, 1);
        store.closeRecordStore();
        restart();
        assertEquals(0, choice().getSelectedIndex());
        assertTrue(locked());

        select(7);
        field().setString(TYPED);
        ok();
        store = RecordStore.openRecordStore("ShiangtaoSave", false);
        assertEquals(6, store.getNumRecords());
        assertEquals(7, store.getRecord(1)[0]);
        // Entry 7's address goes to record 3, one before entry 8's record 4.
        assertEquals(TYPED, record(store, 3));
        store.closeRecordStore();
    }
}
