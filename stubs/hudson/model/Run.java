/* Stand-in for Jenkins' hudson.model.Run (Jenkins is served by no registry here): one build, keeping its URL, actions and result. */
package hudson.model;

import java.util.ArrayList;
import java.util.List;

public class Run<JobT, RunT> {

    private final String url;
    private final List<Action> actions = new ArrayList<>();
    private Result result;

    /** @param url the build's URL below Jenkins' root, e.g. "job/example/1/" */
    public Run(final String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addAction(final Action action) {
        actions.add(action);
    }

    public <T extends Action> T getAction(final Class<T> type) {
        for (Action action : actions) {
            if (type.isInstance(action)) {
                return type.cast(action);
            }
        }
        return null;
    }

    /** @return the result set by a step, null while none has set one */
    public Result getResult() {
        return result;
    }

    public void setResult(final Result result) {
        this.result = result;
    }
}
