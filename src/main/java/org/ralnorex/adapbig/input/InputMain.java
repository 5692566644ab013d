package org.ralnorex.adapbig.input;

import org.ralnorex.adapbig.base.commons.Main;

/**
 * Starts InputModule: java -jar adapbig.jar -p project -i file.mzXML
 */
public class InputMain extends Main {

    public static void main(String[] args) {
        main(args, InputModule.class);
    }
}
