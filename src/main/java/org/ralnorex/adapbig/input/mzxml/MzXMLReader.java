/*
 * Parses an mzXML file with a SAX parser, letting an MzXMLHandler build the RawDataFile for the
 * given sample as parse events arrive.
 */
package org.ralnorex.adapbig.input.mzxml;

import java.io.File;
import java.io.IOException;

import javax.validation.constraints.NotNull;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.Sample;
import org.ralnorex.adapbig.input.RawDataFileReader;
import org.xml.sax.SAXException;

/**
 * A reader of mzXML files.
 *
 */
public class MzXMLReader implements RawDataFileReader {

    @Override
    public RawDataFile readFile(@NotNull File file, @NotNull Sample sample) {
        MzXMLHandler handler = new MzXMLHandler(sample);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Parser setup, XML and read errors become an IllegalArgumentException naming the
            // file; unchecked exceptions from the handler are not caught here and reach the caller
            // unchanged.
            throw new IllegalArgumentException("Cannot read file " + file.getName() + ": " + e.getMessage());
        }

        return handler.getRawDataFile();
    }
}
