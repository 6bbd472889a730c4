/*
 * Defines the ball character as a Sprite that cuts its image into 31×31-pixel frames, so the
 * image's width and height must be whole multiples of 31.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BallSprite extends Sprite
{
    //===========================================================================================//
    //========================================== Конструктор спрайта ============================//
    //===========================================================================================//
    public BallSprite(BallCanvas canvas, Image image, int x, int y)
    {
      // Инициализируем персонажа-шарик
      super(image, 31, 31);
    }
}
