/*
 * Stand-in for the FFmpeg player libraries libijkffmpeg, libijksdl and libijkplayer, which are
 * not rebuilt: an empty library under each name, so that System.loadLibrary finds them. Playback
 * goes through the Java stand-ins in stubs/java, which hand it on to android.media.MediaPlayer.
 */
typedef int empty_library;
