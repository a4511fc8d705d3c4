/* Stand-in for the IDE's FutureCoderJob: work run by CoderJobRunner, its result handed to jobCompleted. */
package io.toro.coder.job;

import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public abstract class FutureCoderJob<T> {
    private ISchedulingRule schedulingRule;
    private Future<?> future;

    public abstract T executeJob(IProgressMonitor monitor) throws Exception;

    /** Called with the result once executeJob returned. */
    public void jobCompleted(IProgressMonitor monitor, T jobResult) {
        future = null;
    }

    public ISchedulingRule getSchedulingRule() {
        return schedulingRule;
    }

    public void setSchedulingRule(ISchedulingRule schedulingRule) {
        this.schedulingRule = schedulingRule;
    }

    /** The pending work that executeJob waits for; cancelled with the job. */
    public void setFuture(Future<?> future) {
        this.future = future;
    }

    void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
