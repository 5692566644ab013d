/*
 * Holds a numeric value together with a t-score and a free-text description, filled either through
 * the three-argument constructor or through the no-argument constructor and setters; it has no
 * logic of its own.
 */
package org.ralnorex.adapbig.base;

public class PValue {

	private double value;
	private double tScore;
	private String description;

	public PValue() {

	}

	public PValue(final double value, final double tScore, final String description) {
		this.value = value;
		this.tScore = tScore;
		this.description = description;
	}
	public double getValue() {
		return value;
	}

	public double getTScore() {
		return tScore;
	}

	public String getDescription() {
		return description;
	}

	public void setValue(final double value) {
		this.value = value;
	}

	public void settScore(final double tScore) {
		this.tScore = tScore;
	}

	public void setDescription(final String description) {
		this.description = description;
	}
}
