/*
 * Checks the values the data classes derive: the ranges a RawDataFile computes over its scans, the
 * length check of Scan, case-insensitive Sample equality, and the height and m/z range of a
 * Spectrum.
 */
package org.ralnorex.adapbig.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataRulesTest {

    @Test
    void rawDataFileRangesSpanAllScans() {
        // The scans are out of order and the extremes are split between them, so each range must
        // be taken over all scans: m/z 90 and intensity 9 come from the second scan, m/z 400 from
        // the first.
        RawDataFile rawDataFile = new RawDataFile(new Sample("a.mzXML"), new ArrayList<>(List.of(
                new Scan(5, 1, '+', 2.0, new double[] {150.0, 400.0}, new double[] {7.0, 3.0}),
                new Scan(2, 1, '+', 1.0, new double[] {90.0, 120.0}, new double[] {1.0, 9.0}))));

        assertEquals(90.0, rawDataFile.getMinMz());
        assertEquals(400.0, rawDataFile.getMaxMz());
        assertEquals(2, rawDataFile.getMinScanNumber());
        assertEquals(5, rawDataFile.getMaxScanNumber());
        assertEquals(1.0, rawDataFile.getMinRetTime());
        assertEquals(2.0, rawDataFile.getMaxRetTime());
        assertEquals(9.0, rawDataFile.getMaxIntensity());
        assertEquals("MZXML", rawDataFile.getFileType());
    }

    @Test
    void scanRejectsArraysOfDifferentLength() {
        assertThrows(IllegalArgumentException.class,
                () -> new Scan(1, 1, '+', 1.0, new double[] {100.0, 200.0}, new double[] {10.0}));
    }

    @Test
    void samplesAreEqualIgnoringCase() {
        Sample sample = new Sample("Run1.mzXML");

        // Equality goes by file name alone, ignoring case and the folder, so data/run1.MZXML
        // equals Run1.mzXML and their hash codes agree.
        assertEquals(sample, new Sample(Paths.get("data", "run1.MZXML")));
        assertEquals(sample.hashCode(), new Sample("RUN1.mzxml").hashCode());
        assertNotEquals(sample, new Sample("run2.mzXML"));
    }

    @Test
    void spectrumHeightAndMzRange() {
        Spectrum spectrum = new Spectrum(new double[] {300.0, 100.0, 200.0}, new double[] {5.0, 8.0, 2.0});

        assertEquals(8.0, spectrum.getHeight());
        assertEquals(100.0, spectrum.getMinMz());
        assertEquals(300.0, spectrum.getMaxMz());
    }
}
