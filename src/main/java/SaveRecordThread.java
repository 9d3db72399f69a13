/*
 * Writes one player record to a named record store on its own thread. URL, nickname, score,
 * enabled flag, level, mode and payload go into slots 1 to 7 through PlayerStore.writeField, with
 * yields between groups. Any exception is kept for getError instead of escaping run, and the store
 * is closed in every case, so read getError after the thread has finished.
 */
import javax.microedition.rms.RecordStore;

final class SaveRecordThread extends Thread
{

    private String recordName;
    private String url;
    String nickname;
    String score;
    String enabled;
    String level;
    String mode;
    byte[] payload;

    private Exception error;

    public SaveRecordThread(final String recordName, final String url, final String nickname, final String score, final String enabled, final String level, final String mode, final byte[] payload)
    {
        this.recordName = recordName;
        this.url = url;
        this.nickname = nickname;
        this.score = score;
        this.enabled = enabled;
        this.level = level;
        this.mode = mode;
        this.payload = payload;
    }

    public final void run()
    {
        RecordStore store;

        // An enabled value of exactly "0" skips the whole save and opens nothing; null or any
        // other string goes ahead.
        if ("0".equals(enabled))
            return;

        store = null;
        try
        {
            store = RecordStore.openRecordStore(recordName, true);
            Thread.yield();
            PlayerStore.writeField(store, 1, url);
            PlayerStore.writeField(store, 2, nickname);
            PlayerStore.writeField(store, 3, score);
            PlayerStore.writeField(store, 4, enabled);
            PlayerStore.writeField(store, 5, level);
            PlayerStore.writeField(store, 6, mode);
            Thread.yield();
            PlayerStore.writeField(store, 7, payload);
            // Dropping the reference once it is written lets the payload bytes be collected while
            // the thread object lives on.
            payload = null;
        }
        catch (Exception exception)
        {
            error = exception;
        }
        finally
        {
            Connector.closeStore(store);
        }
    }

    public final Exception getError()
    {
        return error;
    }
}
