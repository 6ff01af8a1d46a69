/*
 * Paints a full-screen backdrop: a flat fill, then a vertical colour gradient on every second row.
 * It adds four-pixel bevelled frames inside the screen edges and around the rectangle given to the
 * constructor. The constructor builds a 16-entry palette stepping from startColors to endColors,
 * and draw reads that palette for the bevels. The palette, step and running-colour arrays are
 * static and shared by all instances. draw also replaces startColors and endColors, so a palette
 * built after a draw uses the new colours.
 */
import javax.microedition.lcdui.Graphics;

public final class GradientBackground implements Tileset {
   private static final long MAX_CHANNEL = FixedPoint.fromInt(255L);
   private static int[] startColors = new int[]{39, 103, 169};
   private static int[] endColors;
   private static int[] midColors;
   private static long[] currentColors;
   private static long[] channelSteps;
   private static int[][] bandColors;
   /**
    * Screen rectangle captured at construction; getBounds returns this array itself.
    */
   private int[] bounds;
   private int top;
   private int left;
   private int bottom;
   private int right;

   static {
      endColors = new int[]{144, 183, 229};
      midColors = new int[]{52, 122, 208};
      currentColors = new long[3];
      channelSteps = new long[3];
      bandColors = new int[16][3];
   }

   public GradientBackground(int left, int top, int width, int height) {
      this.bounds = new int[]{0, 0, GameCanvas.width, GameCanvas.height};
      this.top = top;
      this.left = left;
      // bottom and right are one past the inner area; the inner frame starts on them and at top -
      // 1 and left - 1.
      this.bottom = top + height;
      this.right = left + width;
      // With a start of 39 and an end of 144, the step is 105/16 = 6.5625 per band. Band 0 is 39,
      // band 1 rounds 45.5625 to 46, and band 15 rounds 137.4375 to 137.
      computeSteps(16);
      currentColors = new long[]{FixedPoint.fromInt(startColors[0]), FixedPoint.fromInt(startColors[1]), FixedPoint.fromInt(startColors[2])};

      for(int band = 0; band < bandColors.length; ++band) {
         for(int channel = 0; channel < 3; ++channel) {
            bandColors[band][channel] = (int)FixedPoint.roundToInt(currentColors[channel]);
            currentColors[channel] += channelSteps[channel];
         }

         bandColors[band] = clampChannels(bandColors[band]);
      }

   }

   private static final void computeSteps(int steps) {
      for(int index = 0; index < 3; ++index) {
         channelSteps[index] = FixedPoint.divide(FixedPoint.fromInt(endColors[index] - startColors[index]), FixedPoint.fromInt(steps));
      }

   }

   /**
    * Clamps each channel to 0..255 in place and returns the same array.
    */
   private int[] clampChannels(int[] values) {
      for(int i = 0; i < 3; ++i) {
         int value = values[i];
         if (value < 0) {
            value = 0;
         }

         if (value > 255) {
            value = 255;
         }

         values[i] = value;
      }

      return values;
   }

   public final boolean draw(Graphics graphics, int x, int y) {
      int height = GameCanvas.height;
      graphics.setColor(midColors[0], midColors[1], midColors[2]);
      graphics.fillRect(0, 0, GameCanvas.width, height);
      // Steps are recomputed after both colours are replaced, so the gradient runs from the new
      // start toward the new end over the screen height. Each drawn line advances one step, with
      // every channel clamped to 0..255 in fixed point.
      startColors = new int[]{67, 141, 195};
      computeSteps(height);
      endColors = new int[]{81, 169, 231};
      computeSteps(height);
      currentColors[0] = FixedPoint.fromInt(startColors[0]);
      currentColors[1] = FixedPoint.fromInt(startColors[1]);
      currentColors[2] = FixedPoint.fromInt(startColors[2]);

      for(int row = 0; row < height; row += 2) {
         graphics.setColor((int)FixedPoint.roundToInt(currentColors[0]), (int)FixedPoint.roundToInt(currentColors[1]), (int)FixedPoint.roundToInt(currentColors[2]));
         graphics.drawLine(0, row, GameCanvas.width, row);

         for(int channel = 0; channel < 3; ++channel) {
            currentColors[channel] += channelSteps[channel];
            if (currentColors[channel] < 0L) {
               currentColors[channel] = 0L;
            } else if (currentColors[channel] > MAX_CHANNEL) {
               currentColors[channel] = MAX_CHANNEL;
            }
         }
      }

      // bevelled frame around the screen edges
      int x0 = 0;
      int width = GameCanvas.width;
      int y0 = 0;

      // Each line sits one pixel further in and two pixels shorter; the top edge uses bands 15 to
      // 12 and the bottom edge bands 0 to 3.
      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[bandColors.length - line - 1][0], bandColors[bandColors.length - line - 1][1], bandColors[bandColors.length - line - 1][2]);
         graphics.drawLine(x0, y0, x0 + width, y0);
         ++x0;
         width -= 2;
         ++y0;
      }

      int x1 = 0;
      int width1 = GameCanvas.width;
      int y1 = GameCanvas.height - 1;

      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[line][0], bandColors[line][1], bandColors[line][2]);
         graphics.drawLine(x1, y1, x1 + width1, y1);
         ++x1;
         width1 -= 2;
         --y1;
      }

      int x2 = 0;
      int h2 = GameCanvas.height - 1;
      int y2 = 0;

      // The left edge takes bands 11 to 8 and the right edge bands 4 to 7, with the same inward
      // nesting.
      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[11 - line][0], bandColors[11 - line][1], bandColors[11 - line][2]);
         graphics.drawLine(x2, y2, x2, y2 + h2);
         ++x2;
         h2 -= 2;
         ++y2;
      }

      int x3 = GameCanvas.width - 1;
      int h3 = GameCanvas.height - 1;
      int y3 = 0;

      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[line + 4][0], bandColors[line + 4][1], bandColors[line + 4][2]);
         graphics.drawLine(x3, y3, x3, y3 + h3);
         --x3;
         h3 -= 2;
         ++y3;
      }

      // bevelled frame around the inner rectangle
      int lx = this.left;
      int w4 = this.right - this.left;
      int ly = this.bottom;

      // The inner frame grows outward, one pixel further out and two pixels longer per line. Below
      // the rectangle uses bands 15 to 12, above it 0 to 3, its right side 11 to 8 and its left
      // side 4 to 7.
      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[bandColors.length - line - 1][0], bandColors[bandColors.length - line - 1][1], bandColors[bandColors.length - line - 1][2]);
         graphics.drawLine(lx, ly, lx + w4, ly);
         --lx;
         w4 += 2;
         ++ly;
      }

      int x5 = this.left - 1;
      int w5 = this.right - this.left;
      int y5 = this.top - 1;

      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[line][0], bandColors[line][1], bandColors[line][2]);
         graphics.drawLine(x5, y5, x5 + w5, y5);
         --x5;
         w5 += 2;
         --y5;
      }

      int rx = this.right;
      int y6 = this.top - 1;
      int h6 = this.bottom - this.top;

      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[11 - line][0], bandColors[11 - line][1], bandColors[11 - line][2]);
         graphics.drawLine(rx, y6, rx, y6 + h6);
         ++rx;
         h6 += 2;
         --y6;
      }

      int x7 = this.left - 1;
      int y7 = this.top - 1;
      int h7 = this.bottom - this.top + 1;

      for(int line = 0; line < 4; ++line) {
         graphics.setColor(bandColors[line + 4][0], bandColors[line + 4][1], bandColors[line + 4][2]);
         graphics.drawLine(x7, y7, x7, y7 + h7);
         --x7;
         h7 += 2;
         --y7;
      }

      return true;
   }

   public final int[] getBounds() {
      return this.bounds;
   }
}
