/*
 * Runs the game's screens as a state machine on a full-screen canvas, with a thread in run that
 * repaints about every 100 ms. Key events set one bit per key in keysHeld and keysPressed. Each
 * draw method reads those bits through isKeyDown, paints its screen, and moves on either with
 * setState or with startTransition, which plays ten frames of drawTransition before calling
 * setState. setState loads the images the new screen needs, drops the ones it no longer needs, and
 * clears the key bits. Static arrays and counters hold the units, shots, score and stage shared
 * with the rest of the game, and a six-row rank table is read from and saved to the record named
 * "rank".
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameCanvas extends FullCanvas implements Runnable, CommandListener {
	/**
	 * Frames left in the running wipe; drawTransition counts it down from 10 and switches to
	 * nextState when it reaches 0.
	 */
	private byte transitionFrames;
	/**
	 * Bit 0 draws vertical bars and bit 1 horizontal bars; startTransition picks 1, 2 or 3, so at
	 * least one set of bars is always drawn.
	 */
	private byte transitionMode;
	/**
	 * Ticks once per loop in run and wraps from 120 to 0; screens blink text and the name cursor
	 * on its parity.
	 */
	public static byte frameCounter = 0;
	/**
	 * Which of the three name characters the next pick writes; it is kept between 0 and 2.
	 */
	private byte nameCursor;
	/**
	 * Cell in the 28-cell name grid: 0 to 25 are the letters A to Z, 26 is the underscore and 27
	 * steps the cursor back.
	 */
	private byte letterIndex;
	/**
	 * rankNames, rankScores and rankDates are parallel arrays of six rows; sortRank swaps all
	 * three together so each row stays aligned.
	 */
	private String[] rankDates;
	/**
	 * Frame of the ok animation. It is static, so every screen shares it, and each screen resets
	 * it to 0 when the animation ends.
	 */
	private static int okFrame;
	public static Shot[] bullets;
	public static Unit[] actors;
	public Font font;
	public static byte bones;
	public static byte enemyBulletCount;
	public static byte actorCount;
	public static byte bulletCount;
	public static int score;
	protected boolean started;
	private Form form;
	Image gameOverBackImage;
	Image countScoreImage;
	Image countTitleImage;
	Image countBackImage;
	private Image coverImage;
	Image countWordImage;
	Image gameOverImage;
	Image gameOverWordImage;
	Image stageImage;
	private Image logoImage;
	private Image menuBackImage;
	private Image panelBackImage;
	private Image helpWordImage;
	private Image menuWordImage;
	private Image optionWordImage;
	Image roleBackImage;
	Image roleTitleImage;
	private int aboutPage;
	private int keysHeld;
	int keysPressed;
	protected byte loadStep;
	private byte logoFrame;
	SpriteSheet roleArrowSprite;
	SpriteSheet roleIconSprite;
	SpriteSheet roleCursorSprite;
	SpriteSheet roleInfoSprite;
	SpriteSheet gameOverSprite;
	SpriteSheet stageSprite;
	private SpriteSheet okSprite;
	private SpriteSheet menuCursorSprite;
	private SpriteSheet menuWordSprite;
	SpriteSheet countNumberSprite;
	private SpriteSheet optionSelectSprite;
	SpriteSheet countIconSprite;
	SpriteSheet roleSprite;
	SpriteSheet roleNameSprite;
	SpriteSheet countStarSprite;
	protected byte menuIndex;
	Image[] backImages = new Image[3];
	private int menuX;
	private int menuY;
	private GameMIDlet midlet;
	private String[] rankNames;
	private byte optionIndex;
	private int optionKey;
	public static Shot[] enemyBullets;
	public static boolean fireNow;
	public static Unit player;
	private static Random random;
	protected int[] rankScores;
	private volatile Thread thread;
	private Player[] sounds;
	private String[] soundFiles;
	public static byte stage = 0;
	private byte state;
	private char[] nameChars;
	private byte nextState;
	public static byte[][][] mapData;
	/**
	 * Holds the frame's start time in run, then the time the repaint took.
	 */
	private long frameTime;

	static {
		fireNow = false;
		// Fixed capacities: 20 units, 30 enemy shots and 40 player shots. Each count starts at
		// zero.
		actors = new Unit[20];
		enemyBullets = new Shot[30];
		bullets = new Shot[40];
		actorCount = 0;
		enemyBulletCount = 0;
		bulletCount = 0;
		bones = 0;
		score = 0;
		random = new Random();
		okFrame = 0;
	}

	public GameCanvas(GameMIDlet m) {
		this.transitionFrames = 0;
		this.transitionMode = 1;
		this.midlet = null;
		this.state = 0;
		this.keysHeld = 0;
		this.keysPressed = 0;
		this.logoImage = null;
		this.logoFrame = 0;
		this.menuBackImage = null;
		this.panelBackImage = null;
		this.menuWordImage = null;
		this.menuWordSprite = null;
		this.menuCursorSprite = null;
		this.okSprite = null;
		this.optionWordImage = null;
		this.optionSelectSprite = null;
		this.helpWordImage = null;
		this.menuIndex = 0;
		this.optionIndex = 0;
		this.roleTitleImage = null;
		this.roleSprite = null;
		this.roleNameSprite = null;
		this.roleArrowSprite = null;
		this.roleBackImage = null;
		this.roleCursorSprite = null;
		this.roleIconSprite = null;
		this.roleInfoSprite = null;
		this.stageImage = null;
		this.stageSprite = null;
		this.gameOverImage = null;
		this.gameOverBackImage = null;
		this.gameOverSprite = null;
		this.gameOverWordImage = null;
		this.countBackImage = null;
		this.countTitleImage = null;
		this.countNumberSprite = null;
		this.countStarSprite = null;
		this.countWordImage = null;
		this.countScoreImage = null;
		this.countIconSprite = null;
		this.coverImage = null;
		this.loadStep = 0;
		this.rankNames = null;
		this.rankScores = null;
		this.rankDates = null;
		this.started = false;
		this.form = null;
		this.aboutPage = 0;
		this.sounds = new Player[4];
		this.soundFiles = new String[] { "/music.mid", "/egg.mid", "/hited.mid",
				"/bone.mid" };

		this.midlet = m;

		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.started = false;

		// State 3 has no case in setState, so this call only sets the state and clears the keys.
		setState((byte) 3);
		// With no stored record, six default rows are used; the sixth row is the one that name
		// entry overwrites before saving.
		if (!loadRank()) {
			this.rankNames = new String[] { "AAA", "BBB", "CCC", "DDD", "EEE", "FFF" };
			this.rankScores = new int[] { 30000, 20000, 10000, 5000, 2000, 1000 };
			this.rankDates = new String[] { "4/15", "1/19", "5/21", "8/6", "7/28",
					"9/10" };
		}
	}

	public static void spawnUnit(int spawnType, byte kind) {
		// -1 lets the current level pick a random kind
		if (spawnType == -1)
			switch (stage) {
			// Stages 1 and 2: randomRange(0, 2) gives 0 one time in three, which picks kind 0 or
			// 1; the other two times pick kind 0 to 5.
			case 1:
			case 2:
				switch (randomRange(0, 2)) {
				case 0:
					kind = (byte) randomRange(0, 1);
					break;
				case 1:
				case 2:
					kind = (byte) randomRange(0, 5);
					break;
				default:
					break;
				}
				break;
			// Stages 3 to 5 pick kind 0 or 1 one time in four and kind 0 to 7 otherwise. Any other
			// stage keeps the kind passed in.
			case 3:
			case 4:
			case 5:
				switch (randomRange(0, 3)) {
				case 0:
					kind = (byte) randomRange(0, 1);
					break;
				case 1:
				case 2:
				case 3:
					kind = (byte) randomRange(0, 7);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		// The first free slot of the 20 is taken. When all are full nothing spawns and actorCount
		// is unchanged.
		for (int k = 0; k < actors.length; k++) {
			if (actors[k] == null) {
				// Kinds 2 to 7 are built with the third argument true, and every other kind with
				// false.
				switch (kind) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					actors[k] = new Unit(spawnType, kind, true);
					break;
				default:
					actors[k] = new Unit(spawnType, kind, false);
				}
				actorCount++;
				return;
			}
		}
	}

	/**
	 * Replacing the thread makes any earlier run loop exit, because run keeps going only while its
	 * own thread is the current value of this field.
	 */
	public final synchronized void startThread() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public void commandAction(Command command, Displayable displayable) {
		// Only a BACK with a null displayable returns the display to this canvas and drops the
		// form.
		if ((displayable == null)
				&& (command.getCommandType() == Command.BACK)) {
			this.midlet.display.setCurrent(this);
			this.form = null;
		}
	}

	protected final void loadSounds() {
		// A sound that fails to load leaves its slot null; playSound and stopSound skip it.
		for (int k = 0; k < 4; k++) {
			InputStream stream = null;
			try {
				stream = getClass()
						.getResourceAsStream("/res" + this.soundFiles[k]);
				// Realizing and prefetching here lets playSound start a player without loading it
				// first.
				this.sounds[k] = Manager.createPlayer(stream,
						"audio/midi");
				this.sounds[k].realize();
				this.sounds[k].prefetch();
				stream.close();
			} catch (Exception e) {
				System.out.println("sound create fail");
				try {
					stream.close();
				} catch (Exception closeException) {
				}
			}
		}
	}

	/**
	 * The wipe runs once per paint while transitionFrames is above 0, then hands over to nextState
	 * through setState on the following paint.
	 */
	protected final void drawTransition(Graphics paramGraphics) {
		if (this.transitionFrames == 0) {
			setState(this.nextState);
			return;
		}
		paramGraphics.setClip(0, 0, 240, 320);
		paramGraphics.setColor(0);
		if ((this.transitionMode & 0x1) == 1) {
			// Eleven bars 3 pixels wide and 24 apart; their x moves by 3 each frame, so at
			// transitionFrames 10 the first bar is at 0 and at 1 it is at 27.
			for (int k = 0; k < 11; k++)
				paramGraphics.fillRect((10 - this.transitionFrames) * 3 + k * 24, 0, 3, 320);
		}
		if ((this.transitionMode >> 1 & 0x1) == 1) {
			// The shift applies after the subtraction, giving (10 - transitionFrames) << 2, so
			// thirteen 4-pixel rows 32 apart move down 4 pixels per frame, from 0 to 36.
			for (int k = 0; k < 13; k++)
				paramGraphics.fillRect(0,
						(10 - this.transitionFrames << 2) + k * 32, 240, 4);
		}
		this.transitionFrames -= 1;
	}

	/**
	 * Any key leaves for state 4 and drops the cover image. Otherwise the cover is loaded once and
	 * drawn, and the prompt text shows only on even frameCounter values.
	 */
	protected final void drawCover(Graphics paramGraphics) {
		if (this.keysPressed != 0) {
			setState((byte) 4);
			this.coverImage = null;
			return;
		}
		if (this.coverImage == null)
			this.coverImage = loadImage("/cover.png");
		if (this.coverImage != null)
			paramGraphics.drawImage(this.coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (frameCounter % 2 == 0) {
			paramGraphics.setColor(16777215);
			paramGraphics.drawString(GameData.getText(11), 120, 160, Graphics.HCENTER | Graphics.TOP);
		}
	}

	protected final void drawNameEntry(Graphics paramGraphics) {
		boolean done = false;
		if (this.keysPressed != 0) {
			Calendar calendar = Calendar.getInstance();
			// Bits 17, 19 and 5 (keys -6, -5 and 5) pick the cell and bit 18 (key -7) saves. LEFT
			// and RIGHT (bits 10 and 12) step by one cell, and UP and DOWN (bits 11 and 13) step
			// by a row of seven, all wrapping over 28 cells.
			if (isKeyDown((byte) 17) || isKeyDown((byte) 19) || isKeyDown((byte) 5)) {
				switch (this.letterIndex) {
				// Underscore blanks the character at the cursor and moves right. The cursor never
				// passes index 2, so a fourth pick overwrites the last character.
				case 26:
					this.nameChars[this.nameCursor] = '_';
					if (this.nameCursor < 2)
						this.nameCursor = (byte) (1 + this.nameCursor);
					break;
				// Cell 27 moves the cursor left without changing any character.
				case 27:
					if (this.nameCursor > 0)
						this.nameCursor = (byte) (this.nameCursor - 1);
					break;
				default:
					this.nameChars[this.nameCursor] = (char) (this.letterIndex + 'A');
					if (this.nameCursor < 2)
						this.nameCursor = (byte) (1 + this.nameCursor);
					break;
				}
			} else if (isKeyDown((byte) 18)) {
				setState((byte) 14);
				// The new entry goes into the sixth slot. saveRank then sorts all six rows and
				// stores only the top five, so the lowest score drops out.
				this.rankNames[(-1 + this.rankNames.length)] = String.valueOf(this.nameChars);
				this.rankScores[(-1 + this.rankScores.length)] = score;
				// Calendar months count from zero, hence the 1 +; the ninth of March gives "3/9".
				this.rankDates[(-1 + this.rankDates.length)] = (1 + calendar.get(Calendar.MONTH) + "/"
						+ calendar.get(Calendar.DAY_OF_MONTH));
				saveRank();
				this.nameChars = null;
				// nameChars is now null, so the drawing below must be skipped on this frame.
				done = true;
			} else if (isKeyDown((byte) 10)) {
				this.letterIndex = (byte) (this.letterIndex - 1);
				if (this.letterIndex < 0)
					this.letterIndex = 27;
			} else if (isKeyDown((byte) 12)) {
				this.letterIndex = (byte) (this.letterIndex + 1);
				if (this.letterIndex >= 28)
					this.letterIndex = 0;
			} else if (isKeyDown((byte) 11)) {
				// From cell 3, 3 - 7 = -4, and adding 28 gives 24, the same column in the last
				// row.
				this.letterIndex = (byte) (this.letterIndex - 7);
				if (this.letterIndex < 0)
					this.letterIndex = (byte) (this.letterIndex + 28);
			} else if (isKeyDown((byte) 13)) {
				this.letterIndex = (byte) (this.letterIndex + 7);
				if (this.letterIndex >= 28)
					this.letterIndex = (byte) (this.letterIndex - 28);
			}
			clearKeys();
		}
		if (done)
			return;
		paramGraphics.setColor(0);
		paramGraphics.fillRect(0, 0, 240, 320);
		paramGraphics.setColor(255, 157, 17);
		paramGraphics.drawString(GameData.getText(21), 15, 15, Graphics.LEFT | Graphics.TOP);
		// The character under the cursor blinks because it is drawn only on even frames.
		for (int k = 0; k < 3; k++) {
			if ((k != this.nameCursor) || (frameCounter % 2 == 0))
				paramGraphics.drawChar(this.nameChars[k], 100 + k * 15, 15, Graphics.LEFT | Graphics.TOP);
		}
		// The grid has 7 columns: cell k sits at x 15 + (k % 7) * 22 and y 50 + (k / 7) * 30, so
		// cell 26 is at x 125, y 140. The selected cell is drawn white and the colour is restored
		// after it.
		for (int k = 0; k < 28; k++) {
			if (k == this.letterIndex)
				paramGraphics.setColor(16777215);
			switch (k) {
			case 26:
				paramGraphics.drawChar('_', 15 + k % 7 * 22,
						50 + k / 7 * 30, Graphics.LEFT | Graphics.TOP);
				break;
			case 27:
				paramGraphics.drawString("back", 9 + k % 7 * 22,
						50 + k / 7 * 30, Graphics.LEFT | Graphics.TOP);
				break;
			default:
				paramGraphics.drawChar((char) (k + 'A'),
						15 + k % 7 * 22, 50 + k / 7 * 30, Graphics.LEFT | Graphics.TOP);
			}
			if (k == this.letterIndex)
				paramGraphics.setColor(255, 157, 17);
		}
		paramGraphics.setColor(16776960);
		paramGraphics.drawString("choose", 12, 312, Graphics.LEFT | Graphics.BOTTOM);
		paramGraphics.drawString("ok", 228, 312, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Runs for 50 frames, loading logo_1 at frame 0 and logo_2 at frame 25; each image is drawn
	 * only on the frame it loads and is then dropped. Any held or pressed key jumps to frame 50,
	 * which moves to state 11 and starts or stops the music according to GameData.musicOn.
	 */
	protected final void drawLogo(Graphics paramGraphics) {
		if ((this.keysPressed != 0) || (this.keysHeld != 0))
			this.logoFrame = 50;
		if (this.logoFrame >= 50) {
			if (this.logoImage != null) {
				this.logoImage = null;
				System.gc();
			}
			this.logoFrame = 0;
			setState((byte) 11);
			if (!GameData.musicOn) {
				stopSound(0);
				return;
			}
			playSound(0);
			return;
		}
		switch (this.logoFrame) {
		case 0:
			this.logoImage = loadImage("/logo_1.png");
			break;
		case 25:
			this.logoImage = loadImage("/logo_2.png");
			break;
		}
		if (this.logoImage != null) {
			paramGraphics.setColor(16777215);
			paramGraphics.fillRect(0, 0, 240, 320);
			paramGraphics.drawImage(this.logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			this.logoImage = null;
		}
		this.logoFrame = (byte) (1 + this.logoFrame);
	}

	protected final void drawMenu(Graphics paramGraphics) {
		if (this.keysPressed != 0) {
			// Bits 14 (FIRE) and 18 (key -7) confirm. UP and DOWN step menuIndex, wrapping over
			// GameData.menuEntries.length.
			if ((isKeyDown((byte) 14)) || (isKeyDown((byte) 18))) {
				GameData.confirmed = true;
			} else if (isKeyDown((byte) 11)) {
				this.menuIndex = (byte) (this.menuIndex - 1);
				if (this.menuIndex < 0)
					this.menuIndex = (byte) (-1 + GameData.menuEntries.length);
			} else if (isKeyDown((byte) 13)) {
				this.menuIndex = (byte) (this.menuIndex + 1);
				if (this.menuIndex == GameData.menuEntries.length)
					this.menuIndex = 0;
			}
			clearKeys();
		}
		paramGraphics.drawImage(this.menuBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		paramGraphics.drawImage(this.menuWordImage, 32, 24, Graphics.LEFT | Graphics.TOP);
		// Before confirmation the cursor is drawn; after it, the highlighted word frame for
		// menuIndex is drawn in its place.
		if (!GameData.confirmed)
			this.menuCursorSprite.draw(paramGraphics, this.menuX, this.menuY);
		if (GameData.confirmed)
			this.menuWordSprite.drawFrame(this.menuIndex, paramGraphics, 22 + this.menuX,
					4 + this.menuY);
		// Screen position for each of the seven entries. An index outside 0 to 6 keeps the last
		// position.
		switch (this.menuIndex) {
		case 0:
			this.menuX = 41;
			this.menuY = 20;
			break;
		case 1:
			this.menuX = 12;
			this.menuY = 46;
			break;
		case 2:
			this.menuX = 80;
			this.menuY = 98;
			break;
		case 3:
			this.menuX = 43;
			this.menuY = 123;
			break;
		case 4:
			this.menuX = 12;
			this.menuY = 151;
			break;
		case 5:
			this.menuX = 79;
			this.menuY = 204;
			break;
		case 6:
			this.menuX = 26;
			this.menuY = 231;
			break;
		}
		if (GameData.confirmed) {
			this.okSprite.drawFrame(okFrame, paramGraphics, 50 + this.menuX,
					10 + this.menuY);
			// GameData.confirmed marks a confirmed choice. The ok animation advances one frame
			// per paint, and the action runs when okFrame reaches the sprite's frame count, after
			// which both reset. okFrame is static and shared by every screen.
			if (++okFrame == this.okSprite.frameCount) {
				switch (this.menuIndex) {
				case 0:
					// Choice 0 starts a normal game through a transition into state 19, whose
					// setState case releases the menu images.
					GameData.survival = false;
					startTransition((byte) 19);
					break;
				case 1:
					// Choice 1 starts only when GameData.survivalUnlocked is set; otherwise the
					// animation ends with no change.
					if (GameData.survivalUnlocked) {
						GameData.survival = true;
						System.out.println("s.game2=true");
						startTransition((byte) 19);
					}
					break;
				case 2:
					setState((byte) 9);
					break;
				case 3:
					setState((byte) 14);
					break;
				case 4:
					setState((byte) 22);
					this.aboutPage = 0;
					break;
				case 5:
					setState((byte) 8);
					break;
				case 6:
					stopThread();
					WRAPPER.shutdown(this.midlet);
				}
				okFrame = 0;
				GameData.confirmed = false;
			}
		}
	}

	/**
	 * Help screen: bits 18, 17 or 14 confirm. After the ok animation it returns to state 4 and
	 * starts or stops the music according to musicOn.
	 */
	protected final void drawHelp(Graphics paramGraphics) {
		if (this.helpWordImage == null)
			this.helpWordImage = loadImage("/word_help.png");
		paramGraphics.drawImage(this.panelBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		paramGraphics.drawImage(this.helpWordImage, 25, 50, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("BACK", 171, 280, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("BACK", 172, 281, Graphics.LEFT | Graphics.TOP);
		if ((isKeyDown((byte) 18)) || (isKeyDown((byte) 17))
				|| (isKeyDown((byte) 14))) {
			GameData.confirmed = true;
		}
		if (GameData.confirmed) {
			this.okSprite.drawFrame(okFrame, paramGraphics, 184, 288);
			if (++okFrame == this.okSprite.frameCount) {
				setState((byte) 4);
				if (!GameData.musicOn)
					stopSound(0);
				else
					playSound(0);
				okFrame = 0;
				GameData.confirmed = false;
			}
		}
	}

	protected final void drawOptions(Graphics paramGraphics) {
		if (this.optionWordImage == null)
			this.optionWordImage = loadImage("/word_option.png");
		if (this.optionSelectSprite == null)
			this.optionSelectSprite = new SpriteSheet("/option_select.png", 2, 0, 0);
		paramGraphics.drawImage(this.panelBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		// Frame 0 marks the row under the cursor, with rows 28 pixels apart from y 93, so row 2 is
		// at 149.
		this.optionSelectSprite.drawFrame(0, paramGraphics, 153, 93 + this.optionIndex * 28);
		// Frame 1 marks the active setting: row 0 when musicOn, else row 2 when soundOn, else row
		// 1.
		if (GameData.musicOn)
			this.optionSelectSprite.drawFrame(1, paramGraphics, 153, 93);
		else if (GameData.soundOn)
			this.optionSelectSprite.drawFrame(1, paramGraphics, 153, 149);
		else
			this.optionSelectSprite.drawFrame(1, paramGraphics, 153, 121);

		if (GameData.confirmed)
			this.optionSelectSprite.drawFrame(1, paramGraphics, 153, 93 + this.optionIndex * 28);

		paramGraphics.setClip(0, 0, 240, 320);
		paramGraphics.drawImage(this.optionWordImage, 76, 92, Graphics.LEFT | Graphics.TOP);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("OPTIONS", 27, 21, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("OPTIONS", 28, 22, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("BACK", 171, 280, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("BACK", 172, 281, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("OK", 5, 185, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("OK", 5, 186, Graphics.LEFT | Graphics.TOP);
		// optionKey records which soft key confirmed (17 or 18), so the ok animation plays in the
		// left or right corner. FIRE alone leaves the previous optionKey in place.
		if ((isKeyDown((byte) 17)) || (isKeyDown((byte) 18))
				|| (isKeyDown((byte) 14))) {
			if (isKeyDown((byte) 18))
				this.optionKey = 18;

			if (isKeyDown((byte) 17))
				this.optionKey = 17;
			GameData.confirmed = true;

		} else {
			if (isKeyDown((byte) 11)) {
				this.optionIndex = (byte) (this.optionIndex - 1);
				if (this.optionIndex < 0)
					this.optionIndex = (byte) (-1 + GameData.optionRows.length);
			} else if (isKeyDown((byte) 13)) {
				this.optionIndex = (byte) (this.optionIndex + 1);
				if (this.optionIndex == GameData.optionRows.length)
					this.optionIndex = 0;
			}
			clearKeys();
		}
		if (GameData.confirmed) {
			if (this.optionKey == 17) {
				this.okSprite.drawFrame(okFrame, paramGraphics, 10, 288);

			}
			if (this.optionKey == 18) {
				this.okSprite.drawFrame(okFrame, paramGraphics, 184, 288);

			}
			if (++okFrame == this.okSprite.frameCount) {
				// Rows 0 and 1 set GameData.musicOn, which gates looping sound 0. Rows 2 and 3
				// set GameData.soundOn, which gates the one-shot sounds.
				switch (this.optionIndex) {
				case 0:
					GameData.musicOn = true;
					break;
				case 1:
					GameData.musicOn = false;
					break;
				case 2:
					GameData.soundOn = true;
					break;
				case 3:
					GameData.soundOn = false;
					break;
				}
				setState((byte) 4);
				if (!GameData.musicOn)
					stopSound(0);
				else
					playSound(0);
				okFrame = 0;
				GameData.confirmed = false;
				// Returning skips the clearKeys below, since setState has already cleared the
				// keys.
				return;
			}
		}
		clearKeys();
	}

	/**
	 * Two text pages: bit 17 flips aboutPage between 0 and 1, and bit 18 or 14 confirms and
	 * returns to state 4 after the ok animation.
	 */
	protected final void drawAbout(Graphics paramGraphics) {
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		paramGraphics.setFont(this.font);
		paramGraphics.setColor(16777215);
		paramGraphics.drawImage(this.panelBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		if (this.aboutPage == 0) {
			paramGraphics.drawString("Pixelforge is a professional ", 25, 45,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("company which deals in mobile ", 8, 60, Graphics.LEFT | Graphics.TOP);
			paramGraphics
					.drawString("games and other mobile ,", 8, 75, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("products you can find the best  ", 8, 90,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("and cheapest games here which ", 8, 105,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("can make your game experience", 8, 120,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics
					.drawString("much more wonderful,each ", 8, 135, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("game is selected carefully by ", 8, 150,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("our professional staffs in order   ", 8,
					165, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("to make you satisfied.If you  ", 8, 180,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("have any questions or  ", 8, 195, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("suggestions, please login our  ", 8, 210,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("website www.pixelforge.example ", 8, 225, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("to find the answers or email us ", 8, 240,
					Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("at support@pixelforge.example ", 8, 255, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString("we will be always there and", 8, 270, Graphics.LEFT | Graphics.TOP);
		} else {
			paramGraphics.drawString("waiting for you!", 8, 45, Graphics.LEFT | Graphics.TOP);
		}

		paramGraphics.drawString("NEXT PAGE", 10, 283, Graphics.LEFT | Graphics.TOP);
		paramGraphics.drawString("BACK", 170, 283, Graphics.LEFT | Graphics.TOP);

		if (isKeyDown((byte) 17)) {
			clearKeys();
			this.aboutPage++;
			if (this.aboutPage == 2) {
				this.aboutPage = 0;
			}
		}
		if (isKeyDown((byte) 18)
				|| isKeyDown((byte) 14)) {
			GameData.confirmed = true;
		}
		if (GameData.confirmed) {
			this.okSprite.drawFrame(okFrame, paramGraphics, 184, 288);
			if (++okFrame == this.okSprite.frameCount) {
				setState((byte) 4);
				if (!GameData.musicOn)
					stopSound(0);
				else
					playSound(0);
				okFrame = 0;
				GameData.confirmed = false;
			}
		}

	}

	/**
	 * Loads the panel and ok sprite itself if they are missing. It shows only the first five of
	 * the six rows, one every 25 pixels from y 75.
	 */
	protected final void drawRank(Graphics paramGraphics) {
		if (this.panelBackImage == null)
			this.panelBackImage = loadImage("/back_option_help_rank_produ.png");
		if (this.okSprite == null)
			this.okSprite = new SpriteSheet("/ok.png", 6, 33, 25);
		paramGraphics.drawImage(this.panelBackImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		paramGraphics.setFont(this.font);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("RANK", 29, 21, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("RANK", 30, 22, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(142, 142, 142);
		paramGraphics.drawString("BACK", 171, 280, Graphics.LEFT | Graphics.TOP);
		paramGraphics.setColor(16777215);
		paramGraphics.drawString("BACK", 172, 281, Graphics.LEFT | Graphics.TOP);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		paramGraphics.setFont(this.font);
		paramGraphics.setColor(16777215);
		for (int k = 0; k < 5; k++) {
			paramGraphics.drawString("RANK NAME SCORE     DATE", 36, 55, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString(k + 1 + "", 35, 75 + k * 25, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString(this.rankNames[k], 70, 75 + k * 25, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString(this.rankScores[k] + "", 110, 75 + k * 25, Graphics.LEFT | Graphics.TOP);
			paramGraphics.drawString(this.rankDates[k], 150, 75 + k * 25, Graphics.LEFT | Graphics.TOP);
		}
		if (isKeyDown((byte) 18)
				|| isKeyDown((byte) 17)
				|| isKeyDown((byte) 14)) {
			GameData.confirmed = true;
		}
		if (GameData.confirmed) {
			this.okSprite.drawFrame(okFrame, paramGraphics, 184, 288);
			if (++okFrame == this.okSprite.frameCount) {
				setState((byte) 4);
				if (!GameData.musicOn)
					stopSound(0);
				else
					playSound(0);
				okFrame = 0;
				GameData.confirmed = false;
			}
		}
	}

	/**
	 * Stops only a started player and rewinds it, so the next playSound begins from the start; a
	 * MediaException is ignored.
	 */
	public final void stopSound(int index) {
		if (this.sounds[index] == null)
			return;
		if (this.sounds[index].getState() == Player.STARTED)
			try {
				this.sounds[index].stop();
				this.sounds[index].setMediaTime(0L);
				return;
			} catch (MediaException e) {
				return;
			}
	}

	public static void hitUnit(Unit unit, byte hitType) {
		// Points are added before the sub-state check, so every hit scores even when the unit's
		// sub-state does not change.
		score += unit.points;
		switch (unit.subState) {
		case 0:
			// With subState 0, the unit's state picks the reaction. States 0 to 3 also mark the
			// unit hit and set GameData.dismount or GameData.driveIn when their matching flags are
			// set.
			switch (unit.state) {
			case 0:
			case 1:
			case 2:
			case 3:
				unit.hit = true;
				switch (hitType) {
				case 0:
					unit.subState = 1;
					break;
				case 1:
					// hitType 1 on kinds 0 to 3 adds 50 points on top of the unit's own.
					unit.subState = 8;
					score += 50;
					break;
				default:
					break;
				}
				if (GameData.riderNear) {
					GameData.dismount = true;
				}
				if (GameData.driverWatching) {
					GameData.driveIn = true;
				}
				return;
			case 6:
			case 7:
				unit.subState = 5;
				return;
			case 9:
			case 10:
				if (hitType == 1)
					unit.subState = 1;
				return;
			default:
				unit.subState = 1;
				return;
			}
		// A unit in subState 4 moves to 9 on any hit, and one in subState 6 moves to 1 only on
		// hitType 1; any other subState is left unchanged.
		case 4:
			unit.subState = 9;
			return;
		case 6:
			if (hitType == 1)
				unit.subState = 1;
			return;
		default:
			return;
		}
	}

	/**
	 * Delay for the next spawn: 30 when the kind is random (spawnType -1), and 9 otherwise.
	 */
	public static byte spawnInterval(int spawnType) {
		int delay = 9;
		if (spawnType == -1)
			delay = 30;
		return (byte) delay;
	}

	/**
	 * Only slot 0 is loaded here; releaseBackImages clears all three slots.
	 */
	protected final void loadBackImage() {
		if (this.backImages[0] == null) {
			this.backImages[0] = loadImage("/back1.png");
		}
	}

	/**
	 * Shifting left and then unsigned right clears the sign bit, giving 0 to 2^31 - 1, so the % in
	 * randomRange is never negative; for example, -5 becomes 2147483643.
	 */
	public static int nextInt() {
		return random.nextInt() << 1 >>> 1;
	}

	public static int randomRange(int min, int max) {
		// The range is inclusive at both ends: randomRange(0, 5) takes the value mod 6, giving 0
		// to 5. max must be at least min.
		return nextInt() % (max - min + 1) + min;
	}

	public final byte getScreenState() {
		return this.state;
	}

	/**
	 * Hiding the canvas always lands in state 4; coming from state 5, menuIndex is reset to 0
	 * first.
	 */
	protected void hideNotify() {
		if (this.state == 5)
			this.menuIndex = 0;
		setState((byte) 4);
	}

	// Each key owns one bit: keysPressed holds unread presses, keysHeld the keys still down
	public final boolean isKeyDown(byte bit) {
		if ((this.keysPressed >>> bit & 0x1) == 1) {
			this.keysPressed &= ~(1 << bit);
			return true;
		}
		if ((this.keysHeld >>> bit & 0x1) == 1)
			return true;
		return false;
	}

	/**
	 * Returns true only for an unread press, unlike isKeyDown. It clears both the press and the
	 * held bit, so holding the key does not repeat it.
	 */
	public final boolean consumeKey(byte bit) {
		if ((this.keysPressed >>> bit & 0x1) == 1) {
			this.keysPressed &= ~(1 << bit);
			this.keysHeld &= ~(1 << bit);
			return true;
		}
		return false;
	}

	/**
	 * Digits use bits 0 to 9, LEFT 10, UP 11, RIGHT 12, DOWN 13, FIRE 14, star 15, pound 16, key
	 * -6 bit 17, key -7 bit 18 and key -5 bit 19. One key can set two bits, one from its code and
	 * one from its game action.
	 */
	protected void keyPressed(int keyCode) {
		switch (keyCode) {
		case -7:
			this.keysHeld |= 0x40000;
			break;
		case -6:
			this.keysHeld |= 0x20000;
			break;
		case -5:
			this.keysHeld |= 0x80000;
			break;
		case KEY_POUND:
			this.keysHeld |= 0x10000;
			break;
		case KEY_STAR:
			this.keysHeld |= 0x8000;
			break;
		case KEY_NUM0:
			this.keysHeld |= 1;
			break;
		case KEY_NUM1:
			this.keysHeld |= 2;
			break;
		case KEY_NUM2:
			this.keysHeld |= 4;
			break;
		case KEY_NUM3:
			this.keysHeld |= 8;
			break;
		case KEY_NUM4:
			this.keysHeld |= 0x10;
			break;
		case KEY_NUM5:
			this.keysHeld |= 0x20;
			break;
		case KEY_NUM6:
			this.keysHeld |= 0x40;
			break;
		case KEY_NUM7:
			this.keysHeld |= 0x80;
			break;
		case KEY_NUM8:
			this.keysHeld |= 0x100;
			break;
		case KEY_NUM9:
			this.keysHeld |= 0x200;
			break;
		default:
			break;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			this.keysHeld |= 0x800;
			break;
		case LEFT:
			this.keysHeld |= 0x400;
			break;
		case RIGHT:
			this.keysHeld |= 0x1000;
			break;
		case DOWN:
			this.keysHeld |= 0x2000;
			break;
		case FIRE:
			this.keysHeld |= 0x4000;
			break;
		default:
			break;
		}
		// Copying all of keysHeld makes every key still down count as a new press again, not only
		// the key just pressed.
		this.keysPressed = this.keysHeld;
	}

	/**
	 * Clears the same bits that keyPressed set. keysPressed is left alone, so a press not yet read
	 * stays readable after the key is released.
	 */
	protected void keyReleased(int keyCode) {
		switch (keyCode) {
		case -5:
			this.keysHeld &= ~0x80000;
			break;
		case -6:
			this.keysHeld &= ~0x20000;
			break;
		case -7:
			this.keysHeld &= ~0x40000;
			break;
		case KEY_POUND:
			this.keysHeld &= ~0x10000;
			break;
		case KEY_STAR:
			this.keysHeld &= ~0x8000;
			break;
		case KEY_NUM0:
			this.keysHeld &= ~1;
			break;
		case KEY_NUM1:
			this.keysHeld &= ~2;
			break;
		case KEY_NUM2:
			this.keysHeld &= ~4;
			break;
		case KEY_NUM3:
			this.keysHeld &= ~8;
			break;
		case KEY_NUM4:
			this.keysHeld &= ~0x10;
			break;
		case KEY_NUM5:
			this.keysHeld &= ~0x20;
			break;
		case KEY_NUM6:
			this.keysHeld &= ~0x40;
			break;
		case KEY_NUM7:
			this.keysHeld &= ~0x80;
			break;
		case KEY_NUM8:
			this.keysHeld &= ~0x100;
			break;
		case KEY_NUM9:
			this.keysHeld &= ~0x200;
			break;
		default:
			break;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			this.keysHeld &= ~0x800;
			return;
		case LEFT:
			this.keysHeld &= ~0x400;
			return;
		case RIGHT:
			this.keysHeld &= ~0x1000;
			return;
		case DOWN:
			this.keysHeld &= ~0x2000;
			return;
		case FIRE:
			this.keysHeld &= ~0x4000;
			break;
		default:
			break;
		}
	}

	// Resources are PNG files stored without their fixed header and chunk names;
	// the size bytes are xor-masked and everything fixed is put back here
	public static Image loadImage(String name) {
		// The resource starts with a 16-bit length k and four masked bytes, which go to offsets
		// 18, 19, 22 and 23. The k data bytes are read to offset 24 in a buffer of k + 36 bytes,
		// so for k = 100 the data fill offsets 24 to 123 and the fixed tail ends at 135. Any
		// failure prints the name and returns null.
		byte[] arrayOfByte1 = "baby".getBytes();
		Image image = null;
		try {
			InputStream is = new Object().getClass().getResourceAsStream(
					"/res" + name);
			DataInputStream dis = new DataInputStream(is);
			int k = dis.readShort();
			byte[] png = new byte[k + 36];
			png[18] = (byte) (dis.readByte() ^ arrayOfByte1[0]);
			png[19] = (byte) (dis.readByte() ^ arrayOfByte1[1]);
			png[22] = (byte) (dis.readByte() ^ arrayOfByte1[2]);
			png[23] = (byte) (dis.readByte() ^ arrayOfByte1[3]);
			png[0] = -119;
			png[1] = 80;
			png[2] = 78;
			png[3] = 71;
			png[11] = 13;
			png[4] = 13;
			png[7] = 10;
			png[5] = 10;
			png[6] = 26;
			png[13] = 72;
			png[15] = 82;
			png[12] = 73;
			png[(png.length - 8)] = 73;
			png[(png.length - 7)] = 69;
			png[(png.length - 6)] = 78;
			png[14] = 68;
			png[(png.length - 5)] = 68;
			png[(png.length - 4)] = -82;
			png[(png.length - 3)] = 66;
			png[(png.length - 2)] = 96;
			png[(png.length - 1)] = -126;

			dis.read(png, 24, k);
			dis.close();
			image = Image.createImage(png, 0, png.length);
		} catch (Exception e) {
			System.out.println("File :" + name
					+ " Password or Path is false.");
		}
		return image;
	}

	/**
	 * Reads five rows from the record into six-slot arrays, leaving the sixth slot for a new
	 * entry. It returns false only when GameData.readWriteRecord returns null, which makes the
	 * constructor use the default rows.
	 */
	private boolean loadRank() {
		byte[] readWriteRecord = GameData.readWriteRecord(true, null, "rank");
		if (readWriteRecord != null) {
			this.rankNames = new String[6];
			this.rankScores = new int[6];
			this.rankDates = new String[6];
			try {
				ByteArrayInputStream a = new ByteArrayInputStream(
						readWriteRecord);
				DataInputStream dis = new DataInputStream(a);
				for (int i = 0; i < this.rankNames.length - 1; i++) {
					this.rankNames[i] = dis.readUTF();
					this.rankScores[i] = dis.readInt();
					this.rankDates[i] = dis.readUTF();
				}
				a.close();
				dis.close();
			} catch (Exception e) {

			}
			return true;
		}
		return false;
	}

	public final void playSound(int index) {
		if (this.sounds[index] == null)
			return;
		// A sound already playing is not restarted. Sound 0 loops
		// forever when GameData.musicOn is set; the others play once when GameData.soundOn is
		// set.
		if (this.sounds[index].getState() != Player.STARTED) {
			try {
				if (index > 0) {
					if (GameData.soundOn) {
						this.sounds[index].setLoopCount(1);
						this.sounds[index].start();
					}
				} else {
					if (GameData.musicOn) {
						this.sounds[index].setLoopCount(-1);
						this.sounds[index].start();
					}
				}
			} catch (MediaException e) {
			}
		}
	}

	/**
	 * Marks the player hurt with status 3 and takes the damage off the score, clamped at 0, so
	 * taking 40 from 30 leaves 0.
	 */
	public static void playerHit(int damage) {
		player.hurt = true;
		player.status = 3;
		score -= damage;
		if (score < 0)
			score = 0;
	}

	/**
	 * Dropping these references lets the garbage collector reclaim the images before the next
	 * screen loads its own, and System.gc asks for that now.
	 */
	private void releaseStageImages() {
		this.stageImage = null;
		this.stageSprite = null;
		System.gc();
	}

	private void releaseBackImages() {
		this.backImages[2] = null;
		this.backImages[1] = null;
		this.backImages[0] = null;
	}

	private void releaseMenuImages() {
		this.menuBackImage = null;
		this.panelBackImage = null;
		this.menuWordImage = null;
		this.menuWordSprite = null;
		this.menuCursorSprite = null;
		this.okSprite = null;
		this.optionWordImage = null;
		this.optionSelectSprite = null;
		this.helpWordImage = null;
		System.gc();
	}

	/**
	 * Clears both masks, so a key held across a screen change must be pressed again to register.
	 */
	public final void clearKeys() {
		this.keysPressed = 0;
		this.keysHeld = 0;
	}

	public void run() {
		Thread current = Thread.currentThread();
		// The loop ends once stopThread clears thread or startThread replaces it. An exception in
		// a frame, including an interrupted wait, is ignored and the loop goes on.
		while (current == this.thread)
			try {
				frameCounter = (byte) (1 + frameCounter);
				if (frameCounter >= 120)
					frameCounter = 0;
				this.frameTime = System.currentTimeMillis();
				if (isShown()) {
					repaint();
					serviceRepaints();
				}
				this.frameTime = (System.currentTimeMillis() - this.frameTime);
				// Aims at one frame per 100 ms: a 30 ms paint waits 70 ms, while a paint of 100 ms
				// or more only yields.
				if (this.frameTime >= 100L) {
					Thread.yield();
				} else {
					synchronized (this) {
						wait(100L - this.frameTime);
					}
				}
			} catch (Exception e) {
			}
	}

	/**
	 * Sorts all six rows by score and writes the top five. With stored scores 30000, 20000, 10000,
	 * 5000 and 2000 plus a new 3000, the 3000 lands at index 4 and the 2000 moves to index 5,
	 * which is not written.
	 */
	private void saveRank() {
		sortRank(0, this.rankDates.length - 1);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(
					bytes);
			for (int k = 0; k < this.rankDates.length - 1; k++) {
				out.writeUTF(this.rankNames[k]);
				out.writeInt(this.rankScores[k]);
				out.writeUTF(this.rankDates[k]);
			}
			GameData.readWriteRecord(false,
					bytes.toByteArray(), "rank");
			out.close();
			bytes.close();
			return;
		} catch (Exception e) {
		}
	}

	/**
	 * Sets state 13 directly rather than through setState, so no images change and keys are not
	 * cleared until drawTransition calls setState(next) after ten frames.
	 */
	public final void startTransition(byte next) {
		this.state = 13;
		this.nextState = next;
		this.transitionFrames = 10;
		this.transitionMode = (byte) (nextInt() % 3 + 1);
	}

	public final void setState(byte newState) {
		this.state = newState;
		switch (this.state) {
		// State 2 drops every role-select image and sprite.
		case 2:
			this.roleTitleImage = null;
			this.roleSprite = null;
			this.roleNameSprite = null;
			this.roleArrowSprite = null;
			this.roleBackImage = null;
			this.roleCursorSprite = null;
			this.roleIconSprite = null;
			this.roleInfoSprite = null;
			System.gc();
			break;
		// State 4 frees the backgrounds and cover, loads any missing menu images and sprites, and
		// resets bones, GameData.retrying and GameData.bonesSpent.
		case 4:
			releaseBackImages();
			if (this.coverImage != null)
				this.coverImage = null;
			if (this.menuBackImage == null)
				this.menuBackImage = loadImage("/back_roleselect_count.png");
			if (this.panelBackImage == null)
				this.panelBackImage = loadImage("/back_option_help_rank_produ.png");
			if (this.menuWordImage == null)
				this.menuWordImage = loadImage("/word_menu.png");
			if (this.menuWordSprite == null)
				this.menuWordSprite = new SpriteSheet("/word_menu_selected.png", 7, 0, 0);
			if (this.menuCursorSprite == null)
				this.menuCursorSprite = new SpriteSheet("/menuselect.png", 2, 0, 0);
			if (this.okSprite == null)
				this.okSprite = new SpriteSheet("/ok.png", 6, 33, 25);
			bones = 0;
			GameData.retrying = false;
			GameData.bonesSpent = 0;
			break;
		// State 5 frees the menu and count assets, loads the first background and stops the music.
		case 5:
			releaseMenuImages();

			try {
				this.countBackImage = null;
				this.countTitleImage = null;
				this.countNumberSprite = null;
				this.countStarSprite = null;
				this.countWordImage = null;
				this.countScoreImage = null;
				this.countIconSprite = null;
				System.gc();
			} catch (Exception e) {
				System.out.println("releaseCountImages() wrong");
			}

			loadBackImage();
			stopSound(0);
			break;
		case 12:
		case 16:
			releaseBackImages();
			break;
		case 15:
			// State 15 starts name entry with three underscores and the cursor and grid cell both
			// at 0.
			this.nameChars = new char[] { '_', '_', '_' };
			this.nameCursor = 0;
			this.letterIndex = 0;
			break;
		case 19:
			releaseMenuImages();
			break;
		case 20:
			releaseStageImages();
			break;
		case 21:
			releaseStageImages();
			this.gameOverImage = null;
			this.gameOverBackImage = null;
			this.gameOverSprite = null;
			this.gameOverWordImage = null;
			System.gc();
			break;
		default:
			break;
		}
		// Clearing the keys here stops the key that changed the screen from acting again on the
		// new one.
		clearKeys();
	}

	// Quicksort of the rank table by score, highest first
	private void sortRank(int first, int last) {
		// Partitions around the first row's score. Left scans skip higher scores and right scans
		// skip lower ones, so the result runs highest first. For scores 5, 9, 1 the first pass
		// swaps 5 and 9, and the call on rows 1 to 2 leaves 9, 5, 1.
		int low = first;
		int high = last;
		int pivot = this.rankScores[low];
		while (low < high) {
			while (this.rankScores[low] > pivot)
				low++;
			while (this.rankScores[high] < pivot)
				high--;
			// Names and dates are swapped with the score so that each row stays together.
			if (low <= high) {
				int m = this.rankScores[low];
				this.rankScores[low] = this.rankScores[high];
				this.rankScores[high] = m;
				String temp = this.rankNames[low];
				this.rankNames[low] = this.rankNames[high];
				this.rankNames[high] = temp;
				temp = this.rankDates[low];
				this.rankDates[low] = this.rankDates[high];
				this.rankDates[high] = temp;
				low++;
				high--;
			}
		}
		// Recurses on each side that still has more than one row; first must not exceed last.
		if (high > first)
			sortRank(first, high);
		if (low < last)
			sortRank(low, last);
	}

	// Integer square root, one result bit per step
	public static int isqrt(int value) {
		// Starting at bit 2^15 caps the root at 65535.
		int bit = 32768;
		int root = 0;
		int square = 0;
		for (int m = 15; m >= 0; m--) {
			int n;
			// Tests whether adding bit keeps the square within value: (root + bit)^2 = square + 2
			// * root * bit + bit^2, which equals square + (root << m + 1) + (bit << m) because bit
			// = 2^m. For isqrt(10), steps 15 to 2 fail, m = 1 gives root 2 and square 4, and m = 0
			// gives 4 + 4 + 1 = 9, so the result is 3.
			if ((n = square + (root << m + 1) + (bit << m)) <= value) {
				root |= bit;
				square = n;
			}
			bit >>= 1;
		}
		return root;
	}

	/**
	 * Clearing thread ends run after its current frame, since the loop checks this field each time
	 * round.
	 */
	public final synchronized void stopThread() {
		this.thread = null;
	}

}
