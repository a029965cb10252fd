/*
 * Opens a URI on Linux by running xdg-open, and elsewhere through the platform browser that
 * java.awt.Desktop provides.
 */
package brivomex.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class SBDesktop {

    public static final String XDG_OPEN_COMMAND = "xdg-open";

    public static void openUri(URI uri) throws IOException {
        // Matches any os.name containing "linux", ignoring case.
        if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
            String cmd[] = {XDG_OPEN_COMMAND, uri.toString()};
            // The process is started and not awaited.
            Runtime.getRuntime().exec(cmd);
        } else {
            Desktop.getDesktop().browse(uri);
        }
    }
}
