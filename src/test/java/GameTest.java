/*
 * Tests drive the single StageScreen that GameHarness starts once, setting its state number
 * directly and painting frames one at a time. Each test gets the screen from GameHarness.game(),
 * which also stops the screen's own thread, so the game advances only when a test calls paint.
 * GameData and GameCanvas values are static and carry over from one test to the next, so each test
 * sets the values it relies on. Key presses are followed by a painted frame, and the assertions
 * check state numbers, counters and static flags after a known number of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job of the game, driven through StageScreen as WRAPPER starts it.
 */
public class GameTest {

    /**
     * Soft key, fire and direction codes passed to keyPressed; digit keys are passed as the chars
     * '1' to '8', whose values match Canvas.KEY_NUM1 and the rest.
     */
    private static final int F1 = -6, F2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * The same screen object in every test until exitHandsOverToThePortalMenu clears the MIDlet.
     */
    private StageScreen s;

    @Before
    public void startGame() throws Exception {
        s = GameHarness.game();
        // Static, so it is cleared in case an earlier test left it set.
        GameData.confirmed = false;
    }

    private void press(int key) {
        GameHarness.press(s, key, 1);
    }

    /**
     * Jumps straight to state 4 with the entry preselected, so FIRE picks it without moving
     * through the menu.
     */
    private void choose(int entry) {
        s.setState((byte) 4);
        s.menuIndex = (byte) entry;
        press(FIRE);
    }

    /** New game (0) or survival (1) from the menu up to the running stage. */
    private void play(int entry) {
        choose(entry);
        // Allows up to 30 frames to reach 19; after FIRE, up to 200 frames to reach the running
        // stage 5.
        assertTrue(GameHarness.until(s, 19, 30));
        press(FIRE);
        assertTrue(GameHarness.until(s, 5, 200));
    }

    /**
     * Fills the first free actor slot and raises actorCount with it, because Shot.update stops
     * scanning after actorCount non-null slots. Coordinates are hundredths of a pixel. If every
     * slot is taken, the unit is returned without being placed.
     */
    private static Unit enemy(int kind, int x, int y) {
        Unit unit = new Unit(0, (byte) kind, false);
        unit.x = x;
        unit.y = y;
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            if (GameCanvas.actors[i] == null) {
                GameCanvas.actors[i] = unit;
                GameCanvas.actorCount++;
                break;
            }
        }
        return unit;
    }

    @Test
    public void logoCoverAndMenuMoveAndConfirm() {
        s.setState((byte) 3);
        assertTrue(GameHarness.until(s, 11, 60));
        press('1');
        assertEquals(4, s.getScreenState());
        // The menu wraps: two UPs from 1 reach 6, and three DOWNs from 6 go 0, 1, 2.
        press(DOWN);
        assertEquals(1, s.menuIndex);
        press(UP);
        press(UP);
        assertEquals(6, s.menuIndex);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, s.menuIndex);
        press(F2);
        assertEquals(4, s.getScreenState());
        assertTrue(GameHarness.until(s, 9, 6));
    }

    @Test
    public void newGamePlaysAStage() {
        play(0);
        assertEquals(GameData.firstStage, GameCanvas.stage);
        assertEquals(10, GameCanvas.bones);
        assertEquals(GameData.getLevelScript(GameCanvas.stage).length, GameCanvas.mapData.length);
        GameHarness.frames(s, 1);
        // One frame takes the timer from 1800 to 1799.
        assertEquals(1799, GameData.timeLeft);
        int x = GameCanvas.player.x;
        press(LEFT);
        assertEquals(x - GameCanvas.player.vx, GameCanvas.player.x);

        // Placed 30 pixels right of and 25 pixels above the player, with no horizontal speed, so
        // the kind-0 shot fired by '5' hits it within six frames.
        Unit target = enemy(0, GameCanvas.player.x + 3000, GameCanvas.player.y - 2500);
        target.vx = 0;
        int score = GameCanvas.score;
        press('5');
        GameHarness.frames(s, 6);
        assertEquals(0, GameData.shotKind);
        assertEquals(score + target.points, GameCanvas.score);
        assertTrue(target.hit);

        press('8');
        GameHarness.frames(s, 3);
        assertEquals(1, GameData.shotKind);
        // Kind 1, fired by '8', costs one bone: 10 becomes 9.
        assertEquals(9, GameCanvas.bones);

        for (int i = 0; i < 40 && GameCanvas.actorCount < 2; i++) {
            GameHarness.frames(s, 1);
        }
        assertTrue(GameCanvas.actorCount >= 2);
        // With two ticks left, the timer runs out within two frames and the score screen, state 7,
        // appears.
        GameData.timeLeft = 2;
        assertTrue(GameHarness.until(s, 7, 2));
    }

    @Test
    public void scoreScreenReplaysGoesOnOrLeaves() {
        GameCanvas.stage = 3;
        GameCanvas.score = 3999;
        s.setState((byte) 7);
        // The 30 frames pass the wait before the score screen takes input; RIGHT and LEFT then
        // clear and set continueChosen.
        GameHarness.frames(s, 30);
        press(RIGHT);
        assertFalse(GameData.continueChosen);
        press(LEFT);
        assertTrue(GameData.continueChosen);
        press(FIRE);
        // Continuing lowers the stage by one, from 3 to 2, and marks a retry.
        assertEquals(2, GameCanvas.stage);
        assertTrue(GameData.retrying);
        assertTrue(GameHarness.until(s, 21, 12));
        // a second visit waits its 30 frames again
        s.setState((byte) 7);
        press(FIRE);
        assertEquals(7, s.getScreenState());
        // Drops the keys from the ignored press so they do not reach the next visit.
        s.clearKeys();

        GameCanvas.stage = 3;
        s.setState((byte) 7);
        GameHarness.frames(s, 30);
        press(RIGHT);
        press(F1);
        assertEquals(0, GameCanvas.stage);
        assertTrue(GameHarness.until(s, 4, 12));

        GameCanvas.stage = 3;
        // At 4000 rather than 3999, '3' goes on and keeps stage 3.
        GameCanvas.score = 4000;
        s.setState((byte) 7);
        GameHarness.frames(s, 30);
        press('3');
        assertTrue(GameHarness.until(s, 21, 12));
        assertEquals(3, GameCanvas.stage);

        // On the last stage, '3' leads to state 12, and from there after another 30 frames back to
        // the menu with entry 1 selected.
        GameCanvas.stage = GameData.stageCount;
        GameCanvas.score = 6000;
        s.setState((byte) 7);
        GameHarness.frames(s, 30);
        press('3');
        assertTrue(GameHarness.until(s, 12, 12));
        GameHarness.frames(s, 30);
        press('3');
        assertTrue(GameHarness.until(s, 4, 12));
        assertEquals(1, s.menuIndex);
    }

    @Test
    public void unitReachingTheMiddleEndsTheGame() {
        play(0);
        // Unit kind 6 at pixel (120, 254) with subState 6 ends the game on the next frame, giving
        // state 16.
        Unit rider = enemy(6, 12000, 25400);
        rider.subState = 6;
        GameHarness.frames(s, 1);
        assertEquals(16, s.getScreenState());
        GameHarness.frames(s, 30);
        press(FIRE);
        assertTrue(GameHarness.until(s, 21, 12));
        assertTrue(GameData.retrying);

        s.setState((byte) 16);
        GameHarness.frames(s, 30);
        // From state 16, RIGHT then FIRE returns to the menu instead of retrying.
        press(RIGHT);
        press(FIRE);
        assertEquals(4, s.getScreenState());
    }

    @Test
    public void survivalKeepsItsRankAcrossARestart() throws Exception {
        play(1);
        assertEquals(5, GameCanvas.stage);
        assertEquals(5, GameCanvas.bones);
        // When the survival timer runs out, bones refill from 5 to 10 and the timer restarts at
        // 1800.
        GameData.timeLeft = 1;
        GameHarness.frames(s, 1);
        assertEquals(10, GameCanvas.bones);
        assertEquals(1800, GameData.timeLeft);

        GameCanvas.score = 99999;
        GameData.gameOver = true;
        GameHarness.frames(s, 1);
        assertEquals(16, s.getScreenState());
        GameHarness.frames(s, 30);
        // '1' opens state 15; FIRE, RIGHT, FIRE and F2 then lead to state 14.
        press('1');
        assertEquals(15, s.getScreenState());
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(F2);
        assertEquals(14, s.getScreenState());

        // A fresh screen reads the rank back, so the score was stored outside this screen.
        StageScreen restarted = new StageScreen(GameHarness.midlet());
        assertEquals(99999, restarted.rankScores[0]);
        press(F2);
        assertTrue(GameHarness.until(s, 4, 8));

        play(0);
        // A plain new game after survival clears the survival flag.
        assertFalse(GameData.survival);
    }

    @Test
    public void softKeysPauseAndLeaveTheStage() {
        play(0);
        // F1 toggles between the stage (5) and state 17; F2 from either leaves to the menu.
        press(F1);
        assertEquals(17, s.getScreenState());
        press(F1);
        assertEquals(5, s.getScreenState());
        press(F1);
        press(F2);
        assertEquals(4, s.getScreenState());
        play(0);
        press(F2);
        assertEquals(4, s.getScreenState());
    }

    @Test
    public void helpAboutRankAndOptionsOpenAndGoBack() throws Exception {
        // Each row holds the menu entry, the state it opens and the key that leaves it after F1.
        int[][] panels = { { 2, 9, F1 }, { 3, 14, FIRE }, { 5, 8, F2 } };
        for (int[] panel : panels) {
            choose(panel[0]);
            assertTrue(GameHarness.until(s, panel[1], 8));
            press(F1);
            press(panel[2]);
            assertTrue(GameHarness.until(s, 4, 8));
        }
        // the row is kept between visits
        boolean[][] rows = { { true, false }, { false, false }, { false, true }, { false, false } };
        for (int row = 0; row < 4; row++) {
            choose(4);
            assertTrue(GameHarness.until(s, 22, 8));
            if (row > 0) {
                press(DOWN);
            }
            press(FIRE);
            assertTrue(GameHarness.until(s, 4, 8));
            assertEquals(rows[row][0], GameData.musicOn);
            assertEquals(rows[row][1], GameData.soundOn);
            assertEquals(rows[row][0], sounds()[0].getState() == Player.STARTED);
        }
        // music that failed to load stays silent
        Player music = sounds()[0];
        // With no player, selecting the row still sets musicOn; the player is put back afterwards
        // for later tests.
        sounds()[0] = null;
        choose(4);
        assertTrue(GameHarness.until(s, 22, 8));
        press(DOWN);
        press(FIRE);
        assertTrue(GameHarness.until(s, 4, 8));
        assertTrue(GameData.musicOn);
        sounds()[0] = music;
    }

    private Player[] sounds() throws Exception {
        Field sounds = GameCanvas.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        // Returns the screen's own array, so writing an element changes what the screen uses.
        return (Player[]) sounds.get(s);
    }

    @Test
    public void exitHandsOverToThePortalMenu() throws Exception {
        choose(6);
        GameHarness.frames(s, 6);
        GameMenuCanvas menu = GameHarness.await(GameMenuCanvas.class);
        // FIRE on the first portal command, Start, resumes the same StageScreen.
        menu.keyPressed(FIRE);
        assertTrue(GameHarness.await(StageScreen.class) == s);

        WRAPPER.shutdown(GameHarness.midlet());
        menu = GameHarness.await(GameMenuCanvas.class);
        // Exit is the fifth command connect gives the menu; the test presses 8 four times and
        // selects with 5, then expects the MIDlet to be gone.
        for (int i = 0; i < 4; i++) {
            menu.keyPressed(Canvas.KEY_NUM8);
        }
        menu.keyPressed(Canvas.KEY_NUM5);
        assertTrue(MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
        // Cleared so the next GameHarness.midlet() call starts a new MIDlet.
        GameHarness.midlet = null;
    }
}
