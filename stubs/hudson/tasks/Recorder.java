/* Stand-in for Jenkins' hudson.tasks.Recorder (Jenkins is served by no registry here): a post-build step that records results. */
package hudson.tasks;

public abstract class Recorder extends Publisher {
}
