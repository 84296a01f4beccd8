/*
 * Reads Linux /proc and cpufreq files to produce CPU figures. measureCpuUsageForPid turns tick
 * counters into a usage value by comparing them with the previous sample, which is kept in a
 * CpuStats record owned by the caller. readProcessMemory fills a ProcessInfo from a process status
 * file, and loadCpuInfo turns cpuinfo and the frequency files into display rows. Each reader
 * passes raw text through normalizeSpaces from BaseStats so that fields can be split on single
 * spaces. Read and parse failures are caught inside each method and become zeroed values or
 * skipped rows rather than thrown exceptions.
 */
package com.fenteza.sysmon.util;

import android.content.Context;

import com.fenteza.sysmon.R;
import com.fenteza.sysmon.model.CpuStats;
import com.fenteza.sysmon.model.InfoItem;
import com.fenteza.sysmon.model.ProcessInfo;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CpuInfo extends BaseStats
{
	public static String PROC_CPUINFO_PATH = "/proc/cpuinfo";
	public static String MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	public static String MIN_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
	public static String CUR_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
	public static String LOADAVG_PATH = "/proc/loadavg";
	public static String PROC_STAT_PATH = "/proc/stat";
	 
//	fields in /proc/{PID}/stat
//	(1) pid  %d
//	(2) comm  %s
//	(3) state  %c
//	(4) ppid  %d
//	(5) pgrp  %d
//	(6) session  %d
//	(7) tty_nr  %d
//	(8) tpgid  %d
//	(9) flags
//	(10) minflt  %lu 
//	(11) cminflt  %lu 
//	(12) majflt  %lu 
//	(13) cmajflt  %lu 
//	(14) utime  %lu 
//	(15) stime  %lu 
//	(16) cutime  %ld 
//	(17) cstime  %ld 
//	(18) priority  %ld  
//	(19) nice  %ld 
//	(20) num_threads  %ld
//	(21) itrealvalue  %ld 
//	(22) starttime  %llu  
//	(23) vsize  %lu 
//	(24) rss  %ld   
//	
//	fields in /proc/stat
//	cpu [USER] [NICE] [SYSTEM] [IDLE] [IOWAIT] [IRQ] [SOFTIRQ]
//			[STEAL] [GUEST]
	  
	
	public static long NANOS_PER_SECOND = 1000000000;
    /**
     * Truncates toward zero, so 1.9e9 ns gives 1 and anything under one second gives 0.
     */
    public static long nanosToSeconds(long nanos) {
        return (long) (((double) nanos)/NANOS_PER_SECOND);
    } 
    
    /**
     * Whole-system variant: a pid of -1 selects /proc/stat.
     */
    public static CpuStats measureCpuUsage(CpuStats stats) {
    	return measureCpuUsageForPid(-1, stats);
        
    }
    
    /**
     * To get a usage value, callers must pass back the record returned by the previous call. A
     * first call with null only seeds the counters and leaves usage unset. A pid above zero reads
     * that process's stat line; otherwise the aggregate first line of /proc/stat is used.
     */
    public static CpuStats measureCpuUsageForPid(int pid, CpuStats stats) { 
    	// a freshly created record has no previous sample to compare with
    	boolean isNew = false;
    	
    	long diffTimeNs = -1;
    	float mPrevUserTime = 0;
    	float mPrevSystemTime = 0;
    	float mPrevNiceTime = 0;
	
    	float mPrevUTime = 0;
    	float mPrevSTime = 0;
    	float mPrevCUTime = 0;
    	float mPrevCSTime = 0;
    	
    	long prevTimestampNs = 0;
    	float mLoad = 0;
    	
    	long mTotalTime = 1;		 
    	
    	if (stats == null) {
    		stats = new CpuStats();
    		isNew = true;
    	}
    	
    	String mBaseProcPath = PROC_STAT_PATH;
    	boolean isPIDLine = false;
    	
    	if (pid > 0) {
    		String pidPath = "/proc/" + pid+ "/stat"; 
    		mBaseProcPath = pidPath; 
    		isPIDLine = true;
    	}
    	    	
        // if pid > 0
        if (isPIDLine) {
        	// The previous counters must be copied out before the parse below overwrites the same
        	// fields in stats.
        	mPrevSTime = stats.processSTime;
    		mPrevUTime = stats.processUTime;
    		mPrevCSTime = stats.processCSTime;
    		mPrevCUTime = stats.processCUTime;
    	} 
        else {
        	mPrevUserTime = stats.userTime;
    		mPrevNiceTime = stats.niceTime;
    		mPrevSystemTime = stats.systemTime;
    	}
        
    	prevTimestampNs = stats.timestampNs;
		
		// The old timestamp was saved just above, and the new one is taken before the file read;
		// together they give the elapsed time.
		stats.timestampNs = System.nanoTime();
		
	    try {
			RandomAccessFile reader = new RandomAccessFile(mBaseProcPath, "r");

			String load = reader.readLine();
			
			// Collapsing runs of spaces stops empty tokens from appearing and shifting the fixed
			// indexes used below.
			load = normalizeSpaces(load);
			String[] tokens = load.split(" ");
			reader.close();

			if (isPIDLine) {

				// Zero-based tokens 13 to 16 are fields 14 to 17 in the list above: utime, stime,
				// cutime and cstime.
				stats.processUTime = Long.parseLong(tokens[13]);
				stats.processSTime = Long.parseLong(tokens[14]);
				stats.processCUTime = Long.parseLong(tokens[15]);
				stats.processCSTime = Long.parseLong(tokens[16]);
			} else {

				// Tokens 1 to 4 follow the cpu label: user, nice, system and idle. Idle is stored
				// but is not part of the usage sum.
				stats.userTime = Long.parseLong(tokens[1]);
				stats.niceTime = Long.parseLong(tokens[2]);
				stats.systemTime = Long.parseLong(tokens[3]);

				stats.idleTime = Long.parseLong(tokens[4]);
			}
			if (!isNew) {
				// A zero previous timestamp leaves diffTimeNs at -1, and the divisor then falls
				// back to one second.
				if (prevTimestampNs > 0)
					diffTimeNs = stats.timestampNs - prevTimestampNs;

				mTotalTime = 1;
				if (diffTimeNs > 0)
					mTotalTime = nanosToSeconds(diffTimeNs);
				// An interval shorter than a second truncates to 0 seconds, and forcing 1 here
				// prevents a division by zero.
				if (mTotalTime <= 0)
					mTotalTime = 1;

				float diffTime = 0.00F;
				if (isPIDLine) 
					diffTime = (stats.processSTime - mPrevSTime)
							+ (stats.processUTime - mPrevUTime)
							+ (stats.processCSTime - mPrevCSTime)
							+ (stats.processCUTime - mPrevCUTime);
				 else
					diffTime = (stats.userTime - mPrevUserTime)
							+ (stats.niceTime - mPrevNiceTime)
							+ (stats.systemTime - mPrevSystemTime);
				 
				// Negative deltas are clamped to zero. These occur, for example, after a failed
				// read has zeroed the counters.
				if (diffTime <= 0) diffTime = 0;
				
				// Example: 150 ticks over 2.4 s, which truncates to 2 s, gives 75 ticks per
				// second.
				diffTime = diffTime/mTotalTime; 
				
				if (isPIDLine) {
					// Continuing the example, a process gets 75 * 0.1 = 7.5, while the system
					// branch below gives 75 * 0.01 = 0.75.
					mLoad = diffTime * 0.1F;
				} else 
				 {
					mLoad = diffTime * 0.01F;
				}

				stats.usage = mLoad; 								
			}
		}
		catch(Exception e) {
			// Any failure, such as a missing pid file or too few tokens, zeroes every counter and
			// the usage, and the next call then compares against zero.
			e.printStackTrace();
			stats.userTime = 0;
			stats.niceTime = 0;
			stats.systemTime = 0;
			stats.idleTime = 0;		
			stats.processSTime = 0;
			stats.processUTime = 0;
			stats.processCSTime = 0;
			stats.processCUTime = 0;		
			stats.usage = 0;
		}
				
		return stats;
	}
    
    
    /**
     * The cached count only ever grows: it holds the largest processor count seen so far, so a
     * report of 4 followed by a report of 2 still returns 4.
     */
    static volatile int cachedCoreCount = -1;
	public static int getCoreCount()
    {		
		int cores = Runtime.getRuntime().availableProcessors();
     
		if (cachedCoreCount < cores) {
			cachedCoreCount = cores;
		}

		return cachedCoreCount;
    }
	
	
	/**
	 * Needs pi.pid to be set. The whole status file is read in 1 KB chunks and normalized so that
	 * tabs become spaces. It is then split into lines, and the second word of the 12th, 15th and
	 * 16th lines is parsed into cpuTimeMs, memoryKb and lastUpdate.
	 */
	public static ProcessInfo readProcessMemory(ProcessInfo pi)
	{
		String result = "";
		String pidMemPath = "/proc/"+ pi.pid +"/status";
		
		try {
			RandomAccessFile reader = new RandomAccessFile(pidMemPath, "r");
			
		    byte[] buffer = new byte[1024];
            
            int count;
            while ((count = reader.read(buffer)) != -1)
            {
                result += new String(buffer, 0, count);
            }
            
			reader.close();		
			
            // An empty read returns pi unchanged, so it keeps the values it already had.
            if (result.length() == 0) {
            	return pi;
            }
            
            result = normalizeSpaces(result);
            
			String states[] = result.split("\n");
															
			String utime[] = states[11].split(" ");
			String memory[] = states[14].split(" ");
			String lastupdate[] =  states[15].split(" ");
									
			pi.cpuTimeMs = Long.parseLong(utime[1]);	
			pi.memoryKb = Long.parseLong(memory[1]);
			pi.lastUpdate = Long.parseLong(lastupdate[1]);
			
		} catch(Exception e) {
			// A file with too few lines, or a field that is not a number, ends up here and zeroes
			// all three values.
			pi.cpuTimeMs = 0;
			pi.lastUpdate = 0;
			pi.memoryKb = 0;
		}
				
		return pi;
	}
	
	
	public static String KEY_PROCESSOR = "Processor";
	public static String KEY_FEATURES = "Features";
	public static String KEY_BOGOMIPS = "BogoMIPS";
	
	/**
	 * Clears the given list and refills it. Each source is read in its own try block, so a missing
	 * frequency file only drops its own row.
	 */
	public static boolean loadCpuInfo(Context context, List<InfoItem> mInfoList)
	{
		RandomAccessFile reader = null;
		String mTempString = "";
		
		if (mInfoList == null) {
			mInfoList = new ArrayList<InfoItem>();
		} else {
			mInfoList.clear();
		}
		
		try {				
			reader = new RandomAccessFile(PROC_CPUINFO_PATH, "r");
			
			byte[] buffer = new byte[1024];
            
            int count;
            while ((count = reader.read(buffer)) != -1)
            {
            	System.out.println(new String(buffer, 0, count));
                mTempString += new String(buffer, 0, count);
            }
            
			reader.close();		
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			reader = new RandomAccessFile(MAX_FREQ_PATH, "r");
			// Frequency files hold kHz, so dividing by 1000 as a double gives MHz: 1512000 becomes
			// 1512.0.
			long freq = Long.parseLong(reader.readLine());
			reader.close();
			
			// The added lines use the "label : value" form so that the parser below treats them
			// like cpuinfo lines.
			mTempString += context.getString(R.string.systemtools_getcpuinfo_max_freq_str) + " : " 
					+ (double) freq / 1000 +" " + context.getString(R.string.megahertz_str) + "\n";
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		try {
			reader = new RandomAccessFile(MIN_FREQ_PATH, "r");
			
			long freq = Long.parseLong(reader.readLine());
			reader.close();
			
			mTempString += context.getString(R.string.systemtools_getcpuinfo_min_freq_str) + " : " 
					+ (double) freq / 1000 +" " + context.getString(R.string.megahertz_str) + "\n";			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		try {
			reader = new RandomAccessFile(CUR_FREQ_PATH, "r");
			long freq = Long.parseLong(reader.readLine());
			reader.close();
			
			mTempString += context.getString(R.string.systemtools_getcpuinfo_current_freq_str) + " : " 
					+ (double) freq / 1000 +" " + context.getString(R.string.megahertz_str) +  "\n";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mTempString != "" && mTempString != null) {
			// Normalizing the whole text turns the tabs before colons into spaces but keeps the
			// newlines used for splitting.
			mTempString = normalizeSpaces(mTempString);
			String[] tokens = mTempString.split("\n");		
			// LinkedHashMap keeps first-seen order. If a key is repeated later in the text, it
			// stays in its first position but takes the last value.
			Map<String, String> properties = new LinkedHashMap<String, String>(); 
			
			for(int i = 0; i < tokens.length; i++){
			    if (tokens[i].contains(":") && !tokens[i].equals("")) {
			    	// Lines with more than one colon do not split into exactly two parts, so they
			    	// are dropped.
			    	String[] prop = tokens[i].split(":"); 
			    	
			    	if (prop.length == 2) { 			    		            	
			    		properties.put(normalizeSpaces(prop[0]), normalizeSpaces(prop[1]));
			    	}
			    }
			}	
			
			String tag = context.getString(R.string.sysinfo_cpu_title);
			
			InfoItem item = new InfoItem();
			int cores = getCoreCount();
			 							
			// The header row prefers Processor, then model name, then cpu. It removes the key it
			// used so that key is not listed twice; with 4 cores the caption is Processor (4
			// cores).
			if (properties.containsKey(KEY_PROCESSOR)) {			
			    item.tag = tag;
			    item.caption = KEY_PROCESSOR;
			    item.caption += " ("+cores;
			    item.caption += (cores > 1)?" cores)":" core)";
			    
			    item.text = properties.get(KEY_PROCESSOR);
			    mInfoList.add(item);
			    properties.remove(KEY_PROCESSOR);
			} else if (properties.containsKey("model name")) {
				item.tag = tag;
			    item.caption = KEY_PROCESSOR;// mode name uses as Processor
			    item.caption += " ("+cores;
			    item.caption += (cores > 1)?" cores)":" core)";
			    
			    item.text = properties.get("model name");
			    mInfoList.add(item);
				properties.remove("model name");			    
			} else if (properties.containsKey("cpu")) {
				item.tag = tag;
			    item.caption = KEY_PROCESSOR;// cpu uses as Processor
			    item.caption += " ("+cores;
			    item.caption += (cores > 1)?" cores)":" core)";
			    
			    item.text = properties.get("cpu");
			    mInfoList.add(item);
				properties.remove("cpu");			    
			} else {		    	
		    	// If none of those keys is present, the header row shows only the core count.
		    	item.tag = tag;
			    item.caption = "Num of cores";
			    item.text = cores+"";
			    mInfoList.add(item);
		    }		
			
			// The lowercase processor key is dropped and gets no row of its own.
			properties.remove("processor");
			
			// The remaining properties become rows, in the map's order, under the same CPU tag.
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				item = new InfoItem();
				item.tag = context.getString(R.string.sysinfo_cpu_title);
			    item.caption = normalizeSpaces(entry.getKey());
			    item.text = normalizeSpaces(entry.getValue());
			    mInfoList.add(item);
			}
			properties.clear();		
			
			return true;
		}
		
		return false;
	}
	
	
}
