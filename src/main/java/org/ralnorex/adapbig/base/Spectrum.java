/*
 * Holds a peak list as Ion objects and caches its highest intensity and its m/z range, computed
 * once in the Ion-array constructor; the paired-array constructor zips m/z values and intensities
 * by index into ions and delegates there.
 */
package org.ralnorex.adapbig.base;

import java.io.Serializable;
import java.util.stream.IntStream;

import javax.validation.constraints.NotNull;

public class Spectrum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Ion[] ions;

    private double height;

    private double minMz;

    private double maxMz;

    public Spectrum() {
    }

    public Spectrum(final Ion[] ions) {
        this.ions = ions;
        // Height starts at 0.0, so it is never negative, and an empty array leaves minMz at
        // Double.MAX_VALUE and maxMz at -Double.MAX_VALUE. Example: ions (100.0, 5) and (250.5,
        // 20) give height 20, minMz 100.0 and maxMz 250.5.
        double height = 0.0;
        double minMz = Double.MAX_VALUE;
        double maxMz = -Double.MAX_VALUE;

        for (final Ion ion : ions) {
            if (ion.getIntensity() > height) {
                height = ion.getIntensity();
            }

            if (ion.getMz() < minMz) {
                minMz = ion.getMz();
            }
            if (ion.getMz() > maxMz) {
                maxMz = ion.getMz();
            }
        }

        this.height = height;
        this.minMz = minMz;
        this.maxMz = maxMz;
    }

    public Spectrum(@NotNull final double[] mzValues, @NotNull final double[] intensities) throws IllegalArgumentException {
        this(IntStream.range(0, mzValues.length)
                .mapToObj(i -> new Ion(mzValues[i], intensities[i]))
                .toArray(Ion[]::new));
    }

    public Ion[] getIons() {
        return ions;
    }

    public double getHeight() {
        return height;
    }

    public double getLength() {
        return ions.length;
    }

    public double getMinMz() {
        return minMz;
    }

    public double getMaxMz() {
        return maxMz;
    }


    public void setIons(final Ion[] ions) {
        this.ions = ions;
    }
}
