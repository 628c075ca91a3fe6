/* Stand-in for Jenkins' hudson.model.AbstractProject (Jenkins is served by no registry here): a job type a build step may be offered to. */
package hudson.model;

public abstract class AbstractProject<P, R> {
}
