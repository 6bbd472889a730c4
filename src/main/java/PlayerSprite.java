import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The frame size is fixed at 24x32; the canvas and position arguments are not used.
 */
public final class PlayerSprite extends Sprite
{
    //===========================================================================================//
    //===================================== kонструктор-спрайта =================================//
    //===========================================================================================//
    public PlayerSprite(BallCanvas canvas, Image image, int x, int y)
    {
        // Кадры спрайта 24x32
        super(image, 24, 32);
    }
}
