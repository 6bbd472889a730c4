/*
 * Acts as the MIDlet that switches the display between the splash, the menu, the loading screen
 * and the game. The menu calls back into it to load or start a game, LoadingCanvas calls newGame,
 * and menu_end puts results on the menu. A cheat flag set from the menu is stored here and copied
 * into each game it creates.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    private BallCanvas game = null;
    private MenuCanvas menu;
    private LoadingCanvas loadingScreen;
    private int cheatValue;
    
    public Main() {}
    
    public void startApp() { Display.getDisplay(this).setCurrent(new SplashCanvas(this)); }
    
    public void pauseApp() {}
    
    public void destroyApp(boolean unconditional)
    {
        if(game != null) game.stop();
    }
    
    public void newGame(int level)
    {
        try
        {
            game = new BallCanvas(this, level);
            // cheatMode is assigned before start() so the value is in place when the game begins
            // running.
            game.cheatMode = cheatValue;
            game.start();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        // This line runs even when construction threw; in that case the display shows whatever
        // game held before.
        Display.getDisplay(this).setCurrent(game);
    }
    
    public void exitGame()
    {
        // The running game is stopped first, and only then does notifyDestroyed hand the MIDlet
        // back to the platform.
        destroyApp(false);
        notifyDestroyed();
    }
    
    public synchronized void initializationGame()
    {
        try
        {
            // Creates the menu and starts it. menu() and menu_end depend on this having run first.
            menu = new MenuCanvas(this);
            menu.startMenu();
            Display.getDisplay(this).setCurrent(menu);
        }
        catch (Exception e)
        {
            System.err.println("Class Main metod initializationGame()");
        }
    }
    
    public void loadingGame(int level)
    {
        try
        {
            loadingScreen = new LoadingCanvas(this, level);
            Display.getDisplay(this).setCurrent(loadingScreen);
        }
        catch (Exception e)
        {
            System.err.println("Class Main metod LoadingGame()");
        }
    }
    
    public void menu()
    {
        try
        {
            // If initializationGame has not run yet, menu is null; the resulting
            // NullPointerException is caught and printed.
            menu.startMenu();
            Display.getDisplay(this).setCurrent(menu);
        }
        catch (Exception e)
        {
            System.out.println("Error, main, menu(): "+e);
        }
    }
    
    public void menu_end(int hits, long points)
    {
        try
        {
            // Passes the finished game's hit count and points to the result view and shows the
            // menu again.
            menu.showResult(hits, points);
            Display.getDisplay(this).setCurrent(menu);
        }
        catch (Exception e)
        {
            System.out.println("Error, main, menu(): "+e);
        }
    }

    public void cheat(int cheatValue) { this.cheatValue = cheatValue; }
}
