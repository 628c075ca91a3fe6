/* Stand-in for Jenkins' hudson.model.Action (Jenkins is served by no registry here): something attached to a build; null names mean no sidebar link. */
package hudson.model;

public interface Action {

    String getIconFileName();

    String getDisplayName();

    String getUrlName();
}
