package io.toro.coder.gloop.sql.ui.tests;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests inside the started workbench, off the UI thread, prints "N passed, N failed",
 * closes the workbench and exits with 1 on a failure.
 */
public class TestRunner implements IStartup {

    @Override
    public void earlyStartup() {
        new Thread(() -> {
            Result result = new JUnitCore().run(NewGloopSqlServiceWizardTest.class, GloopSqlServiceEditorTest.class, DatabaseTreeTest.class, OutlineAndExportTest.class, QueryExportAndHelpTest.class);
            for (Failure failure : result.getFailures()) {
                System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
            }
            System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
            UI.waitForJobs();
            UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
            // the framework may keep non-daemon threads after the workbench closed
            try {
                for (int i = 0; i < 600 && PlatformUI.isWorkbenchRunning(); i++) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException | RuntimeException e) {
                // exit anyway
            }
            System.exit(result.wasSuccessful() ? 0 : 1);
        }, "tests").start();
    }
}
