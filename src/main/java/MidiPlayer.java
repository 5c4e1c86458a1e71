/*
 * Plays one MIDI resource at a time through a single MMAPI Player. playTrack decides whether to
 * load a new track, switch tracks, change the loop count or resume. pause() records the media time
 * and frees the player's resources, and resume() seeks back to that time and starts again. stop()
 * closes the player, and reset() clears all state. The listener rewinds the player when it loops
 * forever and closes it otherwise, so the next playTrack call finds it closed and loads again.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
  private InputStream stream;
  private Player player;
  private VolumeControl volume;
  private String currentTrack = null;
  /**
   * As in Player.setLoopCount, -1 means loop forever.
   */
  private int loopCount = 0;
  private boolean paused = false;
  private long pausePosition = 0L;

  private void reset() {
    this.player = null;
    this.volume = null;
    this.stream = null;
    this.currentTrack = null;
    this.loopCount = 0;
    this.paused = false;
    this.pausePosition = 0L;
    System.gc();
  }
  /**
   * The player is realized and prefetched before the loop count and volume are set. The volume is
   * 25 on the 0 to 100 scale, if the control exists. On failure any partial player is closed and
   * every field is reset. currentTrack is set only when loading succeeds.
   */
  private boolean load(String aSource, int aLoopCount) {
    try {
      this.stream = this.getClass().getResourceAsStream(aSource);
      this.player = Manager.createPlayer(this.stream, "audio/midi");
      this.player.addPlayerListener(this);
      this.player.realize();
      this.player.prefetch();
      this.player.setLoopCount(aLoopCount);
      this.volume = (VolumeControl)((Controllable)this.player).getControl("VolumeControl");
      if (this.volume != null) {
        this.volume.setLevel(25);
      }
    } catch (MediaException err) {
      err.printStackTrace();
      if (this.player != null) this.player.close();
      this.reset();
      return false;
    } catch (IOException err) {
      err.printStackTrace();
      if (this.player != null) this.player.close();
      this.reset();
      return false;
    }
    this.currentTrack = aSource;
    this.loopCount = aLoopCount;
    return true;
  }
  private void startPlayer() {
    try {
      if (this.player == null)
        return;
      if (this.player.getState() == Player.CLOSED)
        return;
      this.player.start();
    } catch (MediaException err) {
      err.printStackTrace();
    }
  }
  public final void stop() {
    if (this.player == null)
      return;
    if (this.player.getState() == Player.CLOSED)
      return;
    try {
      this.player.stop();
      while (this.player.getState() == Player.STARTED) Thread.yield();
      this.player.deallocate();
      this.player.close();
      this.paused = false;
    } catch (MediaException err) {
      err.printStackTrace();
    } catch (IllegalStateException err) {
      err.printStackTrace();
    }
    this.reset();
  }
  public final void pause() {
    if (this.player == null)
      return;
    if (this.player.getState() == Player.CLOSED)
      return;
    
    try {
      // The position is read before stopping, so resume() and playTrack can seek back to it.
      this.pausePosition = this.player.getMediaTime();
      this.player.stop();
      while (this.player.getState() == Player.STARTED) Thread.yield();
      this.player.deallocate();
      this.paused = true;
    } catch (MediaException err) {
      err.printStackTrace();
    }
  }
  public final void resume() {
    if (!this.paused)
      return;
    if (this.player == null)
      return;
      
    try {
      this.player.setMediaTime(this.pausePosition);
      this.player.start();
      this.pausePosition = 0L;
      this.paused = false;
    } catch (MediaException err) {
      err.printStackTrace();
    }
  }
  public final void playTrack(String aNewTrack, int aLoopCount) {
    if (aNewTrack == null) {
      if (this.player != null)
        this.stop();
      return;
    }
    
    if (this.player == null) {
      this.load(aNewTrack, aLoopCount);
      // A failed load leaves no player behind.
      while (this.player != null && this.player.getState() != Player.PREFETCHED) Thread.yield();
      this.startPlayer();
      return;
    }
    
    // A player closed by the end-of-media handler is dropped here. currentTrack becomes null, so
    // even the same track name is loaded again below.
    if (this.player.getState() == Player.CLOSED) {
      this.reset();
    }
    
    if (aNewTrack.equals(this.currentTrack)) {
      // The count is changed only when the current track loops forever. For example, a -1 track
      // requested again with 1 switches to 1, while a 1 track requested with -1 keeps 1.
      if (this.loopCount == -1 && this.loopCount != aLoopCount) {
        this.loopCount = aLoopCount;
        // A started player refuses a new loop count: stop it, set the count, and start it again.
        boolean started = this.player.getState() == Player.STARTED;
        try {
          this.player.stop();
          this.player.setLoopCount(aLoopCount);
          if (started) this.player.start();
        } catch (MediaException err) {
          err.printStackTrace();
        }
      }
      if (this.paused) {
        try {
          this.player.setMediaTime(this.pausePosition);
          this.player.start();
          this.paused = false;
        } catch (MediaException err) {
          err.printStackTrace();
        }
      }
      return;
    } else {
      if (this.player != null) {
        this.player.close();
        this.reset();
      }
      
      this.load(aNewTrack, aLoopCount);
      this.startPlayer();
    }
  }
  public final void playerUpdate(Player aPlayer, String anEvent, Object aData) {
    // With a negative loop count the player is rewound to the start. Otherwise it is closed.
    if (anEvent == "endOfMedia") {
      if (this.loopCount < 0) {
        this.pausePosition = 0L;
        try {
          aPlayer.setMediaTime(this.pausePosition);
        } catch (Exception err) {
        }
      } else {
        aPlayer.close();
      }
    }
  }
  public final boolean isPaused() {
    return this.paused;
  }
}
