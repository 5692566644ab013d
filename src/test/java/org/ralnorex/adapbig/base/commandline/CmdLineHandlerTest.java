/*
 * Saves objects into a temporary project folder and reads them back through CmdLineHandler, as a
 * module would: -p names the project and -f picks one raw data file or one sample's feature list.
 * Raw data files and feature lists are each checked by direct lookup, by iterator, and with a name
 * that has no match.
 */
package org.ralnorex.adapbig.base.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ralnorex.adapbig.base.FeatureList;
import org.ralnorex.adapbig.base.FeatureListIterator;
import org.ralnorex.adapbig.base.FeatureType;
import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.RawFileListIterator;
import org.ralnorex.adapbig.base.Sample;
import org.ralnorex.adapbig.base.Scan;
import org.ralnorex.adapbig.base.commons.WritableObject;
import org.ralnorex.adapbig.base.userinterface.FeatureTableItem;

class CmdLineHandlerTest {

    @TempDir
    Path project;

    @Test
    void savedRawDataFileIsReadBack() throws IOException {
        Scan first = new Scan(1, 1, '+', 1.0, new double[] {100.0, 200.0}, new double[] {10.0, 20.0});
        // The MS2 scan is kept under the first MS1 scan, so the file has two top-level scans
        // although three were built.
        first.addMs2Scan(new Scan(2, 2, '+', 1.1, new double[] {150.0}, new double[] {5.0}));
        Scan second = new Scan(3, 1, '+', 2.0, new double[] {300.0}, new double[] {30.0});
        // toFile returns the written path, used at the end to read the same object from a stream
        // instead of through the handler.
        Path path = new RawDataFile(new Sample("run1.mzXML"), new ArrayList<>(List.of(first, second)))
                .toFile(project);

        RawDataFile rawDataFile = parse("-p", project.toString(), "-f", "run1.mzXML").getRawDataFile();
        assertEquals(2, rawDataFile.getScans().size());
        assertEquals(150.0, rawDataFile.getScans().get(0).getMs2Scans().get(0).getMinMz());
        assertEquals(300.0, rawDataFile.getMaxMz());
        assertEquals(3, rawDataFile.getMaxScanNumber());
        assertEquals(new Sample("run1.mzXML"), rawDataFile.getSample());
        // Scans come back carrying the sample name, though none was given when they were built.
        assertEquals("run1.mzXML", rawDataFile.getScans().get(1).getSampleName());

        RawFileListIterator iterator = parse("-p", project.toString()).getAllRawDataFilesIterator();
        assertEquals("run1.mzXML", iterator.next().getSampleName());
        assertFalse(iterator.hasNext());

        try (InputStream stream = Files.newInputStream(path)) {
            assertEquals(2, WritableObject.fromInputStream(stream, RawDataFile.class).getScans().size());
        }

        // Parsing succeeds with an unknown file name; the lookup fails only when getRawDataFile is
        // called.
        CmdLineHandler unknown = parse("-p", project.toString(), "-f", "unknown.mzXML");
        assertThrows(IllegalStateException.class, unknown::getRawDataFile);
    }

    @Test
    void savedFeatureListsAreReadBack() {
        saveFeatureList(FeatureType.PEAK, "a", 10.0);
        saveFeatureList(FeatureType.PEAK, "b", 20.0);
        // The aligned list is batch-wide, so its sample name is the type's fixed file name, which
        // lets getFeatures find it without -f.
        saveFeatureList(FeatureType.ALIGNED_PEAK, FeatureType.ALIGNED_PEAK.getFilename(), 30.0);

        CmdLineHandler handler = parse("-p", project.toString(), "-f", "b");
        // The type is given as lower-case text and the sample comes from -f, so this reads list b,
        // whose single row's height is the intensity 20 it was built with.
        assertEquals(20.0, handler.getFeatures("peak").getFeatures().get(0).getHeight());
        assertEquals(10.0, handler.getReferenceFeatureList(FeatureType.PEAK, "a").getFeatures().get(0).getHeight());
        assertEquals(Set.of("a", "b"), handler.getAllFeatures(FeatureType.PEAK).stream()
                .map(FeatureList::getSampleName)
                .collect(Collectors.toSet()));

        FeatureListIterator iterator = handler.getAllFeaturesIterator("PEAK");
        iterator.next();
        iterator.next();
        assertFalse(iterator.hasNext());

        FeatureList aligned = parse("-p", project.toString()).getFeatures(FeatureType.ALIGNED_PEAK);
        assertEquals(30.0, aligned.getFeatures().get(0).getHeight());

        assertThrows(CmdLineException.class, () -> handler.getFeatures("unknown"));
    }

    private void saveFeatureList(FeatureType featureType, String sampleName, double height) {
        List<FeatureTableItem> features = new ArrayList<>();
        // A Scan serves as the table row; its one intensity becomes the row's height.
        features.add(new Scan(1, 1, '+', 1.0, new double[] {100.0}, new double[] {height}));
        new FeatureList(featureType, sampleName, features).toFile(project);
    }

    private static CmdLineHandler parse(String... args) {
        CmdLineHandler handler = new CmdLineHandler();
        handler.parseArguments(args);
        return handler;
    }
}
