/*
 * Stand-in for the ijkplayer library's IjkMediaPlayer, whose FFmpeg decoders are native and not
 * rebuilt: it hands playback on to android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    /**
     * Player options choose among FFmpeg's decoders; android.media.MediaPlayer, which plays here,
     * chooses its decoder itself, so the stand-in takes them without effect.
     */
    public void setOption(int category, String name, long value) {
    }

    /**
     * Ends the native profiler; the stand-in has none.
     */
    public static void native_profileEnd() {
    }
}
