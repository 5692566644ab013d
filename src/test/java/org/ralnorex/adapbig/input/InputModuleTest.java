/*
 * Runs InputModule end to end on small generated files and reads the saved results back: mzXML
 * with plain and zlib-compressed peaks and the MS2 scan nested or following, and NetCDF with
 * scaled intensities. Other tests cover usage errors, a wrong declared scan count, module
 * settings, and task groups on a TaskManager, including failure, cancellation and shutdown.
 */
package org.ralnorex.adapbig.input;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.Scan;
import org.ralnorex.adapbig.base.TaskGroup;
import org.ralnorex.adapbig.base.TaskManager;
import org.ralnorex.adapbig.base.commandline.CmdLineHandler;
import org.ralnorex.adapbig.base.commons.Task;
import org.ralnorex.adapbig.base.parameters.Parameter;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

class InputModuleTest {

    /**
     * Peaks are 64-bit values in network (big-endian) order, m/z and intensity alternating,
     * matching what encodePeaks writes with DataOutputStream.
     */
    private static final String PEAKS =
            "<peaks compressionType=\"%s\" precision=\"64\" byteOrder=\"network\" contentType=\"m/z-int\">%s</peaks>";

    @TempDir
    Path project;

    @TempDir
    Path data;

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void importsMzXmlFile(boolean nested) throws IOException {
        Path file = writeMzXml("run1.mzXML", 3, nested);

        InputMain.main(new String[] {"-p", project.toString(), "-i", file.toString()});

        List<Scan> scans = readBack("run1.mzXML").getScans();
        // Only the two MS1 scans are top-level; the MS2 scan hangs under the first whether it was
        // written inside it or after it.
        assertEquals(2, scans.size());
        assertEquals(2.0, scans.get(1).getRetTime());
        Scan ms2Scan = scans.get(0).getMs2Scans().get(0);
        assertEquals(200.0, ms2Scan.getPrecursorMz());
        // Retention times come back in minutes: PT61.5S is 61.5 seconds, and 61.5 / 60 = 1.025,
        // just as PT120S gives 2.0 above.
        assertEquals(1.025, ms2Scan.getRetTime(), 1e-9);
        assertArrayEquals(new double[] {150.0}, ms2Scan.getMzValues());
        assertArrayEquals(new double[] {10.0, 20.0}, scans.get(0).getIntensities());
    }

    @Test
    void importsNetCdfFile() throws IOException {
        Path file = data.resolve("run2.cdf");
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.toString());
        // Three points in all are split over two scans: scan_index holds each scan's first point,
        // so scan one has points 0 and 1 and scan two has point 2.
        writer.addDimension(null, "point_number", 3);
        writer.addDimension(null, "scan_number", 2);
        Variable masses = writer.addVariable(null, "mass_values", DataType.DOUBLE, "point_number");
        Variable intensities = writer.addVariable(null, "intensity_values", DataType.INT, "point_number");
        // Intensities are stored as integers with a scale factor of 0.5, so 20, 40 and 60 read
        // back as 10, 20 and 30.
        writer.addVariableAttribute(intensities, new Attribute("scale_factor", 0.5));
        Variable scanIndex = writer.addVariable(null, "scan_index", DataType.INT, "scan_number");
        // Acquisition times are in seconds; 90 seconds becomes the retention time 1.5 asserted
        // below.
        Variable times = writer.addVariable(null, "scan_acquisition_time", DataType.DOUBLE, "scan_number");
        // create writes the header, after which the values are written; close runs in finally even
        // if a write fails.
        writer.create();
        try {
            writer.write(masses, Array.factory(new double[] {100.0, 200.0, 300.0}));
            writer.write(intensities, Array.factory(new int[] {20, 40, 60}));
            writer.write(scanIndex, Array.factory(new int[] {0, 2}));
            writer.write(times, Array.factory(new double[] {60.0, 90.0}));
        } catch (ucar.ma2.InvalidRangeException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.close();
        }

        InputMain.main(new String[] {"-p", project.toString(), "-i", file.toString()});

        List<Scan> scans = readBack("run2.cdf").getScans();
        assertEquals(2, scans.size());
        assertArrayEquals(new double[] {100.0, 200.0}, scans.get(0).getMzValues());
        assertArrayEquals(new double[] {10.0, 20.0}, scans.get(0).getIntensities());
        assertArrayEquals(new double[] {30.0}, scans.get(1).getIntensities());
        assertEquals(1.5, scans.get(1).getRetTime());
        // Lists this process's open file descriptors, which exists on Linux, to check that the
        // import left no handle on the NetCDF file open.
        try (Stream<Path> descriptors = Files.list(Path.of("/proc/self/fd"))) {
            Path realFile = file.toRealPath();
            assertFalse(descriptors.anyMatch(descriptor -> realFile.equals(readLink(descriptor))));
        }
    }

    /**
     * Gives null for a descriptor that cannot be read, for example one closed while the list was
     * walked, so it simply does not match.
     */
    private static Path readLink(Path descriptor) {
        try {
            return Files.readSymbolicLink(descriptor);
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    void reportsMistakes() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Usage errors are printed rather than thrown, so standard output is captured, and
        // restored in finally even if a run throws.
        System.setOut(new PrintStream(printed, true));
        try {
            new InputModule(new String[] {"-p", project.toString()}).safeRun();
            new InputModule(new String[] {"-p", project.toString(), "-i", "run1.txt"}).safeRun();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Option '--input' is missing"));
        assertTrue(printed.toString().contains("usage:"));
        assertTrue(printed.toString().contains("File extension 'txt' is not supported"));
        // Both runs stop before saving, so no batch folder appears in the project.
        assertFalse(Files.exists(project.resolve("default")));

        InputModule wrongCount = new InputModule(
                new String[] {"-p", project.toString(), "-i", writeMzXml("wrong.mzXML", 2).toString()});
        // A scanCount of 2 disagrees with the three scans in the file; that error is not a usage
        // error and escapes safeRun as an exception.
        assertThrows(IllegalStateException.class, wrongCount::safeRun);
    }

    @Test
    void readsSettingsOfTheModule() throws IOException {
        Path settings = project.resolve("settings.xml");
        Files.writeString(settings, "<settings>"
                + "<module class=\"" + InputModule.class.getName() + "\">"
                + "<parameter tag=\"tolerance\" type=\"double\">0.5</parameter></module>"
                + "<module class=\"other.Module\"><parameter tag=\"count\" type=\"integer\">7</parameter></module>"
                + "</settings>");

        InputModule module = new InputModule(new String[] {"-p", project.toString()});
        assertEquals(0.5, module.findParameter(new Parameter<>("tolerance", 1.0)).getValue());
        // count belongs to another module's entry, so the default 3 passed in comes back.
        assertEquals(3, module.findParameter(new Parameter<>("count", 3)).getValue());

        Files.writeString(settings, "<settings>");
        // An unclosed settings element is malformed XML, and reading it in the constructor fails
        // with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new InputModule(new String[] {"-p", project.toString()}));
    }

    @Test
    void runsModulesAsTasks() throws Exception {
        TaskManager taskManager = TaskManager.getInstance(2);

        TaskGroup group = new TaskGroup("import");
        group.add(InputModule.class, inputArguments(writeMzXml("run1.mzXML", 3)));
        group.add(InputModule.class, inputArguments(writeMzXml("run2.mzXML", 3)));
        // After the group's completed event, both imports have saved their files under
        // default/raw_data, each named after the input with .kro added.
        runAndWait(taskManager, group);
        assertEquals(Task.Status.COMPLETED, group.getStatus());
        assertEquals(1.0, group.getProgress());
        assertTrue(Files.exists(project.resolve("default/raw_data/run1.mzXML.kro")));
        assertTrue(Files.exists(project.resolve("default/raw_data/run2.mzXML.kro")));

        TaskGroup failing = new TaskGroup("failing");
        failing.add(InputModule.class, inputArguments(writeMzXml("wrong.mzXML", 2)));
        runAndWait(taskManager, failing);
        // The one task fails on the wrong scan count, so the group ends in ERROR rather than
        // COMPLETED.
        assertEquals(Task.Status.ERROR, failing.getStatus());

        TaskGroup cancelled = new TaskGroup("cancelled");
        cancelled.add(InputModule.class, inputArguments(writeMzXml("run3.mzXML", 3)));
        // Cancelling before adding still lets the group finish with a completed event, but with
        // status CANCELLED and no file saved for run3.
        cancelled.cancel();
        runAndWait(taskManager, cancelled);
        assertEquals(Task.Status.CANCELLED, cancelled.getStatus());
        assertFalse(Files.exists(project.resolve("default/raw_data/run3.mzXML.kro")));

        // Snapshot of live threads, so only threads started from here on are checked: waitAndStop
        // on a fresh manager must leave none of its threads alive.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        new TaskManager(1).waitAndStop();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threads.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    /**
     * Registers for the manager's completed event before adding the group, so a group that
     * finishes at once still releases the latch, and waits at most 30 seconds.
     */
    private static void runAndWait(TaskManager taskManager, TaskGroup group) throws InterruptedException {
        CountDownLatch completed = new CountDownLatch(1);
        PropertyChangeListener listener = evt -> {
            if (evt.getNewValue() == group) {
                completed.countDown();
            }
        };
        taskManager.getPropertyChangeSupport().addPropertyChangeListener("completed", listener);
        taskManager.add(group);
        assertTrue(completed.await(30, TimeUnit.SECONDS));
        taskManager.getPropertyChangeSupport().removePropertyChangeListener("completed", listener);
    }

    private String[] inputArguments(Path file) {
        return new String[] {"-p", project.toString(), "-i", file.toString()};
    }

    private RawDataFile readBack(String fileName) {
        CmdLineHandler cmdLineHandler = new CmdLineHandler();
        cmdLineHandler.parseArguments(new String[] {"-p", project.toString(), "-f", fileName});
        return cmdLineHandler.getRawDataFile();
    }

    private Path writeMzXml(String fileName, int scanCount) throws IOException {
        return writeMzXml(fileName, scanCount, false);
    }

    /**
     * Two MS1 scans and, after the first or nested in it, an MS2 scan with zlib-compressed peaks.
     */
    private Path writeMzXml(String fileName, int scanCount, boolean nested) throws IOException {
        // The MS2 scan names scan 1 as its precursor scan and has one zlib-compressed peak at m/z
        // 150.
        String ms2Scan = "<scan num=\"2\" msLevel=\"2\" peaksCount=\"1\" polarity=\"+\" retentionTime=\"PT61.5S\">"
                + "<precursorMz precursorScanNum=\"1\" precursorIntensity=\"20\" precursorCharge=\"1\">200.0</precursorMz>"
                + String.format(PEAKS, "zlib", encodePeaks(true, 150.0, 5.0)) + "</scan>";
        Path file = data.resolve(fileName);
        // nested puts the MS2 scan inside scan 1's element, otherwise it follows as a sibling;
        // scanCount is written as given, so a wrong count can be tested.
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<mzXML><msRun scanCount=\"" + scanCount + "\">"
                + "<scan num=\"1\" msLevel=\"1\" peaksCount=\"2\" polarity=\"+\" retentionTime=\"PT60S\">"
                + String.format(PEAKS, "none", encodePeaks(false, 100.0, 10.0, 200.0, 20.0))
                + (nested ? ms2Scan + "</scan>" : "</scan>" + ms2Scan)
                + "<scan num=\"3\" msLevel=\"1\" peaksCount=\"1\" polarity=\"+\" retentionTime=\"PT120S\">"
                + String.format(PEAKS, "none", encodePeaks(false, 300.0, 30.0)) + "</scan>"
                + "</msRun></mzXML>");
        return file;
    }

    private static String encodePeaks(boolean zlib, double... mzIntensityPairs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes each double as 8 big-endian bytes, through a zlib deflater when asked, then
        // Base64-encodes; the stream is closed first so compressed data is complete.
        try (DataOutputStream stream = new DataOutputStream(zlib ? new DeflaterOutputStream(bytes) : bytes)) {
            for (double value : mzIntensityPairs) {
                stream.writeDouble(value);
            }
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
