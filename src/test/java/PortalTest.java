/*
 * Drives the game menu and its portal screens against the portal server that GameHarness holds,
 * checking each page through GameHarness.page as flattened text. Before each test the harness
 * midlet is passed to WRAPPER.shutdown, the test waits for the menu canvas, and the portal's base
 * URL is stored for the tests that load pages directly. Menu choices are made by painting the menu
 * and feeding key codes. Forms are filled through GameHarness.item and sent by activating a string
 * item. Other tests call Connector, ItemListForm, PlayerStore, SaveRecordThread and ChainedStep
 * directly to check form encoding, record layout and error display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PortalTest {

    private String base;

    @Before
    public void showPortalMenu() throws Exception {
        WRAPPER.shutdown(GameHarness.midlet());
        GameHarness.await(GameMenuCanvas.class);
        // base ends in a slash, so paths such as nothing and login are appended to it directly.
        base = "http://localhost:" + GameHarness.portal.getAddress().getPort() + "/";
    }

    /**
     * Paints the menu once, then feeds each key code in order, so each call such as
     * select(KEY_NUM8, KEY_NUM5) is one path through the menu.
     */
    private static void select(int... keys) throws Exception {
        GameMenuCanvas menu = GameHarness.await(GameMenuCanvas.class);
        menu.paint(GameHarness.FRAME.getGraphics());
        for (int key : keys) {
            menu.keyPressed(key);
        }
    }

    /**
     * Opens the sign-in page by the key path 8 then 5 and checks its prompt. It types the nickname
     * into the first FormField and sends it by activating the second StringItem. The same form is
     * returned and now holds the server's answer.
     */
    private static Form login(String nickname) throws Exception {
        select(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        Form form = GameHarness.await(Connector.class);
        assertTrue(GameHarness.page(form).contains("Sign in with a nickname."));
        GameHarness.item(form, FormField.class, 0).setString(nickname);
        GameHarness.activate(GameHarness.item(form, StringItem.class, 1));
        return form;
    }

    @Test
    public void menuMovesAndLoginWelcomesThePlayer() throws Exception {
        // Clears any stored player record so the null check starts from an empty store; a failed
        // delete, as when no store exists yet, is ignored.
        try {
            RecordStore.deleteRecordStore(PlayerStore.NAME);
        } catch (Exception none) {
        }
        assertNull(PlayerStore.getPlayerInfo());
        Form form = login("Bob Lee");
        // In the flattened page the welcome text ends in a newline and the Community link shows as
        // its label between bars.
        assertEquals("Welcome Bob Lee\n|Community|", GameHarness.page(form));
        // the record is kept in the player store, read back as a new menu would after a restart
        assertEquals("Bob Lee", PlayerStore.getPlayerInfo()[0]);
        GameHarness.choose(form, Command.BACK);
        assertTrue(GameHarness.await(GameMenuCanvas.class) != null);
    }

    @Test
    public void emptyNicknameBringsTheFormBackWithoutARecord() throws Exception {
        // The record is read first so the check holds whether or not an earlier test stored one;
        // an empty nickname must leave it as it was.
        String[] before = PlayerStore.getPlayerInfo();
        Form form = login("");
        String page = GameHarness.page(form);
        // The server answers an empty nickname with the error line followed by the whole sign-in
        // form again, and the rebuilt field is empty.
        assertTrue(page, page.startsWith("A nickname is needed.\n|Sign in"));
        assertEquals("", GameHarness.item(form, FormField.class, 0).getValue());
        assertEquals(before == null ? null : before[0], PlayerStore.getPlayerInfo() == null ? null : PlayerStore.getPlayerInfo()[0]);
    }

    @Test
    public void helpAndCommunityLinkToEachOther() throws Exception {
        // This key path is checked to end on the entry that opens the help page.
        select(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        Form form = GameHarness.await(Connector.class);
        assertTrue(GameHarness.page(form).startsWith("Choose Start to play."));
        // On both pages the second StringItem is the first link, Community on help and Help on
        // community, so following it twice returns to the help page.
        GameHarness.activate(GameHarness.item(form, StringItem.class, 1));
        assertTrue(GameHarness.page(form).startsWith("Players meet here"));
        GameHarness.activate(GameHarness.item(form, StringItem.class, 1));
        assertTrue(GameHarness.page(form).startsWith("Choose Start to play."));
    }

    @Test
    public void stoppedPortalShowsTheReasonAndBackReturnsToTheMenu() throws Exception {
        // A server started and stopped at once leaves a port where nothing listens, so this load
        // must fail with an Error: page.
        HttpServer stopped = PortalServer.start(0);
        stopped.stop(0);
        Connector connector = new Connector(GameHarness.midlet());
        connector.connect();
        connector.loadUrl("http://localhost:" + stopped.getAddress().getPort() + "/help");
        assertTrue(GameHarness.page(connector).startsWith("Error:"));
        // A path the server does not serve gets 404 with no body, which Connector shows as its
        // status message.
        connector.loadUrl(base + "nothing");
        assertEquals("Error:Server answered 404|", GameHarness.page(connector));
        GameHarness.choose(connector, Command.BACK);
        assertTrue(GameHarness.await(GameMenuCanvas.class) != null);
    }

    @Test
    public void itemListFormSendsByGetOrPost() throws Exception {
        Connector connector = new Connector(GameHarness.midlet());
        // Both a null method and "Post" must reach the login handler, by query string or by body;
        // string concatenation makes the nicknames "Ann null" and "Ann Post".
        for (String method : new String[] { null, "Post" }) {
            ItemListForm form = new ItemListForm(connector, method, base + "login");
            form.addElement(new FormField("nickname", "Nickname", "Ann " + method));
            // A plain string element sits next to the field and must not stop the form from being
            // sent.
            form.addElement("not a field");
            form.commandAction(null, null);
            assertEquals("Welcome Ann " + method + "\n|Community|", GameHarness.page(connector));
        }
    }

    @Test
    public void appendFieldEncodesAndJoins() {
        StringBuffer buffer = new StringBuffer();
        Connector.appendField(buffer, "a b", "x&y=\u00e9");
        Connector.appendField(buffer, "n", "");
        // Spaces become plus signs, & and = are percent-escaped, é becomes its two UTF-8 bytes C3
        // A9, fields are joined with &, and an empty value still writes n=.
        assertEquals("a+b=x%26y%3D%C3%A9&n=", buffer.toString());
    }

    @Test
    public void playerStoreWritesFieldsInAnyOrder() throws Exception {
        // Fields are written out of order, 5 then 2 then 3, one of them as raw bytes;
        // getPlayerInfo must give them back by field number, as Cy 42 7.
        RecordStore store = RecordStore.openRecordStore(PlayerStore.NAME, true);
        PlayerStore.writeField(store, 5, "7");
        PlayerStore.writeField(store, 2, "Cy");
        PlayerStore.writeField(store, 3, new byte[] { '4', '2' });
        Connector.closeStore(store);
        // closeStore accepts null without throwing.
        Connector.closeStore(null);
        assertEquals("Cy 42 7", String.join(" ", PlayerStore.getPlayerInfo()));
    }

    @Test
    public void failedSaveIsShownInAnAlert() throws Exception {
        // The two threads differ only in a null store name and the fourth argument; the first ends
        // with no error, the second leaves one, which ChainedStep.fail shows in an Alert.
        SaveRecordThread skipped = new SaveRecordThread(PlayerStore.NAME, base, "Dee", "0", "0", "1", "0", null);
        skipped.run();
        assertNull(skipped.getError());
        SaveRecordThread failed = new SaveRecordThread(null, base, "Dee", "0", "1", "1", "0", null);
        failed.run();
        Connector connector = new Connector(GameHarness.midlet());
        new ChainedStep(connector, null).fail(failed.getError());
        assertTrue(GameHarness.await(Alert.class) != null);
    }
}
