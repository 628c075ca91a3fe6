/* Stand-in for Jenkins' hudson.tasks.BuildStepMonitor (Jenkins is served by no registry here): how a step waits for earlier builds. */
package hudson.tasks;

public enum BuildStepMonitor {
    NONE
}
