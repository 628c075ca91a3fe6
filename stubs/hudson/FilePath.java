/* Stand-in for Jenkins' hudson.FilePath (Jenkins is served by no registry here): a path in a local folder. */
package hudson;

import java.io.File;

public final class FilePath {

    private final File file;

    public FilePath(final File file) {
        this.file = file;
    }

    public FilePath child(final String relative) {
        return new FilePath(new File(file, relative));
    }

    public String getRemote() {
        return file.getPath();
    }
}
