package org.ralnorex.adapbig.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.ralnorex.adapbig.base.commons.IdentifiableObject;
import org.ralnorex.adapbig.base.userinterface.FeatureTableItem;

/**
 * Contains an information about a scan
 *
 */
public class Scan extends IdentifiableObject implements FeatureTableItem, Serializable {

	private static final long serialVersionUID = 1L;

	private long scanNumber;

	private int msLevel;

	private char polarity;

	private double retTime;

	private int length;

	private double[] mzValues;

	private double[] intensities;

	private List<Scan> ms2Scans;

	private Precursor precursor;

	private double minMz;

	private double maxMz;

	private double maxIntensity;

	private Sample sample;

	public Scan() {

	}

	/**
	 * Initializes a new scan
	 *
	 * @param scanNumber  an index number of this scan
	 * @param msLevel     an MS level of this scan
	 * @param polarity    a polarity of this scan
	 * @param retTime     a retention time of this scan
	 * @param mzValues    a list of m/z values
	 * @param intensities a list of intensities
	 */
	public Scan(
			final long scanNumber,
			final int msLevel,
			final char polarity,
			final double retTime,
			@NotNull final double[] mzValues,
			@NotNull final double[] intensities) {
		// Runs first so that a length mismatch throws before any other field is assigned.
		this.setMzAndIntensities(mzValues, intensities);

		this.scanNumber = scanNumber;
		this.msLevel = msLevel;
		this.polarity = polarity;
		this.retTime = retTime;
		// The no-arg constructor leaves this list null, which is why setSample checks for null.
		this.ms2Scans = new ArrayList<>(0);
	}

	/**
	 * Both arrays must have equal length, or IllegalArgumentException is thrown before any field
	 * changes. The arrays are stored as given and the summary fields are recomputed. With empty
	 * arrays, minMz stays at MAX_VALUE and maxMz at -MAX_VALUE.
	 */
	public void setMzAndIntensities(final double[] mzValues, final double[] intensities) {
		if (mzValues.length != intensities.length) {
			throw new IllegalArgumentException("Array of m/z values and arrays of intensities have different length");
		}

		this.mzValues = mzValues;
		this.intensities = intensities;
		this.length = mzValues.length;
		this.minMz = Double.MAX_VALUE;
		this.maxMz = -Double.MAX_VALUE;

		for (final double mz : mzValues) {
			if (mz < this.minMz) {
				this.minMz = mz;
			}

			if (mz > this.maxMz) {
				this.maxMz = mz;
			}
		}

		// Starting at 0.0 means empty or all-negative intensities report a maximum of 0.0.
		double maxIntensity = 0.0;

		for (final double intensity : intensities) {
			if (intensity > maxIntensity) {
				maxIntensity = intensity;
			}
		}

		this.maxIntensity = maxIntensity;
	}

	public Precursor getPrecursor() {
		return precursor;
	}

	public void setPrecursor(final Precursor precursor) {
		this.precursor = precursor;
	}

	@Override
	public Double getPrecursorMz() {
		// Null when no precursor is set.
		return this.precursor != null ? Double.valueOf(this.precursor.getMz()) : null;
	}

	/**
	 * Gets an index number of this scan
	 */
	public long getScanNumber() {
		return scanNumber;
	}

	/**
	 * Gets an MS level of this scan
	 */
	public int getMsLevel() {
		return msLevel;
	}

	/**
	 * Gets a polarity of this scan
	 */
	@NotNull
	public char getPolarity() {
		return polarity;
	}

	/**
	 * Gets a retention time of this scan
	 */
	@Override
	public Double getRetTime() {
		return retTime;
	}

	/**
	 * Gets the length of the peak list
	 */
	public int getLength() {
		return length;
	}

	/**
	 * Gets a list of m/z values
	 */
	@NotNull
	public double[] getMzValues() {
		return mzValues;
	}

	/**
	 * Gets a list of intensities
	 */
	@NotNull
	public double[] getIntensities() {
		return intensities;
	}

	/**
	 * Gets a minimal m/z value
	 */
	public Double getMinMz() {
		return minMz;
	}

	/**
	 * Gets a maximum m/z value
	 */
	public Double getMaxMz() {
		return maxMz;
	}

	/**
	 * Gets a maximum intensity
	 */
	public double getMaxIntensity() {
		return maxIntensity;
	}

	/**
	 * Gets a list of MS<sup>2</sup> scans produced from this (MS<sup>1</sup>)
	 */
	@NotNull
	public List<Scan> getMs2Scans() {
		return ms2Scans;
	}

	/**
	 * Adds a scan to the list of MS<sup>2</sup> scans produced from this
	 * (MS<sup>1</sup>)
	 */
	public void addMs2Scan(@NotNull final Scan scan) {
		ms2Scans.add(scan);
	}

	@Override
	public Integer getPosition() {
		// Feature-table columns with no meaning for a scan return null. Height reports the maximum
		// intensity.
		return null;
	}

	@Override
	public String getName() {
		return toString();
	}

	@Override
	public Double getMz() {
		return null;
	}

	@Override
	public Double getHeight() {
		return getMaxIntensity();
	}

	@Override
	public Double getArea() {
		return null;
	}

	@Override
	public Map<String, PValue> getPValues() {
		return null;
	}

	@Override
	public String getSampleName() {
		return this.sample != null ? this.sample.getFileName() : null;
	}

	public Sample getSample() {
		return sample;
	}

	public void setSample(final Sample sample) {
		// Propagates down through the MS2 scans recursively.
		this.sample = sample;

		if (this.getMs2Scans() != null) {
			for (final Scan scan : this.getMs2Scans()) {
				scan.setSample(sample);
			}
		}
	}

	@Override
	public String toString() {
		// For example, "Scan #12 @3.5000 MS1 +". The decimal separator follows the default locale.
		return String.format("Scan #%d @%.4f MS%d %c", this.scanNumber, this.retTime, this.msLevel, this.polarity);
	}

	/**
	 * @param scanNumber an index number of this scan
	 */
	public void setScanNumber(final long scanNumber) {
		this.scanNumber = scanNumber;
	}

	/**
	 * @param msLevel an MS level
	 */
	public void setMsLevel(final int msLevel) {
		this.msLevel = msLevel;
	}

	/**
	 * @param polarity a polarity of this scan
	 */
	public void setPolarity(final char polarity) {
		this.polarity = polarity;
	}

	/**
	 * @param retTime a retention time
	 */
	public void setRetTime(final double retTime) {
		this.retTime = retTime;
	}

	/**
	 * @param length a length of the peak list
	 */
	public void setLength(final int length) {
		// This setter and the array and range setters below change one field only. They do not
		// keep length, minMz, maxMz and maxIntensity in step; setMzAndIntensities recomputes them
		// together.
		this.length = length;
	}

	/**
	 * @param mzValues a list of m/z values
	 */
	public void setMzValues(final double[] mzValues) {
		this.mzValues = mzValues;
	}

	/**
	 * @param intensities the array of intensities
	 */
	public void setIntensities(final double[] intensities) {
		this.intensities = intensities;
	}

	/**
	 * @param ms2Scans a list of MS<sup>2</sup> scans
	 */
	public void setMs2Scans(final List<Scan> ms2Scans) {
		this.ms2Scans = ms2Scans;
	}

	/**
	 * @param minMz the minimum m/z in this scan's peaks
	 */
	public void setMinMz(final double minMz) {
		this.minMz = minMz;
	}

	/**
	 * @param maxMz the maximum m/z in this scan's peaks
	 */
	public void setMaxMz(final double maxMz) {
		this.maxMz = maxMz;
	}

	/**
	 * @param maxIntensity the highest intensity in this scan
	 */
	public void setMaxIntensity(final double maxIntensity) {
		this.maxIntensity = maxIntensity;
	}
}
