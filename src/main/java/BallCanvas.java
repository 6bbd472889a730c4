/*
 * Runs a maze-style ball game on a full-screen canvas: a worker thread loops reading the direction
 * keys, moving the player sprite, checking it against the level edges, the wall sprites and the
 * exit sprite, then painting and sleeping out the rest of a frame. Levels come from binary
 * resources of 16-bit x/y pairs, and progress (level, tries, points, highest level) persists in
 * the "balls" and "balls_lvl" record stores. The byte field state switches between play (0) and an
 * overlay screen; keyPressed moves between them and saves progress. The constructor must run
 * loadLevel before resetLevel, because resetLevel adds the sprites that loadLevel builds to the
 * layer manager.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Game screen and its own game loop; start launches the loop thread and stop ends it after the
 * current frame.
 */
public final class BallCanvas extends GameCanvas implements Runnable {
	private Main game = null;
	private Graphics graphics = null;
	private volatile Thread gameThread = null;
	private LayerManager layers = null;
	private LevelLayer background = null;
	private Player player = null;
	/**
	 * Wall sprites sit only at even indices, matching the index of each wall's x value in
	 * levelData; odd slots stay null.
	 */
	private PlayerSprite[] walls = new PlayerSprite[500];
	private BallSprite exitSprite;
	/**
	 * Target frame length; a 12 ms frame waits the remaining 38 ms.
	 */
	private int frameDelayMs = 50;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int level;
	private int[] levelData;
	/**
	 * Byte count of the level resource, so levelData holds levelDataSize / 2 values.
	 */
	private int levelDataSize;
	private RecordStore ballsStore;
	private int ballsRecordId;
	private int totalTries = 0;
	private Image exitImage;
	private Date startDate;
	private long levelStartTime;
	private long levelEndTime;
	private boolean levelComplete;
	private int[] completeScreenPixels;
	private int tries;
	private long levelPoints;
	private long totalPoints;
	/**
	 * Points carried between levels, decoded from bytes 3..5 of the "balls" record.
	 */
	private int savedTotalPoints;
	private boolean loadFailed;
	private RecordStore levelStore;
	private int levelRecordId;
	private int maxLevel;
	/**
	 * 0 while playing; any other value shows the pause or ready overlay and freezes movement.
	 */
	private byte state;
	private int[] pauseScreenPixels;
	/**
	 * Picks the overlay text while state is non-zero: 0 gives the pause screen, 1 the ready
	 * screen.
	 */
	private byte readyState;
	/**
	 * In mode 1 wall hits and leaving the field don't switch to the overlay, and render adds
	 * numeric readouts.
	 */
	int cheatMode;
	private Image menuIcon;
	private Image pauseIcon;
	/**
	 * 1 when a level number was passed in explicitly, 0 otherwise; stored as byte 3 of the
	 * "balls_lvl" record.
	 */
	private byte startMode;

	/**
	 * levelArg -1 starts at level 0 with saved points, -2 resumes the saved level with saved
	 * points, and any other value plays that level from zero points; with no saved record the game
	 * starts at level 0 whatever levelArg is.
	 */
	public BallCanvas(Main game, int levelArg) throws IOException, RecordStoreException {
		super(true);
		tries = 0;
		maxLevel = 0;
		readyState = 0;
		cheatMode = 0;
		this.game = game;
		setFullScreenMode(true);
		graphics = getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		menuIcon = Image.createImage("/img/menu.png");
		pauseIcon = Image.createImage("/img/pause.png");
		layers = new LayerManager();
		level = 0;
		// savedTotalPoints is still its default here; the saved value is decoded below.
		totalPoints = savedTotalPoints;
		ballsRecordId = 0;
		// "balls" record: [0] level, [1..2] total tries, [3..5] total points, [6] max level
		byte[] ballsBytes = { 0, 0, 0, 0, 0, 0, 0 };
		ballsStore = RecordStore.openRecordStore("balls", true);
		RecordEnumeration ballsEnum = ballsStore.enumerateRecords(null,
				null, false);
		// A fresh store gets an all-zero record, so its id is known for later setRecord calls.
		if (ballsEnum.numRecords() == 0) {
			ballsRecordId = ballsStore.addRecord(ballsBytes, 0, ballsBytes.length);
			ballsStore.closeRecordStore();
		} else {
			ballsRecordId = ballsEnum.nextRecordId();
			ballsBytes = ballsStore.getRecord(ballsRecordId);
			if (levelArg == -1) {
				level = 0;
				startMode = 0;
			} else if (levelArg == -2) {
				level = ballsBytes[0];
				startMode = 0;
			} else {
				level = levelArg;
				startMode = 1;
				System.out.println("Уровень выбран: " + levelArg);
				totalPoints = 0L;
			}
			// Big-endian decode: bytes 0x01 and 0x2C give 256 + 44 = 300 tries.
			totalTries = (ballsBytes[2] & 0xFF) + ((ballsBytes[1] & 0xFF) << 8);
			// Same scheme over three bytes: 0x00, 0x03, 0xE8 give 1000 points.
			savedTotalPoints = (ballsBytes[5] & 0xFF) + ((ballsBytes[4] & 0xFF) << 8)
					+ ((ballsBytes[3] & 0xFF) << 16);
			if (levelArg == -1 || levelArg == -2) {
				totalPoints = savedTotalPoints;
			} else {
				totalPoints = 0L;
			}
			maxLevel = ballsBytes[6];
			ballsStore.closeRecordStore();
		}
		try {
			byte[] levelBytes = { 0, 0, 0, 0 };
			// Raises the stored highest level when the chosen level is beyond it.
			if (maxLevel <= level) {
				maxLevel = level;
			}
			levelBytes[0] = (byte) maxLevel;
			levelBytes[1] = 5;
			levelBytes[2] = 0;
			levelBytes[3] = startMode;
			levelStore = RecordStore.openRecordStore("balls_lvl",
					true);
			RecordEnumeration levEnum = levelStore.enumerateRecords(null, null,
					false);
			// The "balls_lvl" record is written only when the store is empty; an existing record
			// is read but its contents are not used here.
			if (levEnum.numRecords() == 0) {
				levelRecordId = levelStore.addRecord(levelBytes, 0, levelBytes.length);
			} else {
				levelRecordId = levEnum.nextRecordId();
				levelStore.getRecord(levelRecordId);
			}
			levelStore.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		// loadLevel builds the player, walls and exit, and resetLevel then stacks them into the
		// layer manager and starts the level timer.
		loadLevel();
		resetLevel();
		readyState = 1;
	}

	/**
	 * Leaves the graphics, sprites and level unset; resetProgress touches only record-store
	 * fields, so it works on an instance built this way.
	 */
	BallCanvas() {
		super(true);
		tries = 0;
		maxLevel = 0;
		readyState = 0;
		cheatMode = 0;
	}

	public final void start() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * The loop ends once stop or keyPressed clears gameThread, because the running thread then no
	 * longer matches it.
	 */
	public final void run() {
		Thread thread = Thread.currentThread();
		try {
			while (thread == gameThread) {
				long loopStartTime = System.currentTimeMillis();
				if (isShown()) {
					if (state == 0 && !levelComplete) {
						try {
							try {
								// Combinations are compared exactly, so any key set not listed
								// below, such as three keys at once, gives command 0.
								int keyStates = getKeyStates();
								int commandIndex = 0;
								if (keyStates == DOWN_PRESSED) {
									commandIndex = 1;
								}
								if (keyStates == UP_PRESSED) {
									commandIndex = 2;
								}
								if (keyStates == LEFT_PRESSED) {
									commandIndex = 3;
								}
								if (keyStates == RIGHT_PRESSED) {
									commandIndex = 4;
								}
								// Two-key diagonals map to commands 5..8, e.g. UP plus LEFT gives
								// 5.
								if (keyStates == (UP_PRESSED | LEFT_PRESSED)) {
									commandIndex = 5;
								}
								if (keyStates == (UP_PRESSED | RIGHT_PRESSED)) {
									commandIndex = 6;
								}
								if (keyStates == (DOWN_PRESSED | LEFT_PRESSED)) {
									commandIndex = 7;
								}
								if (keyStates == (DOWN_PRESSED | RIGHT_PRESSED)) {
									commandIndex = 8;
								}
								player.updateMovement(commandIndex, background);
							} catch (Exception e) {
							}
							try {
								// Leaving the field past the fixed margins counts as a failed try:
								// the ball returns to (48, 64) and, outside mode 1, the ready
								// overlay is shown.
								if (player.getX() - 20 <= 0
										|| player.getX() >= background.getWidth()
												- 63
										|| player.getY() - 30 <= 0
										|| player.getY() >= background.getHeight()
												- 70) {
									player.setPosition(48, 64);
									totalTries++;
									tries++;
									player.reset();
									if (cheatMode == 0) {
										readyState = 1;
										state = 1;
									}
								} else {
									boolean collisionOccurred = false;
									int wallIndex = 0;
									// Steps over the even indices, where the wall sprites are
									// stored.
									while (wallIndex < levelDataSize / 2 - 1) {
										if (player.collidesWith(walls[wallIndex],
												true)) {
											if (cheatMode == 0) {
												readyState = 1;
												state = 1;
											}
											if (cheatMode == 0) {
												collisionOccurred = true;
												break;
											}
											if (cheatMode == 1) {
												break;
											}
										}
										wallIndex += 2;
									}
									// a wall hit sends the ball back to the start only in mode 0
									if (collisionOccurred) {
										player.setPosition(48, 64);
										totalTries++;
										tries++;
										player.reset();
										if (cheatMode == 0) {
											readyState = 1;
											state = 1;
										}
									}
								}
							} catch (Exception e) {
							}
							// Points are 1000 minus the seconds taken and 200 per try: 45 s and 2
							// tries give 1000 - (45 + 400) = 555, which can go negative and lower
							// the total.
							if (player.collidesWith(exitSprite, true)) {
								startDate = new Date();
								levelEndTime = startDate.getTime();
								levelComplete = true;
								player.reset();
								levelPoints = 1000L - ((levelEndTime - levelStartTime) / 1000L + tries * 200);
								if (levelPoints > 1000L) {
									levelPoints = 0L;
								}
								totalPoints += levelPoints;
								// The running total drops to 0 above 21000 or below 0.
								if (totalPoints > 21000L) {
									totalPoints = 0L;
								}
								if (totalPoints < 0L) {
									totalPoints = 0L;
								}
							}
						} catch (Exception e) {
						}
					}
					
					render();
					flushGraphics();
				}
				// A frame that overruns the delay only yields instead of waiting.
				long elapsedTime = System.currentTimeMillis() - loopStartTime;
				if (elapsedTime < frameDelayMs) {
					// wait needs the canvas monitor; it also lets the thread sleep without
					// blocking other callers of the canvas.
					synchronized (this) {
						wait(frameDelayMs - elapsedTime);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public final void stop() {
		gameThread = null;
	}

	/**
	 * In play, key -6 saves and returns to the menu, and key -7 advances after a finished level or
	 * pauses otherwise; on an overlay, key -6 resumes play.
	 */
	public final void keyPressed(int key) {
		if (state == 0) {
			if (key == -6) {
				if (!loadFailed) {
					if (levelComplete) {
						// After a finished level the saved level is the next one, so a later
						// resume starts there.
						level++;
					}
					byte[] dataBytes = { 0, 0, 0, 0, 0, 0, 0 };
					try {
						ballsStore = RecordStore.openRecordStore("balls", true);
					} catch (RecordStoreException re) {
					}
					dataBytes[0] = (byte) level;
					// Clamps keep the values inside the 2-byte tries field and 3-byte points
					// field; 70000 tries would be stored as 65535.
					if (totalTries > 65535) {
						totalTries = 65535;
					}
					dataBytes[2] = (byte) totalTries;
					dataBytes[1] = (byte) (totalTries >> 8);
					if (totalPoints > 16777215L) {
						totalPoints = 16777215L;
					}
					dataBytes[5] = (byte) totalPoints;
					dataBytes[4] = (byte) (totalPoints >> 8);
					dataBytes[3] = (byte) (totalPoints >> 16);
					if (maxLevel <= level) {
						maxLevel = level;
					}
					dataBytes[6] = (byte) maxLevel;
					try {
						ballsStore.setRecord(ballsRecordId, dataBytes, 0,
								dataBytes.length);
						ballsStore.closeRecordStore();
					} catch (RecordStoreNotOpenException rne) {
					} catch (InvalidRecordIDException irie) {
					} catch (RecordStoreException re) {
					}
					// The "balls_lvl" record is rewritten only past the first level, holding one
					// less than the highest level.
					if (level > 0) {
						try {
							byte[] levelBytes = { 0, 0, 0, 0 };
							if (maxLevel <= level) {
								maxLevel = level;
							}
							levelBytes[0] = (byte) (maxLevel - 1);
							levelBytes[1] = 6;
							levelBytes[2] = 1;
							levelBytes[3] = startMode;
							levelStore = RecordStore.openRecordStore(
									"balls_lvl", true);
							levelStore.setRecord(levelRecordId, levelBytes, 0,
									levelBytes.length);
							levelStore.closeRecordStore();
						} catch (RecordStoreException re) {
						}
					}
					gameThread = null;
					game.menu();
				} else {
					gameThread = null;
					game.menu();
				}
			}
			if (key == -7) {
				if (!loadFailed) {
					if (levelComplete) {
						tries = 0;
						levelComplete = false;
						level++;
						byte[] dataBytes = { 0, 0, 0, 0, 0, 0, 0 };
						try {
							ballsStore = RecordStore.openRecordStore("balls", true);
						} catch (RecordStoreException re) {
						}
						// Here the saved level is the one just finished, one less than the level
						// about to load.
						dataBytes[0] = (byte) (level - 1);
						if (totalTries > 65535) {
							totalTries = 65535;
						}
						dataBytes[2] = (byte) totalTries;
						dataBytes[1] = (byte) (totalTries >> 8);
						savedTotalPoints = (int) totalPoints;
						if (totalPoints > 16777215L) {
							totalPoints = 16777215L;
						}
						dataBytes[5] = (byte) totalPoints;
						dataBytes[4] = (byte) (totalPoints >> 8);
						dataBytes[3] = (byte) (totalPoints >> 16);
						if (maxLevel <= level) {
							maxLevel = level;
						}
						dataBytes[6] = (byte) maxLevel;
						try {
							ballsStore.setRecord(ballsRecordId, dataBytes, 0,
									dataBytes.length);
							ballsStore.closeRecordStore();
						} catch (RecordStoreNotOpenException rne) {
						} catch (InvalidRecordIDException irie) {
						} catch (RecordStoreException re) {
						}
						try {
							// loadLevel sets state to 1, so the new level opens behind the ready
							// overlay set below.
							loadLevel();
						} catch (Exception e) {
						}
						resetLevel();
						player.reset();
						player.setPosition(48, 64);
						completeScreenPixels = null;
						levelComplete = false;
					} else {
						// Pausing mid-level keeps the level loaded and shows the pause text.
						state = 1;
						readyState = 0;
						return;
					}
				} else {
					// With no level data the key ends the game with zero totals.
					gameThread = null;
					game.menu_end(0, 0L);
				}
				readyState = 1;
				return;
			}
		} else if (key == -6) {
			// On the complete screen the time stays, as the screen is drawn again with it.
			if (!levelComplete) {
				startDate = new Date();
				// Restarting the clock means the score only counts time since the last resume.
				levelStartTime = startDate.getTime();
			}
			completeScreenPixels = null;
			state = 0;
			readyState = 0;
		}
	}

	/**
	 * Draws one frame for the current state; the scene is painted through the layer manager with
	 * the view scrolled to keep the ball in sight.
	 */
	private void render() {
		int i;
		int offsetX;
		int offsetY;
		if (state == 0) {
			// With completeScreenPixels already set, nothing is drawn and the cached screen stays
			// visible.
			if (levelComplete) {
				// The complete screen is drawn once and cached by a non-null completeScreenPixels;
				// later frames skip the drawing.
				if (completeScreenPixels == null) {
					graphics.setColor(11515134);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					completeScreenPixels = new int[getWidth() * getHeight()];
					for (i = 0; i < completeScreenPixels.length; i++) {
						completeScreenPixels[i] = -1516660327;
					}
					// drawRGB with alpha processing on blends the filled buffer over the solid
					// fill drawn just before.
					graphics.drawRGB(completeScreenPixels, 0, getWidth(), 0, 0,
							getWidth() - 1, getHeight() - 1, true);
					graphics.setColor(16776960);
					graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
					graphics.setColor(0);
					graphics.drawString("Уровень " + (level + 1) + " завершен!", getWidth() / 2,
							20, Graphics.HCENTER | Graphics.TOP);
					// The time is shown only when at least one full second has passed.
					if ((levelEndTime - levelStartTime) / 1000L > 0L) {
						graphics.drawString("Время: " + (levelEndTime - levelStartTime) / 1000L + " с.",
								getWidth() / 2, 40, Graphics.HCENTER | Graphics.TOP);
					}
					graphics.drawString("Попыток: " + tries, getWidth() / 2, 60, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("Всего попыток: " + totalTries, getWidth() / 2, 80, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("Очки: " + levelPoints, getWidth() / 2,
							100, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("Всего очков: " + totalPoints, getWidth() / 2, 120, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("Меню", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
					graphics.drawString("Далее", getWidth() - 2, getHeight(),
							Graphics.BOTTOM | Graphics.RIGHT);
					return;
				}
			} else {
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// The player sprite is 40 pixels wide, so +20 aims the view at its centre.
				offsetX = computeOffset(player.getX() + 20, background
						.getWidth(), screenWidth);
				offsetY = computeOffset(player.getY() + 20, background
						.getHeight(), screenHeight);
				// Clip and translate are undone right after painting, so the icons and text below
				// use screen coordinates.
				graphics.setClip(offsetX, offsetY, background.getWidth(),
						background.getHeight());
				graphics.translate(offsetX, offsetY);
				layers.paint(graphics, 0, 0);
				graphics.translate(-offsetX, -offsetY);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(16776960);
				graphics.drawImage(menuIcon, 2, getHeight() - 15, 0);
				graphics.drawImage(pauseIcon, getWidth() - 40, getHeight() - 15,
						0);
				if (cheatMode == 1) {
					graphics.drawString("Вверх: " + player.jumpHeight, 3, 10, Graphics.BASELINE | Graphics.LEFT);
					graphics.drawString("Вниз: " + player.verticalSpeed, 3, 30, Graphics.BASELINE | Graphics.LEFT);
					graphics.drawString("Влево: " + player.leftOffset, 3, 50, Graphics.BASELINE | Graphics.LEFT);
					graphics.drawString("Вправо: " + player.rightOffset, 3, 70, Graphics.BASELINE | Graphics.LEFT);
					graphics.drawString("Ск_вн: " + player.verticalOffset, 3, 90, Graphics.BASELINE | Graphics.LEFT);
					graphics.drawString("X: " + player.getX(), getWidth(), 10,
							Graphics.BASELINE | Graphics.RIGHT);
					graphics.drawString("Y: " + player.getY(), getWidth(), 30,
							Graphics.BASELINE | Graphics.RIGHT);
					graphics.drawString("Столк.: " + totalTries,
							getWidth(), 50, Graphics.BASELINE | Graphics.RIGHT);
					graphics.drawString("Ур.: " + (level + 1), getWidth(), 70, Graphics.BASELINE | Graphics.RIGHT);
				}
				return;
			}
		} else {
			// The first overlay frame only lays text over whatever the screen already shows; later
			// frames repaint the scene under the overlay.
			if (pauseScreenPixels == null) {
				pauseScreenPixels = new int[getWidth() * getHeight()];
				for (i = 0; i < pauseScreenPixels.length; i++) {
					pauseScreenPixels[i] = -1591523993;
				}
				// The pause screen draws its translucent buffer; the ready text is drawn straight
				// over the scene.
				if (readyState == 0) {
					graphics.drawRGB(pauseScreenPixels, 0, getWidth(), 0, 0,
							getWidth() - 1, getHeight() - 1, true);
					graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
					graphics.drawString("Пауза", getWidth() / 2,
							getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
					graphics.drawString("Продолжить", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
					return;
				}
				graphics.drawString("Приготовьтесь!", getWidth() / 2,
						getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("Начать", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				return;
			}
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			offsetX = computeOffset(player.getX() + 20, background.getWidth(),
					screenWidth);
			offsetY = computeOffset(player.getY() + 20, background.getHeight(),
					screenHeight);
			graphics.setClip(offsetX, offsetY, background.getWidth(),
					background.getHeight());
			graphics.translate(offsetX, offsetY);
			layers.paint(graphics, 0, 0);
			graphics.translate(-offsetX, -offsetY);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// A finished level is covered by a solid fill under the overlay.
			if (levelComplete) {
				graphics.setColor(11515134);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			graphics.setColor(16776960);
			if (readyState == 0) {
				for (i = 0; i < pauseScreenPixels.length; i++) {
					pauseScreenPixels[i] = -1591523993;
				}
				graphics.drawRGB(pauseScreenPixels, 0, getWidth(), 0, 0,
						getWidth() - 1, getHeight() - 1, true);
				graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				graphics.drawString("Пауза", getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("Продолжить", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				return;
			}
			graphics.drawString("Приготовьтесь!", getWidth() / 2,
					getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("Начать", 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Builds the background, player, wall sprites and exit for the current level, then sets state
	 * to 1 so play waits behind the overlay.
	 */
	private void loadLevel() throws IOException {
		try {
			Image image = Image.createImage("/img/fon.png");
			background = new LevelLayer(20, 32, image, 24, 32);
		} catch (Exception e) {
		}
		try {
			Image image = Image.createImage("/img/control.png");
			player = new Player(this, image, 40, 40);
			player.setPosition(48, 64);
		} catch (Exception e) {
		}
		// A missing resource ends the game inside loadLevelData, but this method still goes on
		// with the previous level values.
		loadLevelData("/lvl/walls_" + level + ".tsa");
		Image wallImage = Image.createImage("/img/walls.png");
		int index = 0;
		walls = new PlayerSprite[500];
		// level data holds x/y pairs; the pair after the last wall places the exit
		for (index = 0; index < levelDataSize / 2 - 2; index += 2) {
			walls[index] = new PlayerSprite(this, wallImage, 24, 32);
			walls[index].setPosition(levelData[index], levelData[index + 1]);
		}
		exitImage = Image.createImage("/img/exit.png");
		exitSprite = new BallSprite(this, exitImage, 31, 31);
		// A resource with no walls, e.g. 4 bytes, leaves index at 0 and ends the game as if
		// finished.
		if (index != 0) {
			exitSprite.setPosition(levelData[index], levelData[index + 1]);
		} else {
			levelComplete = true;
			gameThread = null;
			game.menu_end(0, 0L);
		}
		exitImage = null;
		state = 1;
	}

	/**
	 * Reads the level resource as big-endian 16-bit values; available is taken as the whole size,
	 * so an odd trailing byte is not read.
	 */
	private void loadLevelData(String filename) throws IOException {
		loadFailed = false;
		InputStream stream = getClass().getResourceAsStream(filename);
		if (stream != null) {
			DataInputStream input = new DataInputStream(stream);
			levelDataSize = input.available();
			levelData = new int[levelDataSize + 1];
			for (int i = 0; i < levelDataSize / 2; i++) {
				// Each value is a big-endian 16-bit number; e.g. 0x012C is 300.
				levelData[i] = input.readShort();
			}
			input.close();
		} else {
			System.out.println("Error! Level not found: walls_" + level + ".tsa!");
			System.out.println("Ending game...");
			try {
				byte[] saveBytes = { 0, 0, 0, 0 };
				if (maxLevel <= level) {
					maxLevel = level;
				}
				saveBytes[0] = (byte) (maxLevel - 1);
				saveBytes[1] = 6;
				saveBytes[2] = 1;
				saveBytes[3] = startMode;
				levelStore = RecordStore.openRecordStore("balls_lvl", true);
				levelStore.setRecord(levelRecordId, saveBytes, 0, saveBytes.length);
				levelStore.closeRecordStore();
			} catch (RecordStoreException e) {
				// Ошибка сохранения
			}
			loadFailed = true;
			try {
				ballsStore = RecordStore.openRecordStore("balls", true);
			} catch (RecordStoreException re3) {
			}
			byte[] dummyBytes = new byte[7];
			for (int i = 0; i < 6; i++) {
				dummyBytes[i] = 0;
			}
			dummyBytes[6] = (byte) maxLevel;
			try {
				ballsStore.setRecord(ballsRecordId, dummyBytes, 0, dummyBytes.length);
				ballsStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rne) {
			} catch (InvalidRecordIDException irie) {
			} catch (RecordStoreException re3) {
			}
			gameThread = null;
			game.menu_end(totalTries, totalPoints);
		}
	}

	/**
	 * Centres a map smaller than the view; otherwise scrolls it so value sits mid-view, stopping
	 * at both map edges. With viewport 240 and length 480, value 300 gives 120 - 300 = -180, value
	 * 100 gives 0, and value 400 gives -240.
	 */
	private static int computeOffset(int value, int length, int viewport) {
		int offset;
		if (viewport >= length) {
			offset = (viewport - length) / 2;
		} else if (value <= viewport / 2) {
			offset = 0;
		} else if (value >= length - viewport / 2) {
			offset = viewport - length;
		} else {
			offset = viewport / 2 - value;
		}
		return offset;
	}

	/**
	 * Restarts the level timer and rebuilds the layers; appended first means painted on top, so
	 * the player is above walls and exit, and the background is at the bottom.
	 */
	private void resetLevel() {
		startDate = new Date();
		levelStartTime = startDate.getTime();
		layers = new LayerManager();
		layers.append(player);
		int idx = 0;
		try {
			// Stepping by one is covered by the null check, since only the even slots hold walls.
			while (idx < levelDataSize / 2 - 1) {
				if (walls[idx] != null) {
					layers.append(walls[idx]);
				}
				idx++;
			}
		} catch (Exception e) {
		}
		layers.append(exitSprite);
		layers.append(background);
	}

	/**
	 * Clears level, tries and points in the "balls" record and in memory, creating the record if
	 * the store is empty.
	 */
	final void resetProgress() {
		try {
			byte[] progressBytes = { 0, 0, 0, 0, 0, 0, 0 };
			ballsStore = RecordStore.openRecordStore("balls", true);
			RecordEnumeration re = ballsStore.enumerateRecords(null, null, false);
			if (re.numRecords() == 0) {
				ballsRecordId = ballsStore.addRecord(progressBytes, 0, progressBytes.length);
				ballsStore.closeRecordStore();
			} else {
				ballsRecordId = re.nextRecordId();
				progressBytes = ballsStore.getRecord(ballsRecordId);
				ballsStore.closeRecordStore();
			}
			// The loop runs twice with the same effect; byte 6, the max level, keeps its saved
			// value, so unlocked levels survive a reset.
			for (int i = 0; i < 6; i++) {
				progressBytes[i] = 0;
			}
			try {
				ballsStore = RecordStore.openRecordStore("balls", true);
			} catch (RecordStoreException e) {
			}
			for (int i = 0; i < 6; i++) {
				progressBytes[i] = 0;
			}
			savedTotalPoints = 0;
			levelPoints = 0L;
			totalPoints = 0L;
			try {
				ballsStore.setRecord(ballsRecordId, progressBytes, 0, progressBytes.length);
				ballsStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rne) {
			} catch (InvalidRecordIDException irie) {
			} catch (RecordStoreException re2) {
			}
		} catch (RecordStoreException e) {
		}
	}

	public final void showNotify() {
	}

	/**
	 * Hiding the canvas freezes movement; readyState is kept, so the overlay text depends on the
	 * screen shown before.
	 */
	public final void hideNotify() {
		state = 1;
	}
}
