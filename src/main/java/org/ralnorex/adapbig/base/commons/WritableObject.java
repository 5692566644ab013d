package org.ralnorex.adapbig.base.commons;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.VersionFieldSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ralnorex.adapbig.base.Batch;
import org.ralnorex.adapbig.base.FeatureType;

/**
 * Base for objects saved as Kryo files at project/<batch>/<type folder>/<sample name>.kro.
 */
public abstract class WritableObject extends IdentifiableObject {
    private static final Logger LOG = LogManager.getLogger(WritableObject.class);

    public static final String FILE_EXTENSION = ".kro";

    private FeatureType featureType;
    private Batch batch;
    private String sampleName;

    /**
     * Uses the default batch; feature type and sample name stay null and must be set before toFile
     * builds the path.
     */
    public WritableObject() {
        this(null, null);
    }

    public WritableObject(@NotNull FeatureType featureType, @NotNull String sampleName) {
        this(Batch.DEFAULT_BATCH, featureType, sampleName);
    }

    public WritableObject(
            @NotNull Batch batch, @NotNull FeatureType featureType, @NotNull String sampleName) {
        this.batch = batch;
        this.featureType = featureType;
        this.sampleName = sampleName;
    }

    /**
     * Returns the type of this feature list.
     *
     * @return the type of this feature list
     */
    @NotNull
    public FeatureType getFeatureType() {
        return this.featureType;
    }

    /**
     * Returns the batch name this feature list belongs to.
     *
     * TODO: We need this information in the feature list object?
     *
     * @return the batch name this feature list belongs to
     */
    @NotNull
    public Batch getBatch() {
        return this.batch;
    }

    /**
     * Returns the name of the sample this feature list belongs to.
     *
     * @return the name of the sample this feature list belongs to
     */
    @NotNull
    public String getSampleName() {
        return this.sampleName;
    }

    public void setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    /**
     * Saves this object to a file in the folder of its batch.
     *
     * @param pathToProject path to the project folder
     * @return the path to the created file
     */
    @NotNull
    public Path toFile(@NotNull Path pathToProject) {

        LOG.info(String.format("Saving data to %s...", pathToProject.toString()));

        // Obtain full path to the feature list file
        final Path pathToFile =
                pathToProject
                        .resolve(this.batch.getName())
                        .resolve(this.featureType.getFolderName())
                        .resolve(this.sampleName + WritableObject.FILE_EXTENSION);
        try {
            // If needed, create directories in the path and this file
            Files.createDirectories(pathToFile.getParent());

            File file = pathToFile.toFile();
            if (!file.exists()) {
                file = Files.createFile(pathToFile).toFile();
            }

            // TODO These lines can be written in a separate util class, used both here and in fromFile()
            Kryo kryo = createKryo();
            // Each call builds a fresh Kryo, so the class is registered again on every save and
            // every read.
            kryo.register(this.getClass());

            // FileOutputStream truncates an existing file, so a save replaces the previous
            // contents.
            try (Output output = new Output(new FileOutputStream(file))) {
                // Class information is written ahead of the data; fromFile reads it back with
                // readClassAndObject.
                kryo.writeClassAndObject(output, this);
            }
        }
        catch (IOException e) {
            throw new IllegalStateException("Error while saving data: " + e.getMessage(), e);
        }

        LOG.info("Saving data is complete.");

        return pathToFile;
    }

    /**
     * Reads an object saved by toFile. The cast is unchecked, so a file holding another type fails
     * with ClassCastException where the result is used. Kryo and I/O errors become
     * IllegalStateException.
     */
    public static <T extends WritableObject> T fromFile(@NotNull File file, Class<T> classOfT) {
        final Kryo kryo = createKryo();
        kryo.register(classOfT);
        try (Input input = new Input(new FileInputStream(file.getPath()))) {
            LOG.info(String.format("Reading data from %s...", file.getCanonicalPath()));

            @SuppressWarnings("unchecked")
            final T object = (T) kryo.readClassAndObject(input);

            LOG.info("Reading data is complete.");

            return object;
        }
        catch (KryoException | IOException e) {
            LOG.error("error serializing", e);
            throw new IllegalStateException("Error serializing: " + e.getMessage(), e);
        }
    }

    /**
     * Retrieves a file in the default batch folder.
     *
     * @param pathToProject path to the project folder
     * @param featureType type of the object
     * @param sampleName name of the file
     * @return an instance of the file
     * @throws IllegalStateException if the file was not found
     */
    public static File find(
            @NotNull Path pathToProject, @NotNull FeatureType featureType, @NotNull String sampleName) {
        // Delegates with the default batch, so files in other batches need the four-argument form.
        return WritableObject.find(pathToProject, Batch.DEFAULT_BATCH, featureType, sampleName);
    }

    /**
     * Retrieves a file in the given batch folder.
     *
     * @param pathToProject path to the project folder
     * @param featureType type of the object
     * @param sampleName name of the file
     * @return a instance of the file
     * @throws IllegalStateException if the file was not found
     */
    public static File find(
            @NotNull Path pathToProject,
            @NotNull Batch batch,
            @NotNull FeatureType featureType,
            @NotNull String sampleName) {
        // Obtain full path to the feature list file
        final Path pathToFile =
                pathToProject
                        .resolve(batch.getName())
                        .resolve(featureType.getFolderName())
                        .resolve(sampleName + WritableObject.FILE_EXTENSION);

        File file = pathToFile.toFile();
        // exists also holds for a directory of that name.
        if ( !file.exists()) {
            throw new IllegalStateException("Cannot find file " + file.getAbsolutePath());
        }

        return file;
    }

    /**
     * Reads the class header and object that toFile writes. Closing the Input also closes the
     * stream.
     */
    public static <T> T fromInputStream(@NotNull InputStream stream, Class<T> classOfT) {
        final Kryo kryo = createKryo();
        kryo.register(classOfT);

        LOG.info(String.format("Reading data from %s...", stream.toString()));

        final T object;
        try (Input input = new Input(stream)) {
            object = (T) kryo.readClassAndObject(input);
        }

        LOG.info("Reading data is complete.");

        return object;
    }

    private static Kryo createKryo() {
        final Kryo kryo = new Kryo();
        // Serializes fields directly and lets a class gain fields marked with a version annotation
        // while older data stays readable.
        kryo.setDefaultSerializer(VersionFieldSerializer.class);
        return kryo;
    }
}
