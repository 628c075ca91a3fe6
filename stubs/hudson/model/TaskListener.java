/* Stand-in for Jenkins' hudson.model.TaskListener (Jenkins is served by no registry here): the build log. */
package hudson.model;

import java.io.PrintStream;

public interface TaskListener {

    PrintStream getLogger();
}
