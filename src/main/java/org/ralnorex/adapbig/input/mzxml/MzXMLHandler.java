/*
 * Builds a RawDataFile from an mzXML document as a SAX callback handler: the parser calls
 * startElement, characters and endElement, and the state of the open elements is kept in this
 * handler's fields. Attributes of msRun, scan, peaks and precursorMz are read on their start tags
 * and text is gathered in charBuffer. The end tags of peaks and precursorMz decode that text into
 * the current scan's peak lists and precursor. Each scan end tag turns those values into a Scan
 * and the msRun end tag wraps the scan list with the sample, so getRawDataFile works only after
 * the msRun end tag.
 */
package org.ralnorex.adapbig.input.mzxml;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.validation.constraints.NotNull;

import org.ralnorex.adapbig.base.Precursor;
import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.Sample;
import org.ralnorex.adapbig.base.Scan;
import org.ralnorex.adapbig.input.InputUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MzXMLHandler extends DefaultHandler {
    /**
     * Group 1 takes the numeric part of the value and group 2 the single character that ends it,
     * which is read as the time unit.
     */
    private static final String RET_TIME_REGEX_PATTERN = "([0-9]+[.]?[0-9]*)(.)$"; //PT3445.52S
    private static final Base64.Decoder base64Decoder = Base64.getDecoder();

    private final Sample sample;
    /**
     * Latest scan placed in the top-level list; scans of higher MS level that follow it are
     * attached to it as children.
     */
    private Scan ms1scan = null;

    private RawDataFile rawDataFile;

    /**
     * Created only when msRun carries a scanCount attribute; without it the scan and msRun end
     * tags throw.
     */
    private List<Scan> scans;
    /**
     * Peak lists of the current scan, replaced at each scan start tag and filled in pairs by the
     * peaks end tag.
     */
    private List<Double> mzValues;
    private List<Double> intensities;
    /**
     * Text seen since the most recent start tag; it is cleared at the end of every startElement,
     * so it holds only the content of a leaf element such as peaks or precursorMz.
     */
    private StringBuilder charBuffer = new StringBuilder();

    //
    // Element attributes.
    //

    private Integer msRunScanCount = null;

    private Long scanScanNumber = null;
    private Integer scanMsLevel = null;
    private Integer scanLength = null;
    private String scanPolarity = null;
    private Double scanRetTime = null;
    private Precursor scanPrecursor = null;
    /**
     * True between a scan start tag and the building of that scan.
     */
    private boolean scanOpen = false;

    private String peaksCompressionType = null;
    private Integer peaksPrecision = null;
    private String peaksContentType = null;

    public MzXMLHandler(Sample sample) {
        this.sample = sample;
    }

    @Override
    public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes attributes) throws SAXException
    {
        if (qName.equalsIgnoreCase("msRun")) {

            // Reset so an msRun without scanCount fails the completeness check at its end tag.
            msRunScanCount = null;

            for (int i = 0, n = attributes.getLength(); i < n; i++) {

                String attributeName = attributes.getQName(i);
                String attributeValue = attributes.getValue(i);

                checkAttributeType(attributes.getType(i));

                if (attributeName.equalsIgnoreCase("scanCount")) {
                    msRunScanCount = Integer.parseInt(attributeValue);
                    scans = new ArrayList<>();
                }
            }
        }
        else if (qName.equalsIgnoreCase("scan")) {

            // A scan nested in an open scan follows its parent's peaks, so the parent is built
            // first and its own end tag is skipped.
            if (scanOpen) {
                endElement(uri, localName, qName);
            }
            scanOpen = true;

            // Every scan attribute is cleared, so any one missing from this tag stays null and is
            // rejected when the scan is built.
            scanScanNumber = null;
            scanMsLevel = null;
            scanLength = null;
            scanPolarity = null;
            scanRetTime = null;
            scanPrecursor = null;

            for (int i = 0, n = attributes.getLength(); i < n; i++) {

                String attributeName = attributes.getQName(i);
                String attributeValue = attributes.getValue(i);

                checkAttributeType(attributes.getType(i));

                if (attributeName.equalsIgnoreCase("num")) {
                    scanScanNumber = Long.parseLong(attributeValue);
                }
                else if (attributeName.equalsIgnoreCase("msLevel")) {
                    scanMsLevel = Integer.parseInt(attributeValue);
                }
                else if (attributeName.equalsIgnoreCase("peaksCount")) {
                    scanLength = Integer.parseInt(attributeValue);
                }
                else if (attributeName.equalsIgnoreCase("polarity")) {
                    scanPolarity = attributeValue;
                }
                else if (attributeName.equalsIgnoreCase("retentionTime")) {
                    Pattern pattern = Pattern.compile(RET_TIME_REGEX_PATTERN);
                    Matcher matcher = pattern.matcher(attributeValue);
                    // Example: 3445.52 with unit S becomes 3445.52 / 60, about 57.425 minutes; any
                    // other unit character leaves the number unchanged.
                    if (matcher.find()) {
                        scanRetTime = Double.parseDouble(matcher.group(1));
                        if (matcher.group(2).equalsIgnoreCase("s")) {   // seconds
                            scanRetTime /= 60.0;
                        }
                    }
                    else {
                        throw new IllegalStateException("Cannot read retention time: " + attributeValue);
                    }
                }
            }

            // Fresh lists for each scan, and a parent scan is already built above before this
            // point, so its peaks never mix with a nested child's.
            mzValues = new ArrayList<>();
            intensities = new ArrayList<>();
        }
        else if (qName.equalsIgnoreCase("peaks")) {

            // Cleared so a peaks element lacking any of these attributes is rejected at its end
            // tag.
            peaksCompressionType = null;
            peaksPrecision = null;
            peaksContentType = null;

            for (int i = 0, n = attributes.getLength(); i < n; i++) {

                String attributeName = attributes.getQName(i);
                String attributeValue = attributes.getValue(i);

                checkAttributeType(attributes.getType(i));

                if (attributeName.equalsIgnoreCase("compressionType")) {
                    peaksCompressionType = attributeValue;
                }
                else if (attributeName.equalsIgnoreCase("precision")) {
                    peaksPrecision = Integer.parseInt(attributeValue);
                }
                else if (attributeName.equalsIgnoreCase("contentType")) {
                    peaksContentType = attributeValue;
                }
            }
        }
        else if (qName.equalsIgnoreCase("precursorMz")) {
            // The precursor gets its scan number, intensity and charge here; its m/z is the
            // element text, set at the end tag.
            scanPrecursor = new Precursor();
            for (int i = 0; i < attributes.getLength(); i++) {

                String attributeName = attributes.getQName(i);
                String attributeValue = attributes.getValue(i);

                checkAttributeType(attributes.getType(i));

                if (attributeName.equalsIgnoreCase("precursorScanNum")) {
                    scanPrecursor.setScan(Long.parseLong(attributeValue));
                }
                else if (attributeName.equalsIgnoreCase("precursorIntensity")) {
                    scanPrecursor.setIntensity(Double.parseDouble(attributeValue));
                }
                else if (attributeName.equalsIgnoreCase("precursorCharge")) {
                    scanPrecursor.setCharge(Integer.parseInt(attributeValue));
                }
            }
        }

        // Because this runs at every start tag, text that precedes a child element is lost to the
        // parent, so only leaf elements yield usable text.
        charBuffer.setLength(0);
    }

    @Override
    public void endElement(
            String uri,
            String localName,
            String qName) throws SAXException
    {
        if (qName.equalsIgnoreCase("msRun")) {
            // The count from InputUtils.getScanCount must equal the declared scanCount; a
            // mismatch, or a run with no scanCount attribute, aborts parsing.
            if (scans == null || InputUtils.getScanCount(scans) != msRunScanCount) {
                throw new SAXException("List of scans is empty or not complete");
            }

            // The only place rawDataFile is set.
            rawDataFile = new RawDataFile(sample, scans);
        }
        else if (qName.equalsIgnoreCase("scan") && scanOpen) {
            scanOpen = false;

            if (scans == null) {
                throw new SAXException("List of scans is not initialized");
            }
            if (scanScanNumber == null || scanMsLevel == null || scanLength == null
                    || scanPolarity == null || scanRetTime == null) {
                throw new SAXException("Something is wrong with scan attributes");
            }
            if (mzValues == null || intensities == null) {
                throw new SAXException("Lists of m/z values and intensities are not initialized");
            }
            // peaksCount must equal the number of decoded pairs; peaks data holding an odd number
            // of doubles leaves one extra m/z value and fails here.
            if (mzValues.size() != scanLength || intensities.size() != scanLength) {
                throw new SAXException("Number of m/z values and intensities do not match the attribute scan.length");
            }

            double[] scanMzValues = new double[scanLength];
            double[] scanIntensities = new double[scanLength];

            // Unboxes the collected values into the arrays the Scan constructor takes.
            for (int i = 0; i < scanLength; i++) {
                scanMzValues[i] = mzValues.get(i);
                scanIntensities[i] = intensities.get(i);
            }

            // Scan parent is null if this is a parent scan or MS1.
            // Otherwise, this is a child scan.

            if (scanMsLevel == 1 || ms1scan == null) {  // Scan is MS1 or parent scan
                // A scan of any level becomes top-level when no top-level scan exists yet, for
                // example an MS2 scan seen before any MS1 scan.
                ms1scan = new Scan(
                        scanScanNumber,
                        scanMsLevel,
                        scanPolarity.charAt(0),
                        scanRetTime,
                        scanMzValues,
                        scanIntensities);

                if (scanPrecursor != null) {
                    ms1scan.setPrecursor(scanPrecursor);
                }

                scans.add(ms1scan);
            }
            else {                                      // Scan is MS2 or MS3, ...
                Scan ms2scan = new Scan(
                        scanScanNumber,
                        scanMsLevel,
                        scanPolarity.charAt(0),
                        scanRetTime,
                        scanMzValues,
                        scanIntensities);

                if (scanPrecursor != null) {
                    ms2scan.setPrecursor(scanPrecursor);
                }

                // Attaches the child to the most recent top-level scan, regardless of the
                // precursor's precursorScanNum.
                ms1scan.addMs2Scan(ms2scan);
            }
        }
        else if (qName.equalsIgnoreCase("peaks")) {

            // mzValues is null only if no scan start tag has been seen.
            if (peaksCompressionType == null || mzValues == null || intensities == null) {
                throw new SAXException("Something is wrong with peaks");
            }
            if (!(peaksCompressionType.equalsIgnoreCase("none") || peaksCompressionType.equalsIgnoreCase("zlib"))) {
                throw new SAXException("Compression type is not supported");
            }
            // Only 64-bit values are accepted because each value is read below as an 8-byte
            // double.
            if (peaksPrecision == null || peaksPrecision != 64) {
                throw new SAXException("Cannot read files with precision other than 64");
            }
            if (peaksContentType == null || !peaksContentType.equalsIgnoreCase("m/z-int")) {
                throw new SAXException("Cannot read files with contentType other than 'm/z-int'");
            }

            // Decodes all text gathered since the peaks start tag.
            byte[] peaksBytes = base64Decoder.decode(charBuffer.toString());

            // zlib data is inflated while it is read, and DataInputStream reads each double in
            // big-endian order.
            try (
                 InputStream inputStream = new ByteArrayInputStream(peaksBytes);
                 DataInputStream peaksStream
                    = new DataInputStream(peaksCompressionType.equalsIgnoreCase("zlib")
                        ? new InflaterInputStream(inputStream)
                        : inputStream))
            {
                // Values alternate m/z then intensity; with peaksCount 3 the data is 48 bytes
                // after inflation, six doubles are read, and the next read throws EOFException,
                // which ends the loop.
                while (true) {
                    mzValues.add(peaksStream.readDouble());
                    intensities.add(peaksStream.readDouble());
                }
            }
            catch (EOFException endOfData) {
                // End of peaks data reached.
            }
            catch (IOException ex) {
                throw new SAXException("Cannot read peaks information: " + ex.getMessage());
            }
        }
        else if (qName.equalsIgnoreCase("precursorMz")) {

            if (scanPrecursor == null) {
                throw new SAXException("Something is wrong with Precursor");
            }

            // The element text is parsed as the precursor m/z; non-numeric text throws
            // NumberFormatException.
            scanPrecursor.setMz(Double.parseDouble(charBuffer.toString()));
        }
    }

    @Override
    public void characters(char[] buf, int offset, int len) throws SAXException {
        // The parser may deliver one element's text in several chunks, so each chunk is appended
        // rather than stored.
        charBuffer.append(buf, offset, len);
    }

    /**
     * Returns constructed 'RawData' object.
     *
     * @return 'RawData' object.
     */
    @NotNull
    public RawDataFile getRawDataFile() {
        // Throws NullPointerException with this message until an msRun end tag has been handled.
        return Objects.requireNonNull(rawDataFile, "Raw data file is missing");
    }

    private void checkAttributeType(@NotNull String type) throws SAXException {
        // SAX reports CDATA as the type of attributes with no declared type; any other type is
        // rejected.
        if (!type.equalsIgnoreCase("CDATA")) {
            throw new SAXException("Unknown attribute type");
        }
    }
}
