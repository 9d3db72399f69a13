import javax.microedition.rms.RecordStore;

/**
 * The player's record, one field per record id as SaveRecordThread writes them: 1 url, 2
 * nickname, 3 score, 4 enabled, 5 level, 6 mode, 7 payload.
 */
final class PlayerStore
{
	static final String NAME = "player";
	
	public static void writeField(RecordStore store, int id, String value) throws Exception
	{
		writeField(store, id, value == null ? null : value.getBytes("UTF-8"));
	}
	
	/**
	 * Empty records are added until record id exists, so fields can be written in any order.
	 */
	public static void writeField(RecordStore store, int id, byte[] data) throws Exception
	{
		if (data == null)
			data = new byte[0];
		while (store.getNextRecordID() <= id)
			store.addRecord(new byte[0], 0, 0);
		store.setRecord(id, data, 0, data.length);
	}
	
	/**
	 * Nickname, score and level of the saved record, or null when none is saved.
	 */
	public static String[] getPlayerInfo()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore(NAME, false);
			return new String[] { new String(store.getRecord(2), "UTF-8"), new String(store.getRecord(3), "UTF-8"), new String(store.getRecord(5), "UTF-8") };
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			Connector.closeStore(store);
		}
	}
}
