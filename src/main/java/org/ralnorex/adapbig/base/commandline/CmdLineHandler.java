/*
 * Parses a module's command line with Apache Commons CLI and turns the parsed options into
 * serialized data on disk. The project folder from --project and a sample name from --filename (or
 * from the feature type) pick a file under project/<default batch>/<type folder>/<name>.kro, which
 * WritableObject.find locates and WritableObject.fromFile deserializes. parseArguments must run
 * first, because nearly every accessor calls checkCommandLineNotNull and throws
 * IllegalStateException until then. Bad user input raises CmdLineException, usually with a
 * callback that prints usage, while I/O failures become IllegalStateException.
 */
package org.ralnorex.adapbig.base.commandline;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.constraints.NotNull;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.ralnorex.adapbig.base.Batch;
import org.ralnorex.adapbig.base.FeatureList;
import org.ralnorex.adapbig.base.FeatureListIterator;
import org.ralnorex.adapbig.base.FeatureType;
import org.ralnorex.adapbig.base.RawDataFile;
import org.ralnorex.adapbig.base.RawFileListIterator;
import org.ralnorex.adapbig.base.commons.WritableObject;

public class CmdLineHandler {

    /**
     * Usage header that HelpFormatter prints above the option list; every help callback in this
     * class uses it.
     */
    private static final String CMDLINE_SYNTAX = "java -jar module_name.jar [options] <FILE>\noptions:";

    private final Options options;
    private final CommandLineParser parser;
    private final HelpFormatter helpFormatter;
    /**
     * Null until parseArguments succeeds; a failed parse leaves it unchanged.
     */
    private CommandLine commandLine;
    /**
     * Raw arguments as given, kept for logging; they are stored even when parsing fails.
     */
    private String[] commandLineArguments;

    public CmdLineHandler() {
        this(null);
    }

    /**
     * Adds the project, filename and help options to the given Options object itself, so a caller
     * passing its own set sees them added there; a null argument starts from an empty set.
     */
    public CmdLineHandler(Options options) {
        if (options == null)
            options = new Options();

        options.addOption(CommandLineOptions.PROJECT_OPTION);
        options.addOption(CommandLineOptions.FILENAME_OPTION);

        options.addOption("h", "help", false, "Help information");

        this.options = options;
        this.parser = new DefaultParser();
        this.helpFormatter = new HelpFormatter();
        this.commandLine = null;
    }

    public String[] getCommandLineArguments() {
        return commandLineArguments;
    }

    public void setCommandLineArguments(String[] commandLineArguments) {
        this.commandLineArguments = commandLineArguments;
    }

    public void parseArguments(@NotNull String[] args) {
        commandLineArguments = args;

        try {
            // DefaultParser throws ParseException for unknown options, for options missing their
            // value and for missing required options.
            commandLine =  parser.parse(options, args);
        }
        catch(ParseException e) {
            // Help printing is wrapped in a callback so that whoever catches the exception decides
            // when to show usage.
            throw new CmdLineException(e.getMessage(), () ->
                    helpFormatter.printHelp(CMDLINE_SYNTAX, options));
        }
    }

    public void printHelp() {
        helpFormatter.printHelp(CMDLINE_SYNTAX, options);
    }

    /**
     * Without --project this returns an empty path, so later resolves are relative to the working
     * directory; for example, -p /data/run gives files under /data/run/<batch>/.
     */
    public Path getPathToProject() {
        checkCommandLineNotNull();

        if (commandLine.hasOption("project")) {
            return Paths.get(commandLine.getOptionValue("project"));
        }
        else {
            return Paths.get("");
        }
    }

    public String getRawFileName() {
        checkCommandLineNotNull();

        // --filename is optional at parse time but required here, so only methods that need a
        // sample name fail when it is absent.
        if (commandLine.hasOption(CommandLineOptions.FILENAME_OPTION.getLongOpt())) {
            return commandLine.getOptionValue(CommandLineOptions.FILENAME_OPTION.getLongOpt());
        }
        else {
            throw new CmdLineException("Command line argument 'filename' is missing",
                    () -> this.helpFormatter.printHelp(CMDLINE_SYNTAX, options));
        }
    }

    public RawDataFile getRawDataFile() {
        checkCommandLineNotNull();

        // find throws IllegalStateException if project/<default batch>/<raw data
        // folder>/<name>.kro does not exist.
        final Path pathToProject = getPathToProject();
        final String rawFileName = getRawFileName();
        File file = WritableObject.find(pathToProject, FeatureType.RAW_DATA_FILE, rawFileName);
        return WritableObject.fromFile(file, RawDataFile.class);
    }

    public FeatureList getFeatures(FeatureType featureType) throws IllegalStateException {
        checkCommandLineNotNull();

        Path pathToProject = getPathToProject();
        // If the feature type has its own file name, read from that; otherwise use the command line file name
        String rawFileName = featureType.getFilename();
        if (rawFileName == null) {
            rawFileName = getRawFileName();
        }

        File file = WritableObject.find(pathToProject, featureType, rawFileName);
        return WritableObject.fromFile(file, FeatureList.class);
    }

    public FeatureList getReferenceFeatureList(FeatureType featureType, String rawFileName) {

        checkCommandLineNotNull();

        // The sample name comes from the caller rather than from --filename, so any sample's list
        // can be loaded whatever the command line names.
        Path pathToProject = getPathToProject();
        File file = WritableObject.find(pathToProject, featureType, rawFileName);
        return WritableObject.fromFile(file, FeatureList.class);
    }

    public FeatureList getFeatures(String type) throws IllegalStateException {

        FeatureType featureType;
        try {
            // The lookup ignores case, so 'raw_data_file' maps to RAW_DATA_FILE; an unknown name
            // becomes a CmdLineException without a help callback.
            featureType = FeatureType.valueOf(type.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            throw new CmdLineException(String.format("Feature type '%s' is not supported", type));
        }

        return getFeatures(featureType);
    }

    public String[] getArguments() {
        checkCommandLineNotNull();
        // Positional arguments left over after option parsing.
        return commandLine.getArgs();
    }

    public List<FeatureList> getAllFeatures(FeatureType featureType) throws IllegalStateException {
        checkCommandLineNotNull();

        final Path pathToProject = getPathToProject();
        final Path pathToFolder = pathToProject
             .resolve(Batch.DEFAULT_BATCH.getName())
             .resolve(featureType.getFolderName());

        // Files.walk also descends into subfolders, and a missing folder raises
        // NoSuchFileException, which is reported as IllegalStateException; try-with-resources
        // closes the directory stream.
        try (Stream<Path> folderPaths = Files.walk(pathToFolder)) {

             final List<File> files = folderPaths
                 .filter(path -> Files.isRegularFile(path))
                 .filter(p -> p.toString().endsWith(WritableObject.FILE_EXTENSION))
                 .map(Path::toFile)
                 .collect(Collectors.toList());

             List<FeatureList> featureLists = new ArrayList<>(files.size());
             // Every matching file is deserialized before returning, so all lists are held in
             // memory at once.
             for (File file : files) {
                 featureLists.add(WritableObject.fromFile(file, FeatureList.class));
             }

             return featureLists;
         } catch (IOException e) {
             throw new IllegalStateException("Cannot read features", e);
         }
    }

    public List<FeatureList> getAllFeatures(String type) throws IllegalStateException {
        return getAllFeatures(stringToFeatureType(type));
    }

    public FeatureListIterator getAllFeaturesIterator(FeatureType featureType) {
        checkCommandLineNotNull();

        final Path pathToProject = getPathToProject();
        final Path pathToFolder = pathToProject
             .resolve(Batch.DEFAULT_BATCH.getName())
             .resolve(featureType.getFolderName());

        // Only the file list is gathered here; reading each file is left to FeatureListIterator.
        final List<File> files;
        try (Stream<Path> folderPaths = Files.walk(pathToFolder)) {

             files = folderPaths
                 .filter(path -> Files.isRegularFile(path))
                 .filter(p -> p.toString().endsWith(WritableObject.FILE_EXTENSION))
                 .map(Path::toFile)
                 .collect(Collectors.toList());
         } catch (IOException e) {
             throw new IllegalStateException("Cannot read features from " + pathToFolder, e);
         }

         return new FeatureListIterator(files);
    }

    public RawFileListIterator getAllRawDataFilesIterator() {
        // Defaults to the raw data file folder.
        return getAllRawDataFilesIterator(FeatureType.RAW_DATA_FILE);
    }

    /**
     * Searches project/<default batch>/<type folder>, where toFile saves raw data files.
     */
    public RawFileListIterator getAllRawDataFilesIterator(FeatureType featureType) {
        checkCommandLineNotNull();

        final Path pathToProject = getPathToProject();
        final Path pathToFolder = pathToProject
             .resolve(Batch.DEFAULT_BATCH.getName())
             .resolve(featureType.getFolderName());

        final List<File> files;
        try (Stream<Path> folderPaths = Files.walk(pathToFolder)) {

             files = folderPaths
                 .filter(path -> Files.isRegularFile(path))
                 .filter(p -> p.toString().endsWith(WritableObject.FILE_EXTENSION))
                 .map(Path::toFile)
                 .collect(Collectors.toList());
         } catch (IOException e) {
             throw new IllegalStateException("Cannot read features");
         }

         return new RawFileListIterator(files);
    }

    public FeatureListIterator getAllFeaturesIterator(String type) {
        return getAllFeaturesIterator(stringToFeatureType(type));
    }

    public String getOptionValue(String optionName) throws CmdLineException {
        checkCommandLineNotNull();

        // Null both when the option is absent and when it was given without a value.
        String value = commandLine.getOptionValue(optionName);
        if (value == null) {
            throw new CmdLineException(
                    String.format("Option '--%s' is missing", optionName),
                    () -> this.helpFormatter.printHelp(CMDLINE_SYNTAX, this.options));
        }

        return value;
    }

    public boolean hasOptionValue(String optionName) {
        checkCommandLineNotNull();

        // Returns false for a flag such as --with_ions, which carries no value even when present;
        // hasOption reports whether the flag is there.
        String value = commandLine.getOptionValue(optionName);
        return value != null;
    }

    public boolean hasOption(String optionName) {
        checkCommandLineNotNull();

        return commandLine.hasOption(optionName);
    }

    /**
     * Guards every accessor that reads parsed state, so calling one before parseArguments fails
     * here with a clear message rather than with a NullPointerException.
     */
    private void checkCommandLineNotNull() throws IllegalStateException {

        if (commandLine == null) {
            throw new IllegalStateException(
                    "Command line options have not been parsed. Run method parseArguments()");
        }
    }

    /**
     * Same case-insensitive lookup as getFeatures(String).
     */
    private FeatureType stringToFeatureType(String type) throws CmdLineException {
        try {
            return FeatureType.valueOf(type.toUpperCase());
        }
        catch(IllegalArgumentException e) {
            throw new CmdLineException(String.format("Feature type '%s' is not supported", type));
        }
    }
}
