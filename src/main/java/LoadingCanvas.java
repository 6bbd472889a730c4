/*
 * Shows a full-screen loading screen with a random gradient background. On its own thread it
 * pauses half a second and then asks Main to build and show the game, so that setup runs off the
 * event thread while this screen is visible. The mode passed in picks which newGame argument Main
 * receives.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LoadingCanvas extends Canvas implements Runnable
{
    private Main main = null;   // Основной класс
    private Image buffer;       // Буфер графики
    private Random random = new Random();                     // Генератор случайных чисел
    /**
     * A mode of 1 leads to newGame(-1); any other value leads to newGame(-2).
     */
    private int mode = 0;
    
    LoadingCanvas(Main main, int mode)
    {
        // Указываем телефону что экран полноэкранный.
        this.main = main;
        setFullScreenMode(true);
        this.mode=mode; 
        // Создаем и запускаем поток
        Thread thread = new Thread(this);
        // The thread starts before Main makes this canvas current. Its half-second pause gives the
        // display time to show the loading text before the game is built.
        thread.start();
    }
    //===========================================================================================//
    //============================== Метод описывающий поток run() ==============================//
    //===========================================================================================//
    public final void run()
    {
        // Потокобезопасный режим
        synchronized (this)
        {
            // wait must be called while holding this object's monitor, which the synchronized
            // block provides. Here it serves as a pause of up to 500 ms.
            try { this.wait(500); }
            catch(InterruptedException ie) { System.err.println("Failed wait()"); }
            try
            {
                // newGame runs on this thread and switches the display itself. Any exception
                // escaping it is only printed.
                if(mode==1) main.newGame(-1);
                else main.newGame(-2);
            }
            catch (Exception e)
            {
                System.out.println(e);
            }
        }
    }
    //===========================================================================================//
    //============================= Метод для отрисовки paint() =================================//
    //===========================================================================================//
    public final void paint(Graphics gr)
    {
        // Рисуем заставку
        if(buffer == null)
        {
            // The gradient is made once, on the first paint, and reused, so later repaints keep
            // the same colours.
            buffer = Image.createImage(this.getWidth(), this.getHeight());
            GradientRenderer.drawGradient(
            buffer.getGraphics(),
            0,
            0,
            this.getWidth(),
            this.getHeight(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom(),
            nextRandom());
        }
        gr.drawImage(buffer, 0, 0, 0);
        gr.setColor(0, 0, 0);
        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        gr.drawString("Загружается . . .", 30, this.getHeight() - 30, Graphics.BOTTOM | Graphics.LEFT);
    }
    //===========================================================================================//
    //========================================= Random ==========================================//
    //===========================================================================================//
    private int nextRandom()
    {
        // Math.abs followed by % 255 yields values below 255. Six of them are passed to each
        // gradient.
        return Math.abs(random.nextInt()) % 255;
    }
}
