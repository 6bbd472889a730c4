import javax.microedition.lcdui.Graphics;

/**
 * Static drawing helper.
 */
public final class GradientRenderer {
    /**
     * Draws a vertical colour gradient over rows 0..height-1, each line from 0 to width.
     * The x and y arguments are not used.
     */
    public static void drawGradient(Graphics g, int x, int y, int width, int height, 
                                  int startR, int startG, int startB, 
                                  int endR, int endG, int endB) {

        // Per-row step; with height 0 the loop never runs, so nothing is drawn.
        float deltaR = (float) (endR - startR) / height;
        float deltaG = (float) (endG - startG) / height;
        float deltaB = (float) (endB - startB) / height;

        float currentR = startR;
        float currentG = startG;
        float currentB = startB;

        // Rows reach start plus (height-1)/height of the span: from 0 to 100 over 4 rows gives 0,
        // 25, 50, 75. Casting truncates the fractions.
        for (int i = 0; i < height; i++) {
            g.setColor((int) currentR, (int) currentG, (int) currentB);
            g.drawLine(0, i, width, i);

            currentR += deltaR;
            currentG += deltaG;
            currentB += deltaB;
        }
    }
}
