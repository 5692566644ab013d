/*
 * Names a bundled XML workflow or settings document and keeps a copy of it as a file on disk. Each
 * of the four constants is built when the class initializes, by copying a classpath resource into
 * a new temporary file, so loading the class writes four temp files. copyToDirectory later places
 * that file in a folder under the fixed name its Type gives, and valueOf finds a constant by its
 * field name.
 */
package org.ralnorex.adapbig.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

public class ResourceFile {

    public static final ResourceFile GC_MS_WORKFLOW = new ResourceFile("GC-MS", Type.WORKFLOW, "gc-ms_workflow.xml");

    public static final ResourceFile LC_MSMS_WORKFLOW = new ResourceFile("LC-MS/MS", Type.WORKFLOW, "lc-msms_workflow.xml");

    public static final ResourceFile DEFAULT_SETTINGS = new ResourceFile("Default settings", Type.SETTINGS, "default_settings.xml");

    public static final ResourceFile UNIT_MASS_SETTINGS = new ResourceFile("Unit-Mass settings", Type.SETTINGS, "unit_mass_settings.xml");

    private final String name;

    private final Type type;

    private final File file;

    public ResourceFile(final String name, final Type type, final String resourceName) {
        this(name, type, createTemporaryFile(resourceName));
    }

    public ResourceFile(final String name, final Type type, final File file) {
        this.name = name;
        this.type = type;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public void copyToDirectory(final Path pathToFolder) {
        try {
            // The target name comes only from the Type, so two resources of the same Type cannot
            // go into one folder: Files.copy without options fails when the target exists, and
            // that IOException surfaces as an IllegalStateException.
            Files.copy(this.file.toPath(), pathToFolder.resolve(type.getFilename()));
        } catch (final IOException e) {
            throw new IllegalStateException("Cannot copy to directory: " + e.getMessage(), e);
        }
    }

    private static File createTemporaryFile(final String resourceName) {
        File file;

        try (final InputStream inputStream = ResourceFile.class.getResourceAsStream(resourceName);
             final FileOutputStream outputStream = new FileOutputStream(file = Files.createTempFile("adap_big_resource_", resourceName).toFile())) {
            inputStream.transferTo(outputStream);
        } catch (final IOException e) {
            throw new IllegalStateException("Cannot create a temporary file: " + e.getMessage(), e);
        }

        return file;
    }

    public enum Type {

        WORKFLOW("workflow.xml"),

        SETTINGS("settings.xml");

        private final String filename;

        Type(final String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }
    }

    @Nullable
    public static ResourceFile valueOf(final String name) {
        for (final Field field : ResourceFile.class.getDeclaredFields()) {
            // Compares the field name with the argument ignoring case, so "unit_mass_settings"
            // returns UNIT_MASS_SETTINGS; when no field matches, the result is null.
            if (field.getType() == ResourceFile.class && field.getName().equalsIgnoreCase(name)) {
                try {
                    return (ResourceFile) field.get(null);
                } catch (final IllegalAccessException e) {
                    return null;
                }
            }
        }

        return null;
    }
}
