/*
 * Reads a binary chart collection file into an in-memory list of named entries, each holding a
 * list of UUIDs and tagged with the viewer and module numbers the caller passes in. readInto
 * checks a text tag and an exact format version, then reads an item count and, for each item, a
 * name followed by a counted run of UUIDs. Failures are reported as numeric codes on the
 * ResultCode instead of being thrown. getUuids later serves the stored lists back by viewer and
 * module.
 */
package com.seltefen.chart;

import com.seltefen.util.DisplayUtils;
import com.seltefen.util.Ipv4Address;
import com.seltefen.util.MediaFile;
import com.seltefen.util.ResultCode;
import com.seltefen.doc.values.IntValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;

public class ChartFileReader {
	public class ChartEntry {
		private int viewer;
		private int module;
		private ArrayList<UUID> uuids;
		private String name;
	}
	private ArrayList<ChartEntry> entries; 

	private static final Ipv4Address fileVersion = new Ipv4Address(0,0,0,0x00000001);	
	
	public ChartFileReader() {
		entries = new ArrayList<ChartEntry>();
	}
	
	/**
	 * Scans from the end, so the most recently added entry with that name wins; an empty name
	 * never matches, and index is set to -1 whenever false is returned.
	 */
	public boolean findEntryIndex(String name, IntValue index) {
		if (name.length() > 0) {
			for (int i=entries.size()-1; i>=0;i--) {
				if (name.equals(entries.get(i).name)) {
					index.setValue(i);
					return true;
				}
			}
		}
		index.setValue(-1);
		return false;
	}
	
	/**
	 * Returns the entry's own list; an exact viewer and module match is preferred over the first
	 * entry for the viewer alone, and null means neither exists.
	 */
	public ArrayList<UUID> getUuids(int viewerGuid, int moduleGuid) {
		for (ChartEntry entry : entries) {
			if ((entry.viewer == viewerGuid)&&(entry.module == moduleGuid)) {
				return entry.uuids;
			}
		}
		// The module did not match. At least try to return for the viewer.
		for (ChartEntry entry : entries) {
			if ((entry.viewer == viewerGuid)) {
				return entry.uuids;
			}
		}
		return null;
	}

	public boolean load(MediaFile file, int viewerGuid, int moduleGuid, ResultCode result) {
		readInto(file, true, viewerGuid, moduleGuid, result);
		return result.getCode() == 0;
	}

	public void readInto(MediaFile file, boolean replace, int viewerGuid, int moduleGuid, ResultCode result) {
		FileInputStream fin;
		try {
			assert file.file != null;
			fin = new FileInputStream(file.file);
		} catch (FileNotFoundException e) {
			// Returns before the try block, so there is no stream for the finally clause to close.
			result.setCode(65536);
			return;
		}

		try {
			FileChannel fc = fin.getChannel();
			ByteBuffer bb = DisplayUtils.readLeBuffer(fc, (int)fc.size());

			// Magic word check
			if (!DisplayUtils.matchesAsciiTag("DKW2ChartColFile", bb)) {
				result.setCode(65568);
				return;
			}
			
			int fileVersion = bb.getInt();
			
			// The version must match exactly: a newer file gives 65570 and an older one 65571.
			int versionOrder = new Ipv4Address(fileVersion).compareTo(ChartFileReader.fileVersion);
			if (versionOrder > 0) {
				result.setCode(65570);
				return;
			}
			if (versionOrder < 0) {
				result.setCode(65571);
				return;
			}

			int itemCount = bb.getInt();
			// Rejects negative or impossible counts before looping, since every item needs at
			// least its four-byte UUID count.
			if (itemCount < 0 || itemCount > bb.remaining()) {
				result.setCode(65568);
				return;
			}
			IntValue index = new IntValue();

			for (int i=0; i<itemCount; i++) {
				String name = DisplayUtils.readPrefixedString(bb);
				int count = bb.getInt();
				if (count < 0 || count > bb.remaining()) {
					result.setCode(65568);
					return;
				}
				// Looked up before the new entry is added; without replace, a name already present
				// is appended again, leaving duplicates.
				boolean replaceThis = findEntryIndex(name, index);
				
				ChartEntry newEntry = new ChartEntry();
				newEntry.name = name;
				newEntry.viewer = viewerGuid;
				newEntry.module = moduleGuid;
				newEntry.uuids = new ArrayList<UUID>(count);
				for (int j=0; j<count; j++) {
					newEntry.uuids.add(DisplayUtils.readUuid(bb));
				}
				if (replace && replaceThis)
					entries.set(index.getValue(), newEntry);
				else
					entries.add(newEntry);
			}
				
		} catch (FileNotFoundException fnfe) {
			result.setCode(65536);
		} catch (BufferUnderflowException bue) {
			result.setCode(65568);
		} catch (IOException ie) {
			result.setCode(65541);
		} finally {
			// Runs on every outcome once the open has succeeded; a failing close overwrites any
			// earlier code with 65555.
			try {
				fin.close();
			} catch (IOException ex) {
				result.setCode(65555);
			}
		}
	}
}
