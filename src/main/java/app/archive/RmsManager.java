package app.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import d.chen.AppController;

/**
 * Copies the record stores to and from files. A .rms file holds one store: the int 0x524D5301, the
 * store name (UTF), the record count, then each record's id, length and bytes. A package is a zip
 * of stored (method 0) .rms entries.
 */
public final class RmsManager {
	private static final int MAGIC = 0x524D5301;
	private static final String NOT_RMS = "Kh\u00f4ng ph\u1ea3i t\u1eadp .rms";
	private final ListPage parent;

	public RmsManager(ListPage parent) {
		this.parent = parent;
	}

	public final void open() {
		parent.menuOpen = false;
		parent.menu.menuId = 1;
		parent.menu.refreshLabels();
	}

	/**
	 * Item 0 imports the .rms file at url, item 1 every .rms file in its folder (the folder itself
	 * when url names one) and item 2 every .rms entry of the package at url.
	 */
	public final void copyFile(String url, int item) {
		int count = 0;
		try {
			if (item == 0) {
				importStore(FileStore.readBytes(url, 0, 0));
				count++;
			} else if (item == 1) {
				String folder = url.substring(0, url.lastIndexOf('/') + 1);
				for (Enumeration names = FileStore.openConnection(folder).list(); names.hasMoreElements();) {
					String name = (String) names.nextElement();
					if (name.endsWith(".rms")) {
						importStore(FileStore.readBytes(folder + name, 0, 0));
						count++;
					}
				}
			} else {
				byte[] zip = FileStore.readBytes(url, 0, 0);
				int end = zip.length - 22;
				while (end >= 0 && readInt(zip, end) != 0x06054b50) {
					end--;
				}
				if (end < 0) {
					throw new IOException(NOT_RMS);
				}
				for (int n = readShort(zip, end + 10), p = readInt(zip, end + 16); n > 0; n--) {
					int nameLength = readShort(zip, p + 28), local = readInt(zip, p + 42);
					if (new String(zip, p + 46, nameLength).endsWith(".rms")) {
						if (readShort(zip, p + 10) != 0) {
							throw new IOException(NOT_RMS);
						}
						byte[] data = new byte[readInt(zip, p + 20)];
						System.arraycopy(zip, local + 30 + readShort(zip, local + 26) + readShort(zip, local + 28), data, 0, data.length);
						importStore(data);
						count++;
					}
					p += 46 + nameLength + readShort(zip, p + 30) + readShort(zip, p + 32);
				}
			}
			AppController.show.showMessage("Ho\u00e0n th\u00e0nh", count + " rms");
		} catch (Exception e) {
			AppController.show.showNotice(e.toString());
		}
	}

	/**
	 * Item 3 writes every store as <name>.rms into the folder of zipUrl, item 4 writes them all into
	 * the one package zipUrl.
	 */
	public final void copyArchive(String zipUrl, int item) {
		String[] names = RecordStore.listRecordStores();
		try {
			if (item == 3) {
				for (int i = 0; names != null && i < names.length; i++) {
					FileStore.saveFile(zipUrl.substring(0, zipUrl.lastIndexOf('/') + 1) + names[i] + ".rms", exportStore(names[i]), 0, 0);
				}
			} else {
				OutputStream out = FileStore.openOutputStream(zipUrl);
				JarWriter zip = new JarWriter(new OutputWrapper(out), 10240);
				zip.setMethod(0);
				for (int i = 0; names != null && i < names.length; i++) {
					byte[] data = exportStore(names[i]);
					zip.putEntry(names[i] + ".rms");
					zip.write(data, 0, data.length);
					zip.closeEntry();
				}
				zip.finish();
				zip.close();
				out.close();
			}
			AppController.show.showMessage("Ho\u00e0n th\u00e0nh", (names == null ? 0 : names.length) + " rms");
		} catch (Exception e) {
			AppController.show.showNotice(e.toString());
		}
	}

	private static byte[] exportStore(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MAGIC);
		out.writeUTF(name);
		int left = store.getNumRecords();
		out.writeInt(left);
		for (int id = 1; left > 0; id++) {
			byte[] data;
			try {
				data = store.getRecord(id);
			} catch (InvalidRecordIDException e) {
				continue;
			}
			left--;
			out.writeInt(id);
			out.writeInt(data == null ? 0 : data.length);
			if (data != null) {
				out.write(data);
			}
		}
		store.closeRecordStore();
		return bytes.toByteArray();
	}

	/** Replaces the store named in data by its records, under the same ids. */
	private static void importStore(byte[] data) throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
		if (data == null || data.length < 4 || in.readInt() != MAGIC) {
			throw new IOException(NOT_RMS);
		}
		String name = in.readUTF();
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
		}
		RecordStore store = RecordStore.openRecordStore(name, true);
		for (int n = in.readInt(); n > 0; n--) {
			int id = in.readInt();
			byte[] record = new byte[in.readInt()];
			in.readFully(record);
			while (store.getNextRecordID() < id) {
				store.deleteRecord(store.addRecord(null, 0, 0));
			}
			store.addRecord(record, 0, record.length);
		}
		store.closeRecordStore();
	}

	/** Little-endian, as zip headers are. */
	private static int readInt(byte[] b, int p) {
		return readShort(b, p) | readShort(b, p + 2) << 16;
	}

	private static int readShort(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}
}
