package org.ralnorex.adapbig.base;

/**
 * A named batch of a project. Its objects are saved under project/<batch name>.
 */
public class Batch {

	public static final Batch DEFAULT_BATCH = new Batch("default");

	private String name;

	/**
	 * Zero-args constructor for Kryo
	 */
	private Batch() {
	}

	public Batch(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
