/* Stand-in for Jenkins' hudson.model.Result (Jenkins is served by no registry here): how a build ended. */
package hudson.model;

public enum Result {
    SUCCESS,
    FAILURE
}
