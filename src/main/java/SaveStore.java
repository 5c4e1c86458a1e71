import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The saved settings (sound flag, language) and progress (16 bytes, byte 0 the level to play
 * next), each the one record of its own record store.
 */
public final class SaveStore {
  private static final String SETTINGS = "settings";
  private static final String PROGRESS = "progress";

  public static void saveSettings(byte[] settings) {
    SaveStore.write(SaveStore.SETTINGS, settings);
  }

  public static byte[] loadSettings() {
    return SaveStore.read(SaveStore.SETTINGS);
  }

  public static void saveProgress(byte[] progress) {
    SaveStore.write(SaveStore.PROGRESS, progress);
  }

  /** Null when no progress was ever saved. */
  public static byte[] loadProgress() {
    return SaveStore.read(SaveStore.PROGRESS);
  }

  /** Writes the progress of a fresh game: level 0, bytes 1 to 14 at -1, byte 15 at 0. */
  public static void clearProgress() {
    byte[] progress = new byte[16];
    for (int i = 1; i < 15; i++) {
      progress[i] = -1;
    }
    SaveStore.saveProgress(progress);
  }

  private static void write(String name, byte[] data) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreException err) {
      err.printStackTrace();
    }
  }

  private static byte[] read(String name) {
    try {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
      store.closeRecordStore();
      return data;
    } catch (RecordStoreNotFoundException err) {
      return null;
    } catch (RecordStoreException err) {
      err.printStackTrace();
      return null;
    }
  }
}
