/*
 * Holds the version and url read from the update file and decides whether that version is newer
 * than a given one.
 */
package com.obmedor.Utility.update;

/**
 * The newest version and its download url, as the update file gives them.
 */
class UpdateInfo {
	String version = "";
	String url = "";

	/** Compares dotted version numbers part by part; a missing part counts as 0. */
	boolean isNewerThan(String current) {
		String[] mine = version.trim().split("\\.");
		String[] theirs = current.trim().split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			// Parts are compared as integers, so 1.10 beats 1.9, and a non-numeric part throws
			// NumberFormatException; once every part ties, as 1.10 does with 1.10.0, the result is
			// false.
			int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
			int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
			if (a != b)
				return a > b;
		}
		return false;
	}
}
