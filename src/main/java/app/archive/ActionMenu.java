/*
 * Pop-up option menu for the file browser that swaps among five label sets by menuId and carries
 * out the chosen item. refreshLabels must run after every menuId change so that items, itemCount,
 * labelWidth and selected match the new set. handleSelection sends set 2 to runSubAction and set 4
 * to runSelectedAction, handles sets 1, 3 and 5 inline, and then usually returns to set 2. Most
 * actions read the shared AppController.browser for its root path, cursor and selection. Zipping
 * runs on a background thread through run(), and pendingPath keeps a second zip from starting
 * while one is in progress.
 */
package app.archive;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import d.chen.AppController;

public final class ActionMenu extends OptionMenu implements Runnable {
	/**
	 * The ListPage that owns this menu; it supplies the handler, the cursor and the menuOpen flag.
	 */
	private ListPage parent;
	private ActionHandler host;
	private ColorScreen colorScreen;
	/**
	 * Created lazily by set 4 item 5 or set 2 item 6. Set 1 uses it with no null check, so it must
	 * exist before that set is shown.
	 */
	public RmsManager fileTools;
	/**
	 * Entry name for the zip thread; non-null from the moment a zip is requested until run()
	 * finishes.
	 */
	private String pendingPath;
	/**
	 * Row menuId-1 is the visible set, and each entry's index is the selected value its handler
	 * switches on. The blank entries labels[1][2], labels[2][4] and labels[2][6] are filled in by
	 * refreshLabels.
	 */
	private String[][] labels = {
			{
					"Nh\u00e2\u0323p t\u01b0\u0300 t\u00ea\u0323p tin",
					"Nh\u1eadp t\u1eeb c\u00e1c t\u00ea\u0323p .rms",
					"Nh\u1eadp t\u1eeb c\u00e1c g\u00f3i",
					"Xu\u00e2\u0301t .rms",
					"Xu\u00e2\u0301t t\u01a1\u0301i t\u00ea\u0323p tin"
			},
			{
					"T\u00ean",
					"Xoa\u0301",
					"",
					"Th\u00f4ng tin",
					"Thi\u00ea\u0301t l\u00e2\u0323p",
					"C\u00f4ng cu\u0323",
					"rms",
					"Thao ta\u0301c",
					"Thoa\u0301t"
			},
			{
					"Ca\u0300i \u0111\u0103\u0323t loa\u0323i",
					"Ca\u0300i \u0111\u0103\u0323t ma\u0300u",
					"Ca\u0300i \u0111\u0103\u0323t ph\u00f4ng",
					"Ca\u0300i \u0111\u0103\u0323t ma\u0300n hi\u0300nh",
					"",
					"Ca\u0300i \u0111\u0103\u0323t ma\u0300n hi\u0300nh",
					"",
					"Ca\u0300i \u0111\u0103\u0323t h\u00ea\u0323 th\u00f4\u0301ng"
			},
			{
					"Ph\u00e2n \u0111o\u1ea1n",
					"H\u01a1\u0323p nh\u00e2\u0301t",
					"Ne\u0301n",
					"Gia\u0309i ne\u0301n",
					"Ti\u0301nh toa\u0301n",
					"rms",
					"Nhi\u1ec1u l\u1ef1a ch\u1ecdn",
					"Cho\u0323n t\u00e2\u0301t ca\u0309",
					"Thay \u0111\u1ed5i t\u1eeb"
			},
			{
					"decompile class",
					"Gia\u0309i ne\u0301n .png",
					"Crack",
					"Gia\u0309i ne\u0301n .txt",
					"H\u00f4\u0323p ch\u01b0\u0303",
					"Vu\u0300ng ch\u01b0\u0303",
					"\u0110\u1ed3ng th\u1eddi thay th\u1ebf",
					"Danh sa\u0301ch",
					"A\u0309nh"
			}
	};

	/**
	 * Maps the browser's selected indices to item names in the same order, returning null when the
	 * browser reports no selection array.
	 */
	private static String[] getSelectedNames() {
		int[] selected = AppController.browser.getSelectedIndices();
		if (selected == null) return null;
		String[] names = new String[selected.length];
		for (int i = selected.length - 1; i >= 0; --i) {
			names[i] = AppController.browser.getItem(selected[i]);
		}
		return names;
	}

	/**
	 * Set 4 actions, indexed by selected. Most of them act on the cursor file under rootPath when
	 * the browser is unlocked; when it is locked, items 3 and 8 pass names to browser.owner
	 * instead.
	 */
	private void runSelectedAction() {
		switch (selected) {
			case 0:
				if (!AppController.browser.locked) {
					((AppController) parent.handler).fenge();
				}
				break;
			case 1:
				if (!AppController.browser.locked) {
					String filename = AppController.browser.getItem(AppController.browser.getCursorIndex());
					// Expects a name such as "a.part1". The digits after ".part" are the first
					// part number, and a non-number there merges nothing. Parts a.part1, a.part2,
					// ... are appended to "a.he" until one cannot be opened or a read fails.
					int partIndex = filename.toLowerCase().indexOf(".part");
					// A result of 0 means the name itself begins with ".part", and -1 means it has
					// none; both merge nothing.
					if (partIndex > 0) {
						int i;
						try {
							// For "a.part1", partIndex is 1, substring(6) is "1", and merging
							// starts at part 1.
							i = Integer.parseInt(filename.substring(partIndex + 5, filename.length()));
						} catch (NumberFormatException e) {
							break;
						}
						OutputStream out = FileStore.openOutputStream("file:///" + AppController.browser.rootPath + filename.substring(0, partIndex) + ".he");
						byte[] buffer = new byte[40960];
						FileConnection part;
						InputStream in;
						int len;
						// Each pass builds "a.part" plus i and then increments i, so the next pass
						// tries "a.part2". The loop stops when openConnection returns null.
						while ((part = FileStore.openConnection("file:///" + AppController.browser.rootPath + filename.substring(0, partIndex + 5) + (i++))) != null) {
							try {
								// Exactly fileSize bytes are copied from each part.
								int size = (int) part.fileSize();
								in = part.openInputStream();
								while (size > 0) {
									len = in.read(buffer);
									out.write(buffer, 0, len);
									size -= len;
								}
								in.close();
							} catch (Throwable e) {
								break;
							}
						}
						// The output is flushed and closed even when a read error ended the loop
						// early.
						try {
							out.flush();
							out.close();
						} catch (Throwable ignored) {
						}
					}
				}
				break;
			case 2:
				// A non-null pendingPath means a zip thread is still running, so a second request
				// is ignored.
				if (!AppController.browser.locked && pendingPath == null) {
					pendingPath = AppController.browser.getItem(AppController.browser.getCursorIndex());
					(new Thread(this)).start();
				}
				break;
			case 3:
				if (!AppController.browser.locked) {
					int idx = AppController.browser.getCursorIndex();
					int itemType = AppController.browser.getItemType(idx);
					String filePath = "file:///" + AppController.browser.rootPath + AppController.browser.getItem(idx);
					// Types 9 and 12 go to ArchiveReaderA and type 5 to ArchiveReaderB. Other
					// types do nothing.
					if (itemType == 9 || itemType == 12) {
						(new Thread(new ArchiveReaderA(filePath, null))).start();
					} else if (itemType == 5) {
						(new Thread(new ArchiveReaderB(filePath, null))).start();
					}
				} else {
					// When locked, a single entry or the whole selection is handed to the owner.
					if (!AppController.browser.selecting) {
						AppController.browser.owner.openPaths(AppController.browser.getItem(AppController.browser.getCursorIndex()));
					} else {
						String[] selectedNames = getSelectedNames();
						if (selectedNames != null) {
							AppController.browser.owner.openPaths(selectedNames);
						}
					}
				}
				break;
			case 4:
				new Calculator(new CalculatorInput().value);
				break;
			case 5:
				// Copies the cursor file into a record store named after the first 30 characters
				// of the file name.
				if (fileTools == null) {
					fileTools = new RmsManager(AppController.browser);
				}
				fileTools.open();
				String recordFile = AppController.browser.getItem(AppController.browser.getCursorIndex());
				try {
					byte[] data = FileStore.readBytes("file:///" + AppController.browser.rootPath + recordFile, 0, 0);
					if (data != null) {
						String recordAddress = recordFile.substring(0, Math.min(recordFile.length(), 30));
						RecordStore recordStore = RecordStore.openRecordStore(recordAddress, true);
						try {
							// A next record ID below 2 means no record was ever added, so the data
							// becomes record 1; otherwise record 1 is overwritten.
							if (recordStore.getNextRecordID() < 2)
								recordStore.addRecord(data, 0, data.length);
							else recordStore.setRecord(1, data, 0, data.length);
						} finally {
							// The store is closed even when adding or setting the record throws.
							recordStore.closeRecordStore();
						}
					}
				} catch (RecordStoreException e) {
					AppController.show.showNotice(recordFile + " " + e.toString());
				}
				// Hands the display back to the list page.
				MessageCanvas.handler = parent;
				break;
			case 6:
				// Toggles multi-select: it ends an active selection, or starts one with
				// initSelection(false) unless the caption is one of the two captions excluded
				// here.
				if (AppController.browser.selecting) {
					AppController.browser.endSelection();
				} else if (!AppController.browser.caption.equals("Menu ch\u00ednh") && !AppController.browser.caption.equals("\u00d4\u0309")) {
					AppController.browser.initSelection(false);
				}
				break;
			case 7:
				if (!AppController.browser.caption.equals("Menu ch\u00ednh") && !AppController.browser.caption.equals("\u00d4\u0309")) {
					AppController.browser.initSelection(true);
				}
				break;
			case 8:
				if (!AppController.browser.locked) {
					String filePath = "file:///" + AppController.browser.rootPath + AppController.browser.getItem(AppController.browser.getCursorIndex());
					NoteEditor viewer = new NoteEditor(filePath, AppController.browser);
					// The file is read with SettingsForm.maxBytes as the length argument.
					viewer.loadText(FileStore.readBytes(filePath, 0, SettingsForm.maxBytes), 0, 0);
					MessageCanvas.handler = viewer;
				} else {
					AppController.browser.owner.openFile(AppController.browser.getItem(AppController.browser.getCursorIndex()));
				}
		}
	}

	/**
	 * Rebuilds the visible list from labels[menuId-1], so menuId must be 1 to 5. For set 3, slots
	 * 4 and 6 get a label plus one of two suffixes chosen by AppController.autotxt and
	 * IdleWatcher.running. Slot 2 of set 2 follows browser.locked. Because selected is reset to 0
	 * here, any caller that wants to keep the cursor must set it again afterwards.
	 */
	public final void refreshLabels() {
		if (menuId == 3) {
			labels[2][4] = "S\u01b0\u0309a .txt" + (AppController.autotxt ? "Ha\u0303y" : "Kh\u00f4ng");
			labels[2][6] = "Long Liang" + (IdleWatcher.running ? "Ha\u0303y" : "Kh\u00f4ng");
		}
		labels[1][2] = AppController.browser.locked ? "D\u01b0\u0303 li\u00ea\u0323u" : "M\u01a1\u0301i";
		this.items = labels[menuId - 1];
		// The width is measured from the first label with "8. " added, plus 3 pixels.
		this.labelWidth = BaseCanvas.font.stringWidth(labels[menuId - 1][0] + "8. ") + 3;
		this.itemCount = this.items.length;
		this.selected = 0;
	}

	public ActionMenu(ListPage listPage) {
		host = listPage.handler;
		parent = listPage;
		// The menu always opens on set 2.
		menuId = 2;
		refreshLabels();
	}

	public final void handleSelection() {
		switch (menuId) {
			case 1:
				// Items 0 to 2 copy the cursor file with the item index as its argument. Later
				// items copy the name with "rms.zip" appended.
				if (selected < 3) {
					fileTools.copyFile("file:///" + AppController.browser.rootPath + parent.getItem(parent.getCursorIndex()), selected);
				} else {
					fileTools.copyArchive("file:///" + AppController.browser.rootPath + parent.getItem(parent.getCursorIndex()) + "rms.zip", selected);
				}
				menuId = 2;
				refreshLabels();
				break;
			case 2:
				runSubAction();
				break;
			case 3:
				switch (selected) {
					case 0:
						((AppController) host).setname();
						break;
					case 1:
						if (colorScreen == null) {
							colorScreen = new ColorScreen(parent);
						}
						MessageCanvas.handler = colorScreen;
						break;
					case 2:
						MessageCanvas.handler = new FontSettingsPage(parent);
						break;
					case 3:
						((AppController) host).setpinmu();
						break;
					case 4:
						// After the flag is toggled, refreshLabels updates the suffix but resets
						// selected, so it is restored to 4 here.
						AppController.autotxt = !AppController.autotxt;
						refreshLabels();
						parent.menuOpen = false;
						selected = 4;
						break;
					case 5:
						((AppController) host).setback();
						break;
					case 6:
						IdleWatcher.running = !IdleWatcher.running;
						refreshLabels();
						parent.menuOpen = false;
						selected = 6;
						break;
					case 7:
						new SettingsForm();
				}
				// The two toggles stay on set 3 so the changed label can be seen; every other item
				// goes back to set 2.
				if (selected == 4 || selected == 6) return;
				menuId = 2;
				refreshLabels();
				break;
			case 4:
				this.runSelectedAction();
				this.menuId = 2;
				this.refreshLabels();
				break;
			case 5:
				// Item 8 opens the camera, saving snapshots as "myzhaxian<n>.png" under the root. Other items run ToolTask
				// with the item index, on the cursor entry (never a directory name ending in "/")
				// or on the selection.
				if (selected == 8) {
					new CameraScreen(new StringBuffer().append("file:///").append(AppController.browser.rootPath).append("myzhaxian").toString(), parent);
				} else if (!AppController.browser.selecting) {
					String file = AppController.browser.getItem(AppController.browser.getCursorIndex());
					// Names ending in "/" are directories and are skipped in single-entry mode.
					if (!file.endsWith("/")) {
						(new Thread(new ToolTask(new StringBuffer().append("file:///").append(AppController.browser.rootPath).toString(), file, selected))).start();
					}
				} else {
					String[] files = getSelectedNames();
					if (files != null) {
						(new Thread(new ToolTask(new StringBuffer().append("file:///").append(AppController.browser.rootPath).toString(), files, selected))).start();
					}
				}
				menuId = 2;
				refreshLabels();
		}
	}

	/**
	 * Walks dir recursively, including hidden entries, appending each non-directory FileConnection
	 * to out and returning the sum of their sizes. Directory entries end in "/", so prefix plus
	 * entry name forms the child path. On an error the notice is shown and the size gathered so
	 * far is returned; files already added stay in out.
	 */
	private int collectFiles(FileConnection dir, Vector out, String prefix) {
		int totalSize = 0;
		try {
			Enumeration enumeration = dir.list("*", true);
			while (enumeration.hasMoreElements()) {
				String name = prefix + enumeration.nextElement();
				FileConnection file;
				if ((file = FileStore.openConnection(name)).isDirectory()) {
					totalSize += this.collectFiles(file, out, name);
					continue;
				}
				totalSize = (int) (totalSize + file.fileSize());
				out.addElement(file);
			}
		} catch (Throwable e) {
			AppController.show.showNotice(prefix + e.toString());
		}
		return totalSize;
	}

	public final void run() {
		String prefix = "file:///" + AppController.browser.rootPath;
		// The extra 1 strips the leading "/" of getPath. With rootPath "e:/docs/" (8 characters),
		// the path "/e:/docs/sub/" becomes "sub/", giving the entry "sub/a.txt".
		int rootPathLen = AppController.browser.rootPath.length() + 1;
		String[] files;
		ProgressBar bar = null;
		// Single mode zips only pendingPath. Selecting mode with no selection clears pendingPath
		// and stops.
		if (!AppController.browser.selecting) {
			files = new String[]{pendingPath};
		} else if ((files = getSelectedNames()) == null) {
			pendingPath = null;
			AppController.show.repaint();
			return;
		}
		Vector fileList = new Vector();
		int totalSize = 0;
		// the archive is only written when every selected entry could be opened
		boolean complete = true;
		// One entry that cannot be opened, or a file whose size cannot be read, cancels the whole
		// archive.
		for (int i = files.length - 1; i >= 0; --i) {
			FileConnection conn;
			if ((conn = FileStore.openConnection(prefix + files[i])) != null) {
				if (conn.isDirectory()) {
					totalSize += collectFiles(conn, fileList, prefix + files[i]);
				} else {
					try {
						totalSize = (int) (totalSize + conn.fileSize());
						fileList.addElement(conn);
					} catch (Throwable e) {
						e.printStackTrace();
						fileList.removeAllElements();
						complete = false;
						break;
					}
				}
			} else {
				complete = false;
				break;
			}
		}
		// Empty files and empty directories give a total of 0, so no archive is written.
		if (complete && totalSize > 0) {
			// Several entries give "FilesZip.zip". One entry gives "photoszip.zip" for "photos/"
			// and "a.txtzip.zip" for "a.txt".
			String zipName = prefix + (files.length > 1 ? "FilesZip.zip" : (files[0].endsWith("/") ? files[0].substring(0, files[0].length() - 1) : files[0]) + "zip.zip");
			OutputStream out = null;
			if ((out = FileStore.openOutputStream(zipName)) != null) {
				JarWriter zipWriter = new JarWriter(new OutputWrapper(out), 10240);
				zipWriter.setLevel(9);
				// Method 8 is deflate in the zip format.
				zipWriter.setMethod(8);
				// The bar starts with the overall total, but each entry then resets it to that
				// entry's own size.
				MessageCanvas.progress = bar = new ProgressBar(prefix, totalSize, true);
				InputStream in = null;
				String entryName = null;
				int count = fileList.size();
				byte[] buffer = new byte[20480];
				FileConnection conn;
				int length;
				try {
					for (int i = 0; i < count; ++i) {
						conn = (FileConnection) fileList.elementAt(i);
						try {
							length = (int) conn.fileSize();
							entryName = conn.getPath().substring(rootPathLen) + conn.getName();
							MessageCanvas.progress.setTotal(length);
							MessageCanvas.progress.setTitle(entryName);
							in = conn.openInputStream();
							zipWriter.putEntry(entryName);
							int read;
							// Copying stops once the entry's size has been written or read returns
							// no data.
							while (length > 0 && (read = in.read(buffer)) > 0) {
								zipWriter.write(buffer, 0, read);
								length -= read;
								MessageCanvas.progress.setRemaining(length);
							}
							in.close();
							zipWriter.closeEntry();
						} catch (Throwable e) {
							AppController.show.showNotice(entryName + e.toString());
							try {
								if (in != null) {
									in.close();
								}
							} catch (Exception ignored) {
							}
						}
					}
				} finally {
					// The writer is finished and closed, and the file stream closed, even when the
					// loop throws.
					try {
						zipWriter.finish();
						zipWriter.close();
						out.close();
					} catch (Exception ignored) {
					}
				}
			} else fileList.removeAllElements();
		}
		// Clearing pendingPath allows set 4 item 2 to start another zip.
		pendingPath = null;
		if (bar != null) bar.stop();
		AppController.show.repaint();
	}

	/**
	 * Set 2 actions. Items 4, 5 and 7 open sets 3, 4 and 5 and clear parent.menuOpen.
	 */
	private void runSubAction() {
		switch (selected) {
			case 0:
				((AppController) parent.handler).rename();
				break;
			case 1:
				// The list row is removed only when the handler reports the delete succeeded; the
				// item index is cursor - 1.
				if (parent.handler.dodelete(parent.cursor - 1)) {
					parent.removeItemAt(parent.cursor - 1);
				}
				break;
			case 2:
				parent.handler.create();
				break;
			case 3:
				parent.handler.showInfo(null);
				break;
			case 4:
				parent.menuOpen = false;
				menuId = 3;
				refreshLabels();
				break;
			case 5:
				parent.menuOpen = false;
				menuId = 4;
				refreshLabels();
				break;
			case 6:
				if (fileTools == null) {
					// Here the manager is built on the list page, whereas set 4 builds it on the
					// browser.
					fileTools = new RmsManager(parent);
				}
				fileTools.open();
				break;
			case 7:
				parent.menuOpen = false;
				menuId = 5;
				refreshLabels();
				break;
			case 8:
				((AppController) parent.handler).destroyApp(false);
		}
	}
}
