/* Stand-in for Jenkins' jenkins.tasks.SimpleBuildStep (Jenkins is served by no registry here): a step that pipelines and freestyle jobs both run. */
package jenkins.tasks;

import hudson.FilePath;
import hudson.Launcher;
import hudson.model.Run;
import hudson.model.TaskListener;

import java.io.IOException;

public interface SimpleBuildStep {

    void perform(Run<?, ?> run, FilePath workspace, Launcher launcher, TaskListener listener)
            throws InterruptedException, IOException;
}
