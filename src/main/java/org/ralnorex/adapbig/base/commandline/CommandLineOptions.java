/*
 * Shared Option definitions built with the Commons CLI builder. CmdLineHandler registers only
 * PROJECT_OPTION and FILENAME_OPTION itself, so a module adds any of the others to the Options it
 * passes in. Options built without a short name can be given only by their long name, for example
 * --with_ions.
 */
package org.ralnorex.adapbig.base.commandline;

import org.apache.commons.cli.Option;

public class CommandLineOptions {

    public static final Option PROJECT_OPTION = Option.builder("p")
            .longOpt("project")
            .hasArg(true)
            .desc("Path to the project folder")
            .build();

    public static final Option FILENAME_OPTION = Option.builder("f")
            .longOpt("filename")
            .hasArg(true)
            .desc("Name of a raw data file")
            .build();

    /**
     * Takes a path, unlike FILENAME_OPTION, which takes a name resolved inside the project folder.
     */
    public static final Option INPUT_OPTION = Option.builder("i")
            .longOpt("input")
            .hasArg(true)
            .desc("Path to a raw data file")
            .build();

    public static final Option OUTPUT_OPTION = Option.builder("o")
            .longOpt("output")
            .hasArg(true)
            .desc("Name (path) of the output file")
            .build();

    /**
     * Multi-character short name, given as -ol; it is optional, so a module must handle its
     * absence.
     */
    public static final Option OUTPUT_LEVEL_OPTION = Option.builder("ol")
            .longOpt("outputlevel")
            .hasArg(true)
            .desc("Output level (ms1 or ms2)")
            .required(false)
            .build();

    /**
     * Without hasArg this is a flag: check it with hasOption, since it never carries a value.
     */
    public static final Option CSV_WITH_IONS_OPTION = Option.builder()
            .longOpt("with_ions")
            .desc("Output peak m/z and intensity values for each ion in a spectrum")
            .required(false)
            .build();

    public static final Option CSV_WITH_IDENTITIES_OPTION = Option.builder()
            .longOpt("with_identities")
            .desc("Output identities for each component")
            .required(false)
            .build();

    public static final Option SAMPLE_FACTOR = Option.builder()
            .longOpt("factor")
            .hasArg()
            .desc("Name of the factor, the significance test is performed on. If no factor is specified, all factors are used")
            .required(false)
            .build();

    /**
     * Required, so when a module registers it, parsing fails without -t and the resulting
     * CmdLineException prints usage.
     */
    public static final Option FEATURE_TYPE_OPTION = Option.builder("t")
            .longOpt("type")
            .hasArg()
            .desc("Type of features, this module is applied to")
            .required(true)
            .build();

    public static final Option UNIT_MASS_RESOLUTION = Option.builder()
            .longOpt("unit-mass-resolution")
            .desc("Treat the data as the unit mass resolution")
            .required(false)
            .build();

    public static final Option FACTORS = Option.builder()
            .longOpt("factors")
            .hasArg()
            .desc("CSV file with factor values")
            .required(false)
            .build();

    /**
     * Also required once registered, like FEATURE_TYPE_OPTION, so parsing fails without -s.
     */
    public static final Option REFERENCE_SAMPLE = Option.builder("s")
            .longOpt("reference-sample")
            .desc("Reference Sample Name")
            .hasArg()
            .required(true)
            .build();
}
