/*
 * Stand-in for the ijkplayer library's IjkExoMediaPlayer (ExoPlayer behind IMediaPlayer): it
 * hands playback on to android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.exo;

import android.content.Context;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class IjkExoMediaPlayer extends AndroidMediaPlayer {
    public IjkExoMediaPlayer(Context context) {
    }
}
