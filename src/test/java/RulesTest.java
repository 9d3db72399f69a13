/*
 * Checks the game's rules against the static state they share in GameCanvas and GameData. The
 * rules covered are unit and player hits, shot aiming and damage timing, the wave script,
 * spawning, the rank record, key bits, and the integer math helpers. Before each test GameHarness
 * supplies a StageScreen, and the four GameData flags and the score are cleared. Actors, player
 * and stage carry over between tests, so tests that fill GameCanvas.actors empty it again
 * afterwards. Coordinates are scaled by 100: a Unit built at (120, 290) sits at x 12000, y 29000.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the game's jobs rest on.
 */
public class RulesTest {

    private StageScreen s;

    @Before
    public void startGame() throws Exception {
        s = GameHarness.game();
        // hitUnit sets dismount and driveIn, so all four flags are cleared to keep one test's hit
        // from changing the next.
        GameData.riderNear = GameData.driverWatching = GameData.dismount = GameData.driveIn = false;
        GameCanvas.score = 0;
    }

    /**
     * Builds a unit of the given kind at x 0 with only its sub-state set; the third constructor
     * argument is false in every use here.
     */
    private static Unit unit(int kind, int subState) {
        Unit unit = new Unit(0, (byte) kind, false);
        unit.subState = (byte) subState;
        return unit;
    }

    @Test
    public void hitUnitScoresAndChangesTheSubState() {
        // A kind 0 unit hit with type 0 moves to sub-state 1, is marked hit and adds 100 to the
        // score.
        Unit walker = unit(0, 0);
        GameCanvas.hitUnit(walker, (byte) 0);
        assertEquals(1, walker.subState);
        assertTrue(walker.hit);
        assertEquals(100, GameCanvas.score);

        // With a rider near and the driver watching, a kind 2 hit of type 1 goes to sub-state 8,
        // adds 350 and sets both dismount and driveIn.
        GameData.riderNear = GameData.driverWatching = true;
        Unit dog = unit(2, 0);
        GameCanvas.hitUnit(dog, (byte) 1);
        assertEquals(8, dog.subState);
        assertEquals(100 + 300 + 50, GameCanvas.score);
        assertTrue(GameData.dismount && GameData.driveIn);

        // Each row is checked against the unit's own points field after the hit, so units worth 0
        // pass too. Row { 9, 0, 0, 0 } means kind 9 stays in sub-state 0. The two kind 6 rows in
        // sub-state 6 show that the hit type alone decides between staying at 6 and moving to 1.
        int[][] cases = {
            // kind, sub-state, hit type, sub-state after
            { 6, 0, 0, 5 }, { 7, 0, 1, 5 }, { 9, 0, 0, 0 }, { 10, 0, 1, 1 }, { 4, 0, 0, 1 },
            { 0, 4, 0, 9 }, { 6, 6, 0, 6 }, { 6, 6, 1, 1 }, { 0, 2, 1, 2 } };
        for (int[] c : cases) {
            Unit unit = unit(c[0], c[1]);
            int score = GameCanvas.score;
            GameCanvas.hitUnit(unit, (byte) c[2]);
            assertEquals("kind " + c[0] + " sub-state " + c[1], c[3], unit.subState);
            assertEquals(score + unit.points, GameCanvas.score);
        }
    }

    @Test
    public void playerHitCostsScoreDownToZero() {
        GameCanvas.player = new Unit(120, 290);
        GameCanvas.score = 10;
        // A hit of 6 takes 10 down to 4 and sets hurt and status 3; the second hit would give -2
        // but stops at 0.
        GameCanvas.playerHit(6);
        assertEquals(4, GameCanvas.score);
        assertTrue(GameCanvas.player.hurt);
        assertEquals(3, GameCanvas.player.status);
        GameCanvas.playerHit(6);
        assertEquals(0, GameCanvas.score);
    }

    @Test
    public void bulletsAimAtThePlayer() {
        GameCanvas.player = new Unit(120, 290);
        // Angle -1 aims at the player. The shot starts 300 left of and 400 above the player at
        // speed 500, which is a 3-4-5 triangle, so vx is 300 and vy 400.
        Shot aimed = new Shot(12000 - 300, 29000 - 400, (byte) 2, (byte) 0, 500, -1, false, 0);
        assertEquals(300, aimed.vx);
        assertEquals(400, aimed.vy);
        // On the player the distance is zero, and the shot keeps speed 500 but goes left as vx
        // -500.
        Shot onPlayer = new Shot(12000, 29000, (byte) 2, (byte) 0, 500, -1, false, 0);
        assertEquals(-500, onPlayer.vx);
        // Angle -2 with speed 0 from 800 to the left gives vx 200 and vy 0, and from the player's
        // own spot it gives no motion at all.
        Shot thrown = new Shot(12000 - 800, 29000, (byte) 2, (byte) 0, 0, -2, false, 0);
        assertEquals(200, thrown.vx);
        assertEquals(0, thrown.vy);
        Shot thrownOnPlayer = new Shot(12000, 29000, (byte) 2, (byte) 0, 0, -2, false, 0);
        assertEquals(0, thrownOnPlayer.vx);
        assertEquals(0, thrownOnPlayer.vy);
        // A plain angle in degrees is split by sine and cosine: 90 degrees at speed 300 gives vx 0
        // and vy 300.
        Shot angled = new Shot(0, 0, (byte) 2, (byte) 0, 300, 90, false, 0);
        assertEquals(0, angled.vx);
        assertEquals(300, angled.vy);
    }

    @Test
    public void bulletsHitOnTheirDamageFrameAndLeaveTheArea() {
        SpriteSheet sheet = new SpriteSheet("/playerbullet1.png", 4, 6, 4);
        GameCanvas.player = new Unit(120, 290);
        // A shot at angle 270 with damage 6 starts on the player. Three updates leave the score
        // alone, and the fourth takes 6 from 50 and sets hurtSound. After the following draw the
        // shot's status is 0.
        Shot shot = new Shot(GameCanvas.player.x, GameCanvas.player.y, (byte) 0, (byte) 0, 0, 270, false, 6);
        GameCanvas.score = 50;
        for (int frame = 0; frame < 3; frame++) {
            shot.update();
            shot.draw(GameHarness.FRAME.getGraphics(), sheet);
        }
        assertEquals(50, GameCanvas.score);
        shot.update();
        assertEquals(44, GameCanvas.score);
        assertTrue(GameData.hurtSound);
        shot.draw(GameHarness.FRAME.getGraphics(), sheet);
        assertEquals(0, shot.status);

        // From x 23900 at speed 300 and angle 0, one update carries the shot past the right edge,
        // and it is ended at once.
        Shot flying = new Shot(23900, 100, (byte) 2, (byte) 0, 300, 0, false, 0);
        flying.update();
        assertEquals(0, flying.status);
    }

    @Test
    public void homingShotsHitActorsOnFrameTwo() {
        SpriteSheet sheet = new SpriteSheet("/playerbullet1.png", 4, 6, 4);
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            GameCanvas.actors[i] = null;
        }
        // The target sits in slot 3 rather than 0, so the homing shot must search the array. It
        // hits on the third update and moves the target from sub-state 0 to 1.
        Unit target = unit(0, 0);
        target.x = 5000;
        target.y = 5000;
        GameCanvas.actors[3] = target;
        GameCanvas.actorCount = 1;
        Shot egg = new Shot(5000, 5000, (byte) 0, (byte) 0, 0, 270, true, 0);
        for (int frame = 0; frame < 2; frame++) {
            egg.update();
            egg.draw(GameHarness.FRAME.getGraphics(), sheet);
        }
        assertEquals(0, target.subState);
        egg.update();
        assertEquals(1, target.subState);
        // Actors are static, so the slot and count are reset for later tests.
        GameCanvas.actors[3] = null;
        GameCanvas.actorCount = 0;
    }

    @Test
    public void rankIsSortedSavedAndLoaded() throws Exception {
        // Five rank entries are written, each a UTF name, an int score and a UTF text, from
        // highest to lowest.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] scores = { 900, 700, 500, 300, 100 };
        for (int score : scores) {
            out.writeUTF("P" + score);
            out.writeInt(score);
            out.writeUTF("1/1");
        }
        // A false first argument writes the bytes under the given name and a true one reads them
        // back, as the empty-store lines below also show.
        GameData.readWriteRecord(false, bytes.toByteArray(), "rank");
        StageScreen screen = new StageScreen(GameHarness.midlet());
        // In state 15 a score of 600 is entered with keys -5 then -7, leaving state 14. A new
        // screen then loads 900 700 600 500 300, so 600 is inserted in order and 100 drops off.
        screen.setState((byte) 15);
        GameCanvas.score = 600;
        GameHarness.press(screen, -5, 1);
        GameHarness.press(screen, -7, 1);
        assertEquals(14, screen.getScreenState());
        assertArrayEquals(new int[] { 900, 700, 600, 500, 300 },
                java.util.Arrays.copyOf(new StageScreen(GameHarness.midlet()).rankScores, 5));

        // On the empty store, reading or writing null gives null; a second write replaces the
        // first, so only { 3 } is read back.
        assertNull(GameData.readWriteRecord(true, null, "empty"));
        assertNull(GameData.readWriteRecord(false, null, "empty"));
        GameData.readWriteRecord(false, new byte[] { 1, 2 }, "empty");
        GameData.readWriteRecord(false, new byte[] { 3 }, "empty");
        assertArrayEquals(new byte[] { 3 }, GameData.readWriteRecord(true, null, "empty"));
    }

    @Test
    public void keysSetBitsUntilReadOrReleased() {
        s.clearKeys();
        // Key -6 sets bit 17, which survives repeated reads and clears only on release. Key '7' is
        // cleared by consumeKey, so a second consume and a read both see it up.
        s.keyPressed(-6);
        assertTrue(s.isKeyDown((byte) 17));
        assertTrue(s.isKeyDown((byte) 17));
        s.keyReleased(-6);
        assertFalse(s.isKeyDown((byte) 17));
        s.keyPressed('7');
        assertTrue(s.consumeKey((byte) 7));
        assertFalse(s.consumeKey((byte) 7));
        assertFalse(s.isKeyDown((byte) 7));
        // '9' pressed and released between reads still reads as down once, then clears.
        s.keyPressed('9');
        s.keyReleased('9');
        assertTrue(s.isKeyDown((byte) 9));
        assertFalse(s.isKeyDown((byte) 9));
        // Key -3 sets bit 10, and clearKeys drops every held bit.
        s.keyPressed(-3);
        assertTrue(s.isKeyDown((byte) 10));
        s.clearKeys();
        assertFalse(s.isKeyDown((byte) 10) || s.isKeyDown((byte) 17));
    }

    @Test
    public void wavesAdvanceThroughTheLevelScript() {
        // From state 4 on the first menu entry, key -5 is waited on to reach state 19 (limit 30),
        // and then play state 5 (limit 200).
        s.setState((byte) 4);
        s.menuIndex = 0;
        GameHarness.press(s, -5, 1);
        assertTrue(GameHarness.until(s, 19, 30));
        GameHarness.press(s, -5, 1);
        assertTrue(GameHarness.until(s, 5, 200));
        // In state 21 with stage 3, the stage goes up to 4 and play resumes in state 5.
        GameCanvas.stage = 3;
        s.setState((byte) 21);
        assertTrue(GameHarness.until(s, 5, 60));
        assertEquals(4, GameCanvas.stage);
        // five waves of 20 walkers spawned 30 frames apart; the timer is kept from ending the stage
        GameData.timeLeft = 30000;
        int summoners = 0;
        // Every live actor is ended each frame so its slot is free for the next spawn, and
        // spawnType 11 actors are counted. The loop stops when play leaves state 5 or after 3500
        // frames.
        for (int frame = 0; frame < 3500 && s.getScreenState() == 5; frame++) {
            GameHarness.frames(s, 1);
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                if (GameCanvas.actors[i] != null && GameCanvas.actors[i].status != 0) {
                    summoners += GameCanvas.actors[i].spawnType == 11 ? 1 : 0;
                    GameCanvas.actors[i].status = 0;
                }
            }
        }
        // Finishing the script leads to state 7, with five spawnType 11 actors seen in all.
        assertEquals(7, s.getScreenState());
        assertEquals(5, summoners);
    }

    @Test
    public void spawnFillsTheFirstFreeSlot() {
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            GameCanvas.actors[i] = i == 0 ? unit(0, 0) : null;
        }
        GameCanvas.actorCount = 1;
        // With slot 0 taken, spawnUnit(0, 5) fills slot 1 and raises actorCount to 2. The unit is
        // placed at x -2500 with y between 10800 and 12800 and is worth 500 points.
        GameCanvas.spawnUnit(0, (byte) 5);
        Unit spawned = GameCanvas.actors[1];
        assertEquals(2, GameCanvas.actorCount);
        assertEquals(5, spawned.state);
        assertTrue(spawned.placed);
        assertEquals(-2500, spawned.x);
        assertTrue(spawned.y >= 10800 && spawned.y <= 12800);
        assertEquals(500, spawned.points);
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            GameCanvas.actors[i] = unit(0, 0);
        }
        // With every slot full nothing is added and actorCount stays 2.
        GameCanvas.spawnUnit(0, (byte) 0);
        assertEquals(2, GameCanvas.actorCount);
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            GameCanvas.actors[i] = null;
        }
        GameCanvas.actorCount = 0;
        // spawnInterval gives 30 for -1 and 9 for 11.
        assertEquals(30, GameCanvas.spawnInterval(-1));
        assertEquals(9, GameCanvas.spawnInterval(11));
    }

    @Test
    public void sineAndCosineFollowTheQuadrants() {
        // Results are in ten-thousandths and angles in degrees. 720 and 390 check wrapping past
        // 360. 200 checks the third quadrant: cos 200 = -cos 20 = -0.9397.
        int[][] cosines = { { 0, 10000 }, { 120, -5000 }, { 200, -9397 }, { 300, 5000 }, { 720, 10000 } };
        for (int[] c : cosines) {
            assertEquals("cos " + c[0], c[1], GameData.cosine(c[0]));
        }
        int[][] sines = { { 30, 5000 }, { 135, 7071 }, { 210, -5000 }, { 300, -8660 }, { 360, 0 }, { 390, 5000 } };
        for (int[] c : sines) {
            assertEquals("sin " + c[0], c[1], GameData.sine(c[0]));
        }
    }

    @Test
    public void isqrtAndRandomRange() {
        // isqrt rounds down: 10 gives 3, and 1000000000 gives 31622, since 31623 squared is
        // 1000014129.
        int[][] roots = { { 0, 0 }, { 10, 3 }, { 16, 4 }, { 250000, 500 }, { 1000000000, 31622 } };
        for (int[] r : roots) {
            assertEquals(r[1], GameCanvas.isqrt(r[0]));
        }
        // Each of 200 draws must lie between 3 and 5 inclusive.
        for (int i = 0; i < 200; i++) {
            int value = GameCanvas.randomRange(3, 5);
            assertTrue(value >= 3 && value <= 5);
        }
    }

    @Test
    public void spritesCollideAndLeaveByTheirEdges() {
        Unit a = unit(0, 0);
        Unit b = unit(0, 0);
        a.x = 0;
        a.y = 0;
        b.x = 1600;
        b.y = 0;
        // Two kind 0 units overlap when x differs by 1599 but not 1600. A y gap of 2400 keeps them
        // apart.
        assertFalse(a.collidesWith(b));
        b.x = 1599;
        assertTrue(a.collidesWith(b));
        b.y = 2400;
        assertFalse(a.collidesWith(b));

        // The argument acts as a side mask. 1 catches x -801 on the left, 8 catches x 24001 on the
        // right, 2 catches y -1201 at the top and 4 catches y 33201 at the bottom. A mask without
        // that side's bit reports false, as 8 does for the left and 11 for the bottom.
        a.x = -801;
        assertTrue(a.isOutOfBounds(1));
        assertFalse(a.isOutOfBounds(8));
        a.x = 24001;
        assertTrue(a.isOutOfBounds(8));
        a.x = 100;
        a.y = -1201;
        assertTrue(a.isOutOfBounds(2));
        a.y = 33201;
        assertTrue(a.isOutOfBounds(4));
        assertFalse(a.isOutOfBounds(11));
    }
}
