/*
 * The build step Jenkins calls: it parses the report at a path in the workspace, with ParserJson
 * for ".json" and ParserYaml for ".yaml" or ".yml". A parsed report goes to the build as a
 * SummaryReportAction; a failure is written to the build log with the file and marks the build
 * failed.
 */
package hudson.plugins.summary_report;

import edu.umd.cs.findbugs.annotations.NonNull;

import hudson.Extension;
import hudson.FilePath;
import hudson.Launcher;
import hudson.model.AbstractProject;
import hudson.model.Result;
import hudson.model.Run;
import hudson.model.TaskListener;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.BuildStepMonitor;
import hudson.tasks.Publisher;
import hudson.tasks.Recorder;

import jenkins.tasks.SimpleBuildStep;

import org.kohsuke.stapler.DataBoundConstructor;

/** Post-build and pipeline step that publishes a summary report on the build's page. */
public class SummaryReportRecorder extends Recorder implements SimpleBuildStep {

    /** The report file, relative to the workspace, e.g. "report.json". */
    private final String path;

    @DataBoundConstructor
    public SummaryReportRecorder(final String path) {
        this.path = path;
    }

    /** Read by Jenkins to fill the step's configuration form. */
    public String getPath() {
        return path;
    }

    @Override
    public void perform(@NonNull final Run<?, ?> run, @NonNull final FilePath workspace,
            @NonNull final Launcher launcher, @NonNull final TaskListener listener) {
        String file = workspace.child(path).getRemote();
        ParserTree parser = null;
        if (path.endsWith(".json")) {
            parser = new ParserJson(file);
        } else if (path.endsWith(".yaml") || path.endsWith(".yml")) {
            parser = new ParserYaml(file);
        }
        String message = parser == null ? "the file name must end in .json, .yaml or .yml" : parser.parse();
        if (message.isEmpty()) {
            run.addAction(new SummaryReportAction(parser.result(), run.getUrl()));
        } else {
            listener.getLogger().println("Summary report " + path + ": " + message);
            run.setResult(Result.FAILURE);
        }
    }

    @Override
    public BuildStepMonitor getRequiredMonitorService() {
        return BuildStepMonitor.NONE;
    }

    /** Registers the step with Jenkins. */
    @Extension
    public static final class DescriptorImpl extends BuildStepDescriptor<Publisher> {

        @Override
        @SuppressWarnings("rawtypes")
        public boolean isApplicable(final Class<? extends AbstractProject> jobType) {
            return true;
        }

        @Override
        public String getDisplayName() {
            return "Publish a summary report";
        }
    }
}
