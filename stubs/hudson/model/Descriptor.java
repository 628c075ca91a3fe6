/* Stand-in for Jenkins' hudson.model.Descriptor (Jenkins is served by no registry here): what Jenkins knows of a kind of step. */
package hudson.model;

public abstract class Descriptor<T> {

    public abstract String getDisplayName();
}
