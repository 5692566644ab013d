package org.ralnorex.adapbig.base;

import java.io.Serializable;

/**
 * A peak of a spectrum: an m/z value with its intensity.
 */
public class Ion implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double mz;

    private final double intensity;

    public Ion(final double mz, final double intensity) {
        this.mz = mz;
        this.intensity = intensity;
    }

    public double getMz() {
        return mz;
    }

    public double getIntensity() {
        return intensity;
    }
}
