/*
 * Imports one raw data file into a project: run picks a reader by the file extension of --input,
 * reads the file into a RawDataFile for a Sample built from the path, and saves it under the
 * project path from the command line.
 */
package org.ralnorex.adapbig.input;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.Options;
import org.apache.commons.io.FilenameUtils;
import org.ralnorex.adapbig.base.Sample;
import org.ralnorex.adapbig.base.annotations.ModuleDescriptor;
import org.ralnorex.adapbig.base.commandline.CmdLineException;
import org.ralnorex.adapbig.base.commandline.CommandLineOptions;
import org.ralnorex.adapbig.base.commons.Module;
import org.ralnorex.adapbig.input.mzxml.MzXMLReader;
import org.ralnorex.adapbig.input.netcdf.NetCDFReader;

/**
 * Reads the raw data file given by --input and saves it to the project as
 * project/<default batch>/raw_data/<file name>.kro.
 */
@ModuleDescriptor(name = "Input")
public class InputModule extends Module {

    public InputModule(String[] args) {
        super(args, new Options().addOption(CommandLineOptions.INPUT_OPTION));
    }

    @Override
    protected void run() {
        final Path path = Paths.get(cmdLineHandler.getOptionValue(CommandLineOptions.INPUT_OPTION.getLongOpt()));
        final String extension = FilenameUtils.getExtension(path.toString());

        final RawDataFileReader reader;
        // Extensions are compared ignoring case, so run1.MZXML and run2.CDF are accepted; any
        // other extension, or none, ends the run before anything is written.
        if (extension.equalsIgnoreCase("mzXML")) {
            reader = new MzXMLReader();
        }
        else if (extension.equalsIgnoreCase("cdf")) {
            reader = new NetCDFReader();
        }
        else {
            throw new CmdLineException(String.format("File extension '%s' is not supported", extension));
        }

        reader.readFile(path.toFile(), new Sample(path)).toFile(cmdLineHandler.getPathToProject());
    }
}
