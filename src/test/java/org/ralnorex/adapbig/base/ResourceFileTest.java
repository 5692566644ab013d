/*
 * Checks that a known resource is copied into a folder as workflow.xml, that copying it again into
 * the same folder throws IllegalStateException once the file exists, and that looking up an
 * unknown name gives null.
 */
package org.ralnorex.adapbig.base;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceFileTest {

    @Test
    void copiesWorkflowToFolderOnce(@TempDir Path folder) throws IOException {
        ResourceFile workflow = ResourceFile.valueOf("gc_ms_workflow");
        workflow.copyToDirectory(folder);

        assertTrue(Files.readString(folder.resolve("workflow.xml")).contains("GC-MS"));
        assertThrows(IllegalStateException.class, () -> workflow.copyToDirectory(folder));
        assertNull(ResourceFile.valueOf("unknown"));
    }
}
