package org.ralnorex.adapbig.input;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.ralnorex.adapbig.base.Scan;

public class InputUtils {

    /**
     * Counts the scans with the MS2 scans kept under each of them, as a file's scan count does.
     */
    public static int getScanCount(@NotNull List<Scan> scans) {
        int count = 0;
        for (Scan scan : scans) {
            count += 1 + scan.getMs2Scans().size();
        }
        return count;
    }
}
