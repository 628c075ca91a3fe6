/* Stand-in for Jenkins' hudson.tasks.BuildStepDescriptor (Jenkins is served by no registry here): the descriptor of a build step. */
package hudson.tasks;

import hudson.model.AbstractProject;
import hudson.model.Descriptor;

public abstract class BuildStepDescriptor<T> extends Descriptor<T> {

    @SuppressWarnings("rawtypes")
    public abstract boolean isApplicable(Class<? extends AbstractProject> jobType);
}
