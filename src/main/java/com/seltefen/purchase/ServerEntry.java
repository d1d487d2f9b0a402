/*
 * Holds one entry of a server listing and parses it from six pipe-separated fields, with optional
 * parameters after the first colon.
 */
package com.seltefen.purchase;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ServerEntry
{
    public int type;
    public int mode;
	public String title;
	public String path;
	public String hash;
	public long length;
	public String params;	// anything after the colon following the pipe-separated string

    public ServerEntry()
    {
    }
    
	@Override
	public String toString()
	{
        // Leaves params out, so parse(toString()) gives the same six fields with empty params when
        // no field contains a pipe or colon.
        return TextUtils.join("|", new Object[] { type, mode, title, path, hash, length });
    }
    
	/**
	 * "1|2|Title|/a|f0|42:x=1" gives type 1, mode 2, length 42 and params "x=1". Fewer than six
	 * fields throw IllegalArgumentException, extra fields are ignored, and non-numeric numbers
	 * throw NumberFormatException.
	 */
	public static ServerEntry parse(String netString) {
		ServerEntry entry = new ServerEntry();

		String params1;
		int colonIdx = netString.indexOf(':');
		if (-1 == colonIdx) {
			params1 = "";
		} else {
			String noParams = netString.substring(0, colonIdx);
			params1 = (colonIdx >= netString.length()) ? "" : netString
					.substring(colonIdx + 1);
			netString = noParams;
		}		
		String[] parts = TextUtils.split(netString, Pattern.quote("|"));
		if (parts.length < 6)
			throw new IllegalArgumentException("Wrong number of fields.");

		entry.params = params1;
		entry.type = Integer.parseInt(parts[0]);
		entry.mode = Integer.parseInt(parts[1]);
        entry.title = parts[2];
        entry.path = parts[3];
		entry.hash = parts[4];
        entry.length = Long.parseLong(parts[5]);

		return entry;
    }
}
