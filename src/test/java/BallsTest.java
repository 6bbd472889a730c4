/*
 * Plays the game MIDlet from start to finish under MicroEmulator's headless runner. Each test
 * starts Main again, can seed the "balls" and "balls_lvl" record stores, presses keys through the
 * emulator's display, and reads private fields of the game canvases by reflection. The helpers
 * keep no state of their own: everything goes through MIDletBridge's current MIDlet, so a test
 * calls start before any other helper.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator's headless mode and plays it through its keys, one job a test. */
public class BallsTest {
    /**
     * Each test passes these codes straight to keyPressed; the cheat test instead passes digit
     * keys as their char values.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Each colour is compared with what shown returns, with the alpha byte already stripped.
     */
    static final int LOGO = 0x2e8b57, RESULT = 0xaaaaaa, LIST = 0xafb4fe;

    // --- the MIDlet as MicroEmulator runs it ---

    static DisplayAccess display() { return MIDletBridge.getMIDletAccess().getDisplayAccess(); }

    /**
     * This is null until the MIDlet sets a screen; isInstance is false on null, so await keeps
     * polling.
     */
    static Displayable current() { return display().getCurrent(); }

    /** Starts Main with empty in-memory record stores; the seeds are written while the splash shows. */
    static MenuCanvas start(byte[] balls, byte[] levels) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        // The records must be in place before the menu appears, so the writes run only after the
        // splash is current.
        await(SplashCanvas.class);
        if (balls != null) write("balls", balls);
        if (levels != null) write("balls_lvl", levels);
        return await(MenuCanvas.class);
    }

    static <T> T await(Class<T> type) throws Exception {
        // The screen is read once for the check and again for the cast, so the result holds only
        // while the screen stays the same between the two reads.
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // It polls up to 250 times at 20 ms, about five seconds. The final call lets a condition
        // that became true during the last sleep still pass. Any exception thrown by the condition
        // propagates to the test.
        for (int i = 0; i < 250 && !condition.call(); i++) Thread.sleep(20);
        assertTrue("timed out", condition.call());
    }

    /** Presses the keys and waits until the MIDlet has handled them. */
    static void keys(int... codes) throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        // All presses are queued before the single marker below, so one latch covers the whole
        // sequence.
        for (int code : codes) display().keyPressed(code);
        // The countDown is queued behind the key events, so it runs only after they have been
        // handled.
        display().getDisplay().callSerially(handled::countDown);
        // The boolean result is ignored: after five seconds the test carries on and fails later on
        // its own asserts.
        handled.await(5, TimeUnit.SECONDS);
    }

    /** The colour that the menu paints at its top left: the logo, the result or the level list. */
    static int shown(MenuCanvas canvas) {
        // The canvas paints into an off-screen mutable image of its own size, so the check never
        // depends on what the emulator displays.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        // Arguments are offset 0, scan length 1, x 1, y 1, width 1, height 1: a single pixel at
        // (1, 1).
        image.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void write(String name, byte[] data) throws Exception {
        // The store is opened with create set to true, so opening an unseeded store does not
        // throw.
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    static byte[] read(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        // It takes the first id from an unfiltered, unsorted enumeration, so the test relies on
        // the store holding one record.
        byte[] data = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        return data;
    }

    static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        // The cast lets tests write unsigned values, for example 0xf4, which is stored as -12.
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    static Field field(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, and
        // setAccessible opens its private fields.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Primitive fields come back boxed, which is why asserts compare against Byte, Integer or Long
     * values such as (byte) 1 and 500L.
     */
    static Object get(Object target, String name) throws Exception { return field(target, name).get(target); }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static BallCanvas newGame() throws Exception {
        // FIRE picks the first menu item and LEFT_SOFT confirms the question. RIGHT_SOFT would
        // decline it, as the new-game test shows.
        keys(FIRE, LEFT_SOFT);
        await(LoadingCanvas.class);
        return await(BallCanvas.class);
    }

    static Player ball(BallCanvas game) throws Exception { return (Player) get(game, "player"); }

    /** Puts the ball at (x, y) on the ready screen and starts it with the left soft key. */
    static void playFrom(BallCanvas game, int x, int y) throws Exception {
        ball(game).setPosition(x, y);
        keys(LEFT_SOFT);
    }

    static void playFrom(BallCanvas game, Sprite target) throws Exception {
        playFrom(game, target.getX(), target.getY());
    }

    static Sprite exit(BallCanvas game) throws Exception { return (Sprite) get(game, "exitSprite"); }

    static Sprite wall(BallCanvas game, int i) throws Exception { return ((Sprite[]) get(game, "walls"))[i]; }

    /** Touches the exit and waits until the complete screen has counted the level's points. */
    static long complete(BallCanvas game) throws Exception {
        // The totals are boxed Longs, compared with equals. A level that scored nothing would
        // leave them unchanged and time out.
        Object before = get(game, "totalPoints");
        playFrom(game, exit(game));
        waitFor(() -> !get(game, "totalPoints").equals(before));
        assertTrue((Boolean) get(game, "levelComplete"));
        return (Long) get(game, "totalPoints") - (Long) before;
    }

    static int points(byte[] balls) {
        // Bytes 3 to 5 form a big-endian points value, and & 0xff undoes sign extension. Example:
        // 0, 0x01, 0xf4 gives 256 + 244 = 500, the total the continue test loads.
        return (balls[5] & 0xff) + ((balls[4] & 0xff) << 8) + ((balls[3] & 0xff) << 16);
    }

    // --- one test a job ---

    @Test
    public void startShowsSplashThenMenu() throws Exception {
        MenuCanvas menu = start(null, null);
        assertEquals(LOGO, shown(menu));
    }

    @Test
    public void menuCursorWrapsOverFiveOrSixItems() throws Exception {
        start(null, null);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // 1 -> 2 -> ... -> 5 -> 1 -> 2 -> 3
        assertEquals("Помощь", await(Form.class).getTitle());

        // With a level record seeded, the menu has six items, so the same UP presses land on a
        // different item than in the five-item menu.
        start(null, bytes(1, 6, 1, 0));
        keys(UP, UP, FIRE); // 1 -> 6 -> 5, "Об игре" when "Уровни" is the third item
        assertEquals("Об игре", await(Form.class).getTitle());
    }

    @Test
    public void newGameAsksThenClearsProgress() throws Exception {
        MenuCanvas menu = start(bytes(2, 0, 3, 0, 1, 0xf4, 2), null);
        // FIRE asks about a new game and RIGHT_SOFT declines: the logo returns and the save is
        // untouched.
        keys(FIRE, RIGHT_SOFT);
        assertEquals(LOGO, shown(menu));
        assertArrayEquals(bytes(2, 0, 3, 0, 1, 0xf4, 2), read("balls"));

        BallCanvas game = newGame();
        // Confirming zeroes bytes 0 to 5 but keeps byte 6.
        assertArrayEquals(bytes(0, 0, 0, 0, 0, 0, 2), read("balls"));
        assertEquals(0, get(game, "level"));
        assertEquals((byte) 1, get(game, "state"));
        assertEquals((byte) 1, get(game, "readyState"));
    }

    @Test
    public void continueLoadsSavedLevelAndTotals() throws Exception {
        start(bytes(1, 0, 3, 0, 1, 0xf4, 1), null);
        // DOWN moves to the second menu item, which loads the saved game.
        keys(DOWN, FIRE);
        await(LoadingCanvas.class);
        BallCanvas game = await(BallCanvas.class);
        assertEquals(1, get(game, "level"));
        assertEquals(3, get(game, "totalTries"));
        assertEquals(500L, get(game, "totalPoints"));
    }

    @Test
    public void playCountsTriesAndCompletesAtExit() throws Exception {
        start(null, null);
        BallCanvas game = newGame();
        playFrom(game, 10, 64); // outside the left margin
        waitFor(() -> get(game, "tries").equals(1));
        // After the failed try, the ball stands at (48, 64) on the ready screen again.
        assertEquals(48, ball(game).getX());
        assertEquals(64, ball(game).getY());
        assertEquals((byte) 1, get(game, "state"));

        // Starting on the first wall costs another try, and totalTries counts it too.
        playFrom(game, wall(game, 0));
        waitFor(() -> get(game, "tries").equals(2));
        assertEquals(2, get(game, "totalTries"));

        long points = complete(game);
        // With two tries: 1000 - 2 × 200 = 600, less the seconds played. Finishing in under ten
        // seconds keeps the result above 590.
        assertTrue(points <= 600 && points > 590); // 1000 - seconds - 200 a try

        Object total = get(game, "totalPoints");
        game.hideNotify(); // hidden on the complete screen, then resumed: its points count once
        keys(LEFT_SOFT);
        // The sleep gives the resumed loop time to count the points a second time, if it were
        // going to.
        Thread.sleep(200);
        assertEquals(total, get(game, "totalPoints"));
    }

    @Test
    public void rightSoftKeyPausesAndLeftResumes() throws Exception {
        start(null, null);
        BallCanvas game = newGame();
        keys(LEFT_SOFT);
        Thread.sleep(200);
        keys(RIGHT_SOFT);
        // The y is read after the pause, so an unchanged y 200 ms later shows the ball no longer
        // moves.
        int y = ball(game).getY();
        Thread.sleep(200);
        assertEquals(y, ball(game).getY());

        keys(LEFT_SOFT);
        waitFor(() -> ball(game).getY() > y);
    }

    @Test
    public void leftSoftKeySavesAndShowsMenu() throws Exception {
        start(bytes(1, 0, 3, 0, 1, 0xf4, 1), null);
        keys(DOWN, FIRE);
        await(BallCanvas.class);
        // The first LEFT_SOFT starts play, and the second saves the game and leaves to the menu.
        keys(LEFT_SOFT, LEFT_SOFT);
        MenuCanvas menu = await(MenuCanvas.class);
        assertEquals(LOGO, shown(menu));
        // Nothing was scored, so the saved bytes match the seed; the level record is written even
        // though it was not seeded.
        assertArrayEquals(bytes(1, 0, 3, 0, 1, 0xf4, 1), read("balls"));
        assertArrayEquals(bytes(0, 6, 1, 0), read("balls_lvl"));
    }

    @Test
    public void rightSoftKeyOnCompleteScreenSavesAndLoadsNextLevel() throws Exception {
        start(null, null);
        BallCanvas game = newGame();
        long points = complete(game);
        // The same canvas object moves on to level 1, back on its ready screen.
        keys(RIGHT_SOFT);
        assertEquals(1, get(game, "level"));
        assertFalse((Boolean) get(game, "levelComplete"));
        assertEquals((byte) 1, get(game, "state"));
        assertEquals(48, ball(game).getX());
        byte[] saved = read("balls");
        // The game began from zero, so the saved total equals the one level's points.
        assertEquals(points, points(saved));
        assertEquals(1, saved[6]);
    }

    @Test
    public void lastLevelEndsWithResultScreen() throws Exception {
        start(null, null);
        BallCanvas game = newGame();
        // One failed try comes first, so the result screen's hit count is 1.
        playFrom(game, 10, 64);
        waitFor(() -> get(game, "tries").equals(1));
        long total = 0;
        for (int level = 0; level < 3; level++) {
            total += complete(game);
            // After the third level, this key leaves the game for the menu's result page.
            keys(RIGHT_SOFT);
        }
        MenuCanvas menu = await(MenuCanvas.class);
        assertEquals(RESULT, shown(menu));
        assertEquals(1, get(menu, "hit"));
        assertEquals(total, get(menu, "points"));
        assertArrayEquals(bytes(2, 6, 1, 0), read("balls_lvl"));

        // LEFT_SOFT turns the result page back into the logo.
        keys(LEFT_SOFT);
        assertEquals(LOGO, shown(menu));
    }

    @Test
    public void levelListStartsAChosenLevel() throws Exception {
        MenuCanvas menu = start(bytes(0, 0, 0, 0, 0, 0, 3), bytes(2, 6, 1, 0));
        // In the six-item menu, the third item opens the level list.
        keys(DOWN, DOWN, FIRE);
        assertEquals(LIST, shown(menu));
        // DOWN then FIRE chooses the list's second entry, which starts level 1.
        keys(DOWN, FIRE);
        BallCanvas game = await(BallCanvas.class);
        assertEquals(1, get(game, "level"));

        keys(LEFT_SOFT, LEFT_SOFT);
        assertEquals(LOGO, shown(await(MenuCanvas.class)));

        menu = start(null, bytes(0, 6, 1, 0));
        keys(DOWN, DOWN, FIRE);
        assertEquals(LIST, shown(menu));
        // With this record, FIRE on the first entry starts no game and the menu stays current.
        keys(FIRE);
        assertTrue(current() instanceof MenuCanvas);
    }

    @Test
    public void helpAndAboutReturnToMenu() throws Exception {
        MenuCanvas menu = start(null, null);
        Command back = (Command) get(menu, "OK");
        keys(DOWN, DOWN, FIRE);
        // The menu's OK command is delivered through the display directly, not through a key.
        display().commandAction(back, await(Form.class));
        await(MenuCanvas.class);

        keys(DOWN, FIRE);
        assertEquals("Об игре", await(Form.class).getTitle());
        display().commandAction(back, current());
        await(MenuCanvas.class);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        start(null, null);
        // These are raw presses, without keys(), so nothing waits on the display queue. UP wraps
        // from the first item to the last, and success is polled from the bridge.
        display().keyPressed(UP);
        display().keyPressed(FIRE);
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    @Test
    public void cheatLetsTheBallPassWalls() throws Exception {
        start(null, null);
        // The digits are typed on the menu before the game starts; cheatMode is read directly
        // because it is not private.
        keys('1', '1', '0', '0');
        BallCanvas game = newGame();
        assertEquals(1, game.cheatMode);
        playFrom(game, wall(game, 0));
        // A fixed sleep lets the ball fall; with the cheat on, no try is counted and the ball ends
        // up below the wall.
        Thread.sleep(300);
        assertEquals(0, get(game, "tries"));
        assertTrue(ball(game).getY() > wall(game, 0).getY());
    }

    // --- the rules the jobs rest on ---

    @Test
    public void ballFallsSteersAndStopsAtEdges() throws Exception {
        // The MIDlet is started first so that the emulator is in place before images are loaded
        // from resources.
        start(null, null);
        LevelLayer level = new LevelLayer(20, 32, Image.createImage("/img/fon.png"), 24, 32);
        Player ball = new Player(null, Image.createImage("/img/control.png"), 40, 40);
        ball.setPosition(100, 100);
        for (int i = 0; i < 10; i++) ball.updateMovement(0, level);
        assertEquals(100 + 25, ball.getY()); // fall speed grows by 1 every second frame
        assertEquals(100, ball.getX());

        // Input 4 steers right; two such frames add 3 to x.
        ball.updateMovement(4, level);
        ball.updateMovement(4, level);
        assertEquals(100 + 3, ball.getX());
        ball.updateMovement(2, level); // up: the rise grows and the fall slows, by 1 each
        assertEquals(1, ball.jumpHeight);
        assertEquals(5, ball.verticalOffset);

        // For a 40-pixel ball, this x puts it against the right edge.
        ball.setPosition(level.getWidth() - 40, 100);
        ball.updateMovement(4, level); // blocked: the idle frame stops the drift
        assertEquals(0, ball.rightOffset);
        assertEquals(level.getWidth() - 40, ball.getX());

        // Here the ball sits on the bottom edge, so a falling speed of 5 drops to 0 on landing.
        ball.setPosition(100, level.getHeight() - 40);
        ball.verticalSpeed = 5;
        ball.updateMovement(0, level);
        assertEquals(0, ball.verticalSpeed);
    }

    @Test
    public void backgroundReadsTilesRowByRow() throws Exception {
        start(null, null);
        LevelLayer level = new LevelLayer(20, 32, Image.createImage("/img/fon.png"), 24, 32);
        // Corner and neighbour cells pin the order in which the tile data fill the 20 by 32 grid.
        assertEquals(1, level.getCell(0, 0));
        assertEquals(2, level.getCell(1, 0));
        assertEquals(2, level.getCell(0, 1));
        assertEquals(1, level.getCell(19, 31));
        // 20 columns × 24 px = 480 and 32 rows × 32 px = 1024, so the whole layer is free.
        assertFalse(level.isBlocked(0, 0, 480, 1024));
    }

    @Test
    public void levelFileGivesWallsThenExit() throws Exception {
        start(bytes(0, 0, 0, 0, 0, 0, 0), null);
        // Built directly for level 2, without going through the loading screen.
        BallCanvas game = new BallCanvas((Main) MIDletBridge.getCurrentMIDlet(), 2);
        assertEquals(2, get(game, "level"));
        int[][] walls = {{150, 350}, {174, 350}, {198, 350}};
        for (int i = 0; i < walls.length; i++) {
            // Only the walls at even indices 0, 2 and 4 are checked.
            assertEquals(walls[i][0], wall(game, 2 * i).getX());
            assertEquals(walls[i][1], wall(game, 2 * i).getY());
        }
        assertEquals(330, exit(game).getX());
        assertEquals(560, exit(game).getY());
    }

    @Test
    public void savedTotalsAreClampedToTheRecord() throws Exception {
        start(null, null);
        BallCanvas game = newGame();
        // LEFT_SOFT starts play, so the next LEFT_SOFT saves the game.
        keys(LEFT_SOFT);
        set(game, "totalTries", 70000);
        set(game, "totalPoints", 20000000L);
        keys(LEFT_SOFT);
        // 70000 exceeds 65535 and 20000000 exceeds 16777215, so the saved tries and points both
        // come out as all 0xff bytes.
        assertArrayEquals(bytes(0, 0xff, 0xff, 0xff, 0xff, 0xff, 0), read("balls"));
    }
}
