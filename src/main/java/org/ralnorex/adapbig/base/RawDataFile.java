package org.ralnorex.adapbig.base;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.apache.commons.io.FilenameUtils;
import org.ralnorex.adapbig.base.commons.WritableObject;

/**
 * Contains an information about a raw data file
 */
public class RawDataFile extends WritableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileType;

	private List<Scan> scans;

	private Sample sample;

	private double minMz;

	private double maxMz;

	private long minScanNumber;

	private long maxScanNumber;

	private double minRetTime;

	private double maxRetTime;

	private double maxIntensity;

	/**
	 * Zero-args constructor
	 */
	public RawDataFile() {
	}

	/**
	 * Initializes a new RawDataFile
	 *
	 * @param sample the corresponding sample
	 * @param scans a list of scans
	 */
	public RawDataFile(@NotNull final Sample sample, @NotNull final List<Scan> scans) {
		// The sample's file name becomes the object's name, and its extension becomes the file
		// type. For example, "run1.mzML" gives "MZML".
		super(FeatureType.RAW_DATA_FILE, sample.getFileName());
		this.fileType = FilenameUtils.getExtension(sample.getFileName()).toUpperCase();
		this.sample = sample;
		// Must run after the sample is assigned, because setScans pushes this.sample into every
		// scan.
		this.setScans(scans);
	}

	/**
	 * Gets the type of the file
	 */
	@NotNull
	public String getFileType() {
		return fileType;
	}

	/**
	 * @param fileType a type
	 */
	public void setFileType(final String fileType) {
		this.fileType = fileType;
	}

	/**
	 * Gets the scans from this file
	 */
	@NotNull
	public List<Scan> getScans() {
		return scans;
	}

	/**
	 * Replaces the scans and recomputes every range from scratch. With an empty list the minimums
	 * stay at MAX_VALUE and the maximums at -MAX_VALUE. For scan numbers that is -Long.MAX_VALUE,
	 * which is Long.MIN_VALUE + 1.
	 */
	public void setScans(final List<Scan> scans) {
		this.scans = scans;
		this.minMz = Double.MAX_VALUE;
		this.maxMz = -Double.MAX_VALUE;
		this.minScanNumber = Long.MAX_VALUE;
		this.maxScanNumber = -Long.MAX_VALUE;
		this.minRetTime = Double.MAX_VALUE;
		this.maxRetTime = -Double.MAX_VALUE;
		this.maxIntensity = -Double.MAX_VALUE;

		for (final Scan scan : scans) {
			// Each scan is re-pointed to this file's sample, and Scan.setSample passes it on to
			// that scan's MS2 scans.
			scan.setSample(this.sample);
			final double scanMinMz = scan.getMinMz();
			final double scanMaxMz = scan.getMaxMz();

			if (scanMinMz < this.minMz) {
				minMz = scanMinMz;
			}

			if (scanMaxMz > this.maxMz) {
				this.maxMz = scanMaxMz;
			}

			final long scanNumber = scan.getScanNumber();

			if (scanNumber < this.minScanNumber) {
				this.minScanNumber = scanNumber;
			}

			if (scanNumber > this.maxScanNumber) {
				this.maxScanNumber = scanNumber;
			}

			final double retTime = scan.getRetTime();

			if (retTime < this.minRetTime) {
				this.minRetTime = retTime;
			}

			if (retTime > this.maxRetTime) {
				this.maxRetTime = retTime;
			}

			final double intensity = scan.getMaxIntensity();

			if (intensity > this.maxIntensity) {
				this.maxIntensity = intensity;
			}
		}
	}

	/**
	 * Gets the corresponding sample
	 */
	@NotNull
	public Sample getSample() {
		return sample;
	}

	/**
	 * @param sample the corresponding sample
	 */
	public void setSample(final Sample sample) {
		// Only re-points the scans; none of the ranges are recomputed here.
		this.sample = sample;

		// The scans are null after the no-arg constructor.
		if (this.getScans() != null) {
			for (final Scan scan : this.getScans()) {
				scan.setSample(sample);
			}
		}
	}

	/**
	 * Gets the minimum m/z value in this data file
	 */
	public double getMinMz() {
		return minMz;
	}

	/**
	 * Gets the maximum m/z value in this data file
	 */
	public double getMaxMz() {
		return maxMz;
	}

	/**
	 * Gets the smallest scan number in this data file
	 */
	public long getMinScanNumber() {
		return minScanNumber;
	}

	/**
	 * Gets the largest scan number in this data file
	 */
	public long getMaxScanNumber() {
		return maxScanNumber;
	}

	public double getMinRetTime() {
		return minRetTime;
	}

	public double getMaxRetTime() {
		return maxRetTime;
	}

	public double getMaxIntensity() {
		return maxIntensity;
	}

	@Override
	public String toString() {
		return sample.getFileName();

	}
}
