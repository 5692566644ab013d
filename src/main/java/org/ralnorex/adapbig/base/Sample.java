/*
 * Describes one sample by its file name, a map of string properties, an optional injection number
 * and an optional normalization factor. Identity rests on the file name alone, compared without
 * regard to case, so two samples whose names differ only in case are equal and hash alike.
 */
package org.ralnorex.adapbig.base;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ralnorex.adapbig.base.commons.IdentifiableObject;

/**
 * sample
 */

public class Sample extends IdentifiableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;

	private Map<String, String> properties;

	private Integer injection;

	private Double normalizationFactor;

	public Sample(final String fileName, final Map<String, String> properties) {
		this.fileName = fileName;
		this.properties = properties;
		this.injection = null;
	}

	public Sample() {

	}

	public Sample(final Path path, final Map<String, String> properties) {
		// Only the last path element is kept, so /data/run/A1.mzML becomes A1.mzML, and files with
		// the same name in different folders count as the same sample.
		this(path.getFileName().toString(), properties);
	}

	public Sample(final String fileName) {
		this(fileName, new HashMap<>());
	}

	public Sample(final Path path) {
		this(path, new HashMap<>());
	}

	public String getFileName() {
		return fileName;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public int hashCode() {
		// case-insensitive to stay consistent with equals
		return this.getFileName().toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof Sample)) {
			return false;
		}

		final Sample otherSample = (Sample) other;

		return this.fileName.equalsIgnoreCase(otherSample.fileName);
	}

	/**
	 * @param fileName the name of the sample file
	 */
	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param properties all sample properties
	 */
	public void setProperties(final Map<String, String> properties) {
		this.properties = properties;
	}

	public void setInjection(final String injection) {
		// Throws NumberFormatException for null or non-integer text; until this is called,
		// injection stays null.
		this.injection = Integer.parseInt(injection);
	}

	public Integer getInjection() {
		return injection;
	}

	public Double getNormalizationFactor() {
		return normalizationFactor;
	}

	public void setNormalizationFactor(final Double normalizationFactor) {
		this.normalizationFactor = normalizationFactor;
	}
}
