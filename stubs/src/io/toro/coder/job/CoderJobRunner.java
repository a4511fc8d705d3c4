/* Stand-in for the IDE's CoderJobRunner: runs a FutureCoderJob as an Eclipse job. */
package io.toro.coder.job;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Schedules each FutureCoderJob as an Eclipse Job under its scheduling rule, turning exceptions
 * into an error status.
 */
public final class CoderJobRunner {
    private static final CoderJobRunner INSTANCE = new CoderJobRunner();

    private CoderJobRunner() {
    }

    public static CoderJobRunner getInstance() {
        return INSTANCE;
    }

    public <T> Job runJob(String name, FutureCoderJob<T> coderJob) {
        Job job = new Job(name) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    T result = coderJob.executeJob(monitor);
                    coderJob.jobCompleted(monitor, result);
                    return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
                } catch (Exception e) {
                    return Status.error(name + " failed: " + e.getMessage(), e);
                }
            }

            @Override
            protected void canceling() {
                coderJob.cancel();
            }
        };
        job.setRule(coderJob.getSchedulingRule());
        job.schedule();
        return job;
    }
}
