/*
 * Reads a NetCDF file, where all peaks of all scans are stored in flat arrays, into a RawDataFile
 * of level-1 scans. readFile loads the mass, intensity, scan start index and acquisition time
 * arrays through two helpers that require one-dimensional variables, then slices the flat peak
 * arrays into one Scan for each index entry. The try block closes the file before returning, and
 * an IOException from opening or closing it becomes an IllegalArgumentException.
 */
package org.ralnorex.adapbig.input.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.Sample;
import org.ralnorex.adapbig.base.Scan;
import org.ralnorex.adapbig.input.RawDataFileReader;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * A reader of NetCDF files.
 *
 */
public class NetCDFReader implements RawDataFileReader {
    @Override
    public RawDataFile readFile(@NotNull File file, @NotNull Sample sample) {
        //
        // Open the file.
        //
        try (NetcdfFile cdfFile = NetcdfFile.open(file.getPath())) {
            //
            // Read scan data.
            //

            double[] massValues = getDoubleArray(cdfFile, "mass_values", "scale_factor");
            // Both peak arrays apply a scale_factor attribute when present; acquisition times are
            // read without scaling.
            double[] intensities = getDoubleArray(cdfFile, "intensity_values", "scale_factor");

            int[] scanIndex = getIntegerArray(cdfFile, "scan_index");
            double[] scanAcquisitionTimes = getDoubleArray(cdfFile, "scan_acquisition_time", null);

            int numScans = scanIndex.length;
            List<Scan> scans = new ArrayList<>(numScans);

            // Constructing scans.
            for (int i = 0; i < numScans; i++) {
                int indexStart = scanIndex[i];
                // Each scan runs from its own start index to the next scan's, the last one to the
                // end of the mass array; scan_index [0, 3, 7] with 10 masses gives slices 0 to 3,
                // 3 to 7 and 7 to 10.
                int indexEnd = (i + 1) < numScans ? scanIndex[i + 1] : massValues.length;
                // Rejects negative, decreasing or out-of-range indices before they reach
                // copyOfRange.
                if (indexStart < 0 || indexEnd < indexStart
                        || indexEnd > massValues.length || indexEnd > intensities.length)
                    throw new IllegalStateException("Invalid scan index for scan " + (i + 1));
                // Scans are numbered from 1 and all get MS level 1 and polarity '+'; the
                // acquisition time is divided by 60, so 120 becomes 2.0.
                scans.add(new Scan(i + 1, 1, '+', scanAcquisitionTimes[i] / 60.0,
                        Arrays.copyOfRange(massValues, indexStart, indexEnd),
                        Arrays.copyOfRange(intensities, indexStart, indexEnd)));
            }

            //
            // Construct the raw data file.
            //

            return new RawDataFile(sample, scans);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open file " + file.getName() + ": " + e.getMessage());
        }
    }

    private static double[] getDoubleArray(NetcdfFile netcdfFile, String name, String scaleAttribute) {
        Variable variable = netcdfFile.findVariable(name);

        if (variable == null || variable.getRank() != 1)
            throw new IllegalStateException("Cannot find variable " + name);

        // Stays 1.0 when no scale attribute is named or the variable lacks it; a stored 1234 with
        // scale_factor 0.1 gives 123.4.
        double scaleFactor = 1.0;
        if (scaleAttribute != null) {
            Attribute attribute = variable.findAttribute(scaleAttribute);
            if (attribute != null) {
                scaleFactor = attribute.getNumericValue().doubleValue();
            }
        }

        Array array;
        try {
            array = variable.read();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read variable " + name);
        }

        // Values are copied in the array's iteration order, each converted to double and
        // multiplied by the scale factor.
        double[] values = new double[(int) array.getSize()];
        int i = 0;
        while (array.hasNext()) values[i++] = array.nextDouble() * scaleFactor;

        return values;
    }

    private static int[] getIntegerArray(NetcdfFile netcdfFile, String name) {
        Variable variable = netcdfFile.findVariable(name);

        if (variable == null || variable.getRank() != 1)
            throw new IllegalStateException("Cannot find variable " + name);

        Array array;
        try {
            array = variable.read();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read variable " + name);
        }

        // Same steps as getDoubleArray but with no scaling, each value taken through nextInt.
        int[] values = new int[(int) array.getSize()];
        int i = 0;
        while (array.hasNext()) values[i++] = array.nextInt();

        return values;
    }
}
