/*
 * Builds the level background as a 20-column, 32-row grid of 24×32-pixel tiles, filled from the
 * bytes of a bundled resource during construction. isBlocked then reports whether a pixel
 * rectangle overlaps any cell holding a negative tile index, which TiledLayer reserves for
 * animated tiles.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class LevelLayer extends TiledLayer
{
    private int tile[]; // Тайлы
    // Конструктор
    public LevelLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) throws IOException
    {
        super(20, 32, image, 24, 32);
        loadLevel();
    }
    //===========================================================================================//
    //========================================== loadLevel() ====================================//
    //===========================================================================================//
    private void loadLevel() throws IOException
    {
                int pix=0;
                String levelsPath = "/lvl/fon.tsa";
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream(levelsPath));
                int size = in.available();
                tile = new int[size];
                // Each byte read becomes one tile index from 0 to 255. The grid needs at least 640
                // of them, or tile[x] below throws ArrayIndexOutOfBoundsException. setCell also
                // throws if an index exceeds the tiles the image provides.
                for (int i = 0; i < size; i++) {
                    // чтение пикселя
                    pix = in.read();
                    // Запись прочитанных данных в массив
                    tile[i] = pix;
                }
                in.close();
                for (int x = 0; x < 640; x++) {
                    // Cells are filled row by row. For example, index 45 gives col 45 % 20 = 5 and
                    // row (45 - 5) / 20 = 2.
                    int col = x % 20;
                    int row = (x-col)/20;
                    setCell(col, row, tile[x]);
                }
    }
    //===========================================================================================//
    //======================================= проверка на ошибки ================================//
    //===========================================================================================//
    final boolean isBlocked(int x, int y, int width, int height)
    {
        // The -3 lets a rectangle overlap the next tile by up to two pixels without that tile
        // counting. For example, x = 2 and width = 24 span columns 0 to (2 + 21) / 24 = 0.
        // Coordinates must stay inside the layer, or getCell throws.
        for(int row = y/32; row <= (y+height-3)/32; row++)
        for(int col = x/24; col <= (x+width-3)/24; col++)
                if(getCell(col, row) < 0) return true;
        return false;
    }
}
