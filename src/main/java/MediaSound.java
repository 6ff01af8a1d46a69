/*
 * Wraps raw samples in a WAV header in memory and plays them through a new media Player on each
 * write. Each write first closes the previous player. The stored volume is applied to each new
 * player and can be changed while one plays.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays 8 bit, 8 kHz mono samples as WAV through the phone's media player. */
public final class MediaSound implements SoundPlayer {

    private Player player;
    private int volume = 100;

    public int writeSamples(byte[] buffer, int length) {
        reset();
        // The output is a 44-byte header followed by a copy of the first length sample bytes.
        byte[] wav = new byte[44 + length];
        byte[] head = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
            0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1, 0, 8, 0, 'd', 'a', 't', 'a'};
        System.arraycopy(head, 0, wav, 0, head.length);
        for (int i = 0; i < 4; i++) {
            // Bytes 4 to 7 hold the RIFF size, which is 36 plus the data length, least significant
            // byte first. For 1000 samples, 1036 is stored as 0x0C, 0x04, 0, 0.
            wav[4 + i] = (byte) ((36 + length) >> (8 * i));
            // Bytes 40 to 43 hold the data length in the same byte order.
            wav[40 + i] = (byte) (length >> (8 * i));
        }
        System.arraycopy(buffer, 0, wav, 44, length);
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(wav), "audio/x-wav");
            player.realize();
            // The volume is applied after realize, because a Player's controls are only available
            // once it is realized.
            setVolume(volume);
            player.start();
        } catch (Throwable e) {
            //no audio on this device: stay silent
            player = null;
        }
        return length;
    }

    //moves the playing sound to the given sample
    public void seekTo(int index, int offset) {
        try {
            // Converts a sample offset to microseconds at 8000 samples per second, so an offset of
            // 4000 seeks to 500000.
            player.setMediaTime(offset * 1000000L / 8000);
        } catch (Throwable e) {
            //nothing playing
        }
    }

    public void reset() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    //sound draws nothing
    public void drawOn(Canvas canvas) {
    }

    public void setVolume(int volume) {
        this.volume = volume;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }
}
