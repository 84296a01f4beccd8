package com.fenteza.sysmon.util;

public class BaseStats
{
	static String normalizeSpaces(String str)
	{
		str = str.replace("\t", " ");
		str = str.replace('\u0000', ' ');
		str = str.trim();
		
		while (str.indexOf("  ") != -1) {
			str = str.replace("  ", " ");
		}
		
		return str;
	}
}
