/*
 * Sound source contract: write samples, seek, reset, set volume, draw on a canvas.
 */
import javax.microedition.lcdui.Canvas;

public interface SoundPlayer {
   int writeSamples(byte[] buffer, int length);

   void seekTo(int index, int offset);

   void reset();

   void drawOn(Canvas canvas);

   void setVolume(int volume);
}
