/*
 * Recursive delete helper behind clearing the app's cache directory.
 */
package com.fenteza.sysmon.util;

import android.content.Context;

import java.io.File;

public class PackageUtils
{
	/**
	 * Deletes everything in the app's cache directory, keeping the directory itself.
	 */
	public static void clearCache(Context ctx)
	{
		deleteContents(ctx.getCacheDir());
	}

	static void deleteContents(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null when dir is not a directory or cannot be listed, and that ends the
		// recursion.
		if (files == null) return;

		for (File file : files) {
			// Children are deleted first, because File.delete fails on a non-empty directory;
			// failed deletes are ignored.
			if (file.isDirectory()) deleteContents(file);
			file.delete();
		}
	}
}
