/*
 * Loads a module's saved parameters from an XML settings file with the JDK DOM parser.
 * loadModuleParameters finds the module entries whose class matches, and parseValue turns the
 * trimmed text of each parameter element into a value of the type its type attribute names.
 */
package org.ralnorex.adapbig.base.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ralnorex.adapbig.base.parameters.Parameter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtils {

    /**
     * Reads the parameters of one module from a settings file such as
     * <pre>
     * &lt;settings&gt;
     *     &lt;module class="org.ralnorex.adapbig.input.InputModule"&gt;
     *         &lt;parameter tag="tolerance" type="double"&gt;0.5&lt;/parameter&gt;
     *     &lt;/module&gt;
     * &lt;/settings&gt;
     * </pre>
     * The type is string when absent, or integer, double or boolean. A missing file, or no entry
     * for the module, gives an empty list. An unreadable file is an IllegalStateException.
     */
    @NotNull
    public static List<Parameter<?>> loadModuleParameters(@NotNull File settingsFile, @NotNull String moduleClassName) {
        final List<Parameter<?>> parameters = new ArrayList<>();
        // A path that is missing or is a directory counts as no settings and gives an empty list
        // rather than an error.
        if (!settingsFile.isFile()) {
            return parameters;
        }

        try {
            final NodeList modules = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(settingsFile)
                    .getElementsByTagName("module");

            for (int i = 0; i < modules.getLength(); i++) {
                final Element module = (Element) modules.item(i);
                // Every entry whose class attribute matches contributes, so two entries for one
                // class add both sets of parameters in document order; a missing class attribute
                // reads as an empty string.
                if (!module.getAttribute("class").equals(moduleClassName)) {
                    continue;
                }

                final NodeList moduleParameters = module.getElementsByTagName("parameter");
                for (int j = 0; j < moduleParameters.getLength(); j++) {
                    final Element parameter = (Element) moduleParameters.item(j);
                    parameters.add(new Parameter<>(
                            parameter.getAttribute("tag"),
                            parseValue(parameter.getAttribute("type"), parameter.getTextContent().trim())));
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
            throw new IllegalStateException(
                    "Cannot read settings from " + settingsFile + ": " + e.getMessage(), e);
        }

        return parameters;
    }

    private static Object parseValue(String type, String value) {
        switch (type) {
            case "":
            case "string":
                return value;
            case "integer":
                return Integer.valueOf(value);
            case "double":
                return Double.valueOf(value);
            case "boolean":
                // Boolean.valueOf never throws: any text other than true, in any case, gives
                // false.
                return Boolean.valueOf(value);
            default:
                throw new IllegalArgumentException("Unknown parameter type '" + type + "'");
        }
    }
}
