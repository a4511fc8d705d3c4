package io.toro.coder.gloop.sql.ui.tests;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests inside the started workbench, off the UI thread, prints "N passed, N failed" and
 * closes the workbench.
 */
public class TestRunner implements IStartup {

    @Override
    public void earlyStartup() {
        new Thread(() -> {
            Result result = new JUnitCore().run(NewGloopSqlServiceWizardTest.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
            }
            System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
            UI.waitForJobs();
            UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
        }, "tests").start();
    }
}
