package org.ralnorex.adapbig.base;

import java.io.Serializable;

/**
 * The precursor ion of an MS<sup>2</sup> scan
 */
public class Precursor implements Serializable {

	private static final long serialVersionUID = 1L;

	private long scan;

	private double intensity;

	private int charge;

	private double mz;

	public Precursor() {

	}

	/**
	 * @param scan the number of the scan the precursor was selected from
	 */
	public void setScan(final long scan) {
		this.scan = scan;
	}

	/**
	 * @param intensity the intensity of the precursor
	 */
	public void setIntensity(final double intensity) {
		this.intensity = intensity;
	}

	/**
	 * @param charge the charge of the precursor
	 */
	public void setCharge(final int charge) {
		this.charge = charge;
	}

	/**
	 * Gets the m/z value of the precursor
	 */
	public double getMz() {
		return mz;
	}

	/**
	 * @param mz the m/z value of the precursor
	 */
	public void setMz(final double mz) {
		this.mz = mz;
	}
}
