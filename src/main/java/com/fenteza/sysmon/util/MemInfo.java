/*
 * Reports memory figures from /proc/meminfo and the ActivityManager. getTotalMemoryKb parses and
 * caches the total, and getAvailableMemory asks the system for available memory.
 * getFreeMemoryPercent combines the two, and loadMemoryInfo turns the first four meminfo lines
 * into labelled rows.
 */
package com.fenteza.sysmon.util;

import android.app.ActivityManager;
import android.content.Context;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.InfoItem;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MemInfo extends BaseStats {
	
	public static float getFreeMemoryPercent(Context c) {
		// available memory in kB divided by one percent of the total memory in kB
		long mTotalMemory = getTotalMemoryKb();
		// Example: a total of 2,000,000 kB gives a one-percent unit of 20,000, so 500,000 kB
		// available yields 25.0.
		long mOnePercent = (long)(mTotalMemory * 0.01);
		
		return getAvailableMemory(c) / mOnePercent;
	}
		
	static volatile long totalMemoryKbCache = -1;
		
	public static String MEMINFO_PATH = "/proc/meminfo";
	
	public static float getAvailableMemory(Context c) {
		// current system available memory, in kB
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		
		// Integer division of bytes by 1024 drops the remainder before the value becomes a float;
		// for example, 1,500 bytes gives 1.
		return mi.availMem / 1024;
	}
	
	static long  getTotalMemoryKb()
	{
		// A failed read caches 0, which is not below zero, so the file is never read again.
		if (totalMemoryKbCache < 0) {
			try {
				RandomAccessFile reader = new RandomAccessFile(MEMINFO_PATH, "r");
				String load = reader.readLine();	
				reader.close();
				
				String[] firstLine = load.split(":");
				// The text after the first colon, once normalized, starts with the number:
				// "MemTotal:   2048000 kB" yields 2048000.
				totalMemoryKbCache = Long.parseLong(normalizeSpaces(firstLine[1])
						.split(" ")[0]);
			} catch (Exception e) {
				e.printStackTrace();
				totalMemoryKbCache = 0;
			}
		}
		
		return totalMemoryKbCache;
	}
	
	public static boolean loadMemoryInfo(Context context, List<InfoItem> mInfoList) {
		try
		{
			RandomAccessFile reader = new RandomAccessFile(MEMINFO_PATH, "r");
			int line = 0;
			String tag = context.getString(R.string.sysinfo_memory_title);
			
			if (mInfoList == null) {
				mInfoList = new ArrayList<InfoItem>();
			}
			
			// A list that already holds rows is updated in place by index, so it needs at least
			// four entries. An empty list is appended to instead.
			boolean hasRows = mInfoList.size() > 0;		
			
			String lineString = reader.readLine();
			
			while (lineString != null)
			{
				InfoItem eachRecord = new InfoItem();
				eachRecord.tag = tag;
				
				String[] firstLine = lineString.split(":");
				eachRecord.caption = normalizeSpaces(firstLine[0]);
				eachRecord.text = normalizeSpaces(firstLine[1]); 
				
				if (line == 0)
					eachRecord.caption = context.getString(R.string.systemtools_memory_total_str);				
				else if (line == 1) {
					
					eachRecord.caption = context.getString(R.string.systemtools_memory_free_str);
					
					// The second row's value comes from the ActivityManager rather than from the
					// file.
					eachRecord.text = (int) getAvailableMemory(context) + " kB";
				}
				else if (line == 2)
					eachRecord.caption = context.getString(R.string.systemtools_memory_buffers_str);
				else if (line == 3)
					eachRecord.caption = context.getString(R.string.systemtools_memory_cached_str);
									
				
				if (hasRows) {
					mInfoList.set(line, eachRecord);
				} else {
					mInfoList.add(eachRecord);
				}
				
				lineString = reader.readLine();
				line += 1;
				
				// Stops after four rows, at indexes 0 to 3.
				if (line > 3) break;
			}
								
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace(); 
		}
				
		// Returns true even when reading failed.
		return true;
}
}
