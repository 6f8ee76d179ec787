package meldedex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one file extension. Folders are always accepted so the user can
 * browse, and the extension is compared without regard to case.
 */
public class F3kFileFilter extends FileFilter {

    private final String extension;
    private final String description;

    public F3kFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || getExtension(file).equalsIgnoreCase(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns the text after the last '.' of the file name, or "" when the name has none;
     * "Finals.F3K" gives "F3K".
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dotPos = name.lastIndexOf('.');
        if (dotPos < 0) {
            return "";
        }
        return name.substring(dotPos + 1);
    }
}
