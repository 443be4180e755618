/*
 * Holds three strings with plain accessors and no checks. Nothing links them, so a caller must set
 * each one, and each reads as null until set.
 */
package edu.torvilio.cse.fireeye.data;

/**
 * A recently opened file: its name, path and location.
 */
public class OpenedFileData {
	private String fileName;
	private String filePath;
	private String location;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
