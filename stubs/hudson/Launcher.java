/* Stand-in for Jenkins' hudson.Launcher (Jenkins is served by no registry here): starts processes for a build; the plug-in starts none. */
package hudson;

public abstract class Launcher {
}
