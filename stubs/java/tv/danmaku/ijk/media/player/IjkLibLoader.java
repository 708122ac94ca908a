/*
 * Stand-in for ijkplayer's IjkLibLoader (tv.danmaku.ijk.media.player): how IjkMediaPlayer would load its
 * native libraries. The stand-in player has none, so it never calls this.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
