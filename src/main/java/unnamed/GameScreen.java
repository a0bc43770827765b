package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// A high-score table, best first, kept in a record store of its own
public class GameScreen {

	public static final int SIZE = 5;

	public String names[] = new String[SIZE];
	public int scores[] = new int[SIZE];
	public int count = 0;

	private String storeName;

	/** Reads the table from its record store */
	public void load(String storeName) {
		this.storeName = storeName;
		count = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Record 1 holds the whole table; an empty store leaves count 0.
			if (store.getNumRecords() > 0) {
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// Same layout save writes: a count byte, then name and score pairs.
				count = input.readByte();
				for (int i = 0; i < count; i++) {
					names[i] = GameSettings.readString(input);
					scores[i] = input.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** Shows the table as a page of the menu */
	public void attach(Menu menu) {
		menu.setTitle(GameSettings.getString(33));
		menu.showHeader = true;
		for (int i = 0; i < count; i++) {
			menu.items.addElement((i + 1) + ". " + names[i] + " " + scores[i]);
		}
		menu.setScrollable(false);
	}

	public int itemCount() {
		return count;
	}

	/** The place the score earns in the table, or -1 */
	public int findSlot(ResourceCache cache) {
		// A score of zero or less never gets a place.
		if (cache.score <= 0)
			return -1;
		for (int i = 0; i < count; i++) {
			// Strictly greater, so a tie ranks below the entry already there.
			if (cache.score > scores[i])
				return i;
		}
		// Below every entry, only a table with room has a place.
		return count < SIZE ? count : -1;
	}

	/** Enters the player's name and score at their place and saves the table */
	public void save(ResourceCache cache) {
		int slot = findSlot(cache);
		if (slot < 0)
			return;
		// On a full table count stays, and the shift drops the last entry.
		if (count < SIZE)
			count++;
		// Example: count 3, slot 1: count becomes 4, entry 2 moves to 3, then entry 1 to 2.
		for (int i = count - 1; i > slot; i--) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[slot] = cache.playerName;
		scores[slot] = cache.score;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeByte(count);
			for (int i = 0; i < count; i++) {
				GameSettings.writeString(output, names[i]);
				output.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Record 1 is overwritten once it exists, so the store holds one record.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
