/*
 * Keeps key/value price strings in the "PriceInfo" record store, each record a single writeUTF
 * string of the form key:value. This object serves as its own RecordFilter: savePrice and
 * loadPrice set the static key, enumerate the records that begin with it, and then clear it, so
 * the filter matches only during those calls. savePrice overwrites the first match or adds a new
 * record.
 */
package app.payment.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class PriceStore implements RecordFilter {
	/**
	 * Static, so it is shared by every PriceStore instance; it is non-null only while savePrice or
	 * loadPrice runs.
	 */
	private static String key = null;
	private RecordStore recordStore = null;

	public PriceStore() throws RecordStoreException {
		// Opens the store, creating it if absent; it stays open until close is called.
		this.recordStore = RecordStore.openRecordStore("PriceInfo", true);
	}

	public void close() throws RecordStoreException {
		this.recordStore.closeRecordStore();
	}

	public void savePrice(String key, String value)
			throws RecordStoreException, IOException {
		PriceStore.key = key;
		int recordId = -1;
		RecordEnumeration recordEnum = null;
		
		// Matching is by prefix, so the key "Prices-a" also matches a record stored under
		// "Prices-ab".
		recordEnum = this.recordStore.enumerateRecords(this, null, true);
		if (recordEnum.hasNextElement()) {
			recordId = recordEnum.nextRecordId();
		}

		final String data = key + ":" + value;

		byte[] record = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		dout.writeUTF(data);
		record = bout.toByteArray();
		
		// -1 means no record matched, so a new record is appended.
		if (recordId == -1) {
			recordStore.addRecord(record, 0, record.length);
		} else {
			recordStore.setRecord(recordId, record, 0, record.length);
		}

		PriceStore.key = null;
	}

	// RecordFilter implementation
	public boolean matches(byte[] data) {
		// With no key set, no record matches.
		if (key == null)
			return false;

		DataInputStream din;
		{
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			din = new DataInputStream(bin);

			String storedData = null;
			try {
				storedData = din.readUTF();
			} catch (EOFException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return storedData.startsWith(key);
		}
	}

	public String loadPrice(String key) throws RecordStoreException, IOException {
		PriceStore.key = key;
		String value = null;
		RecordEnumeration recordEnum = recordStore.enumerateRecords(this, null, true);
		
		if (recordEnum.hasNextElement()) {
			int i = recordEnum.nextRecordId();
			byte[] record = recordStore.getRecord(i);
			ByteArrayInputStream bin = new ByteArrayInputStream(record);
			DataInputStream din = new DataInputStream(bin);
			// The returned string is the whole stored "key:value" text, not just the value part.
			value = din.readUTF();
		}

		PriceStore.key = null;
		return value;
	}

}
