package org.ralnorex.adapbig.base;

/**
 * The types of objects saved in a batch folder, each in its own folder.
 */
public enum FeatureType {

	RAW_DATA_FILE("raw_data", null),

	PEAK("peaks", null),

	ALIGNED_PEAK("aligned_peaks", "aligned_peaks");

	private final String folderName;

	private final String filename;

	FeatureType(final String folderName, final String filename) {
		this.folderName = folderName;
		this.filename = filename;
	}

	/**
	 * Gets the name of the folder under the batch folder
	 */
	public String getFolderName() {
		return folderName;
	}

	/**
	 * Gets the file name of the one list that stands for the whole batch, or null when each sample
	 * has its own file, named after the sample
	 */
	public String getFilename() {
		return filename;
	}
}
