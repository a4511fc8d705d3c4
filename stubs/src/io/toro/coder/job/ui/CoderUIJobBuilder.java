/* Stand-in for the IDE's CoderUIJobBuilder: runs work with the workbench's progress, waiting for its result. */
package io.toro.coder.job.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;

/**
 * runSync blocks under the workbench busy cursor until the work returns, keeping its value in a
 * JobResult.
 */
public final class CoderUIJobBuilder {
    private final String name;

    private CoderUIJobBuilder(String name) {
        this.name = name;
    }

    public static CoderUIJobBuilder createJob(String name) {
        return new CoderUIJobBuilder(name);
    }

    public <T> JobResult<T> runSync(Function<IProgressMonitor, T> work) throws InvocationTargetException, InterruptedException {
        JobResult<T> result = new JobResult<>();
        PlatformUI.getWorkbench().getProgressService().busyCursorWhile(monitor -> {
            monitor.beginTask(name, IProgressMonitor.UNKNOWN);
            result.result = work.apply(monitor);
            monitor.done();
        });
        return result;
    }

    public static final class JobResult<T> {
        private T result;

        public T getResult() {
            return result;
        }
    }
}
