/* Stand-in for Jenkins' hudson.tasks.Publisher (Jenkins is served by no registry here): a step run after the build. */
package hudson.tasks;

public abstract class Publisher {

    public abstract BuildStepMonitor getRequiredMonitorService();
}
