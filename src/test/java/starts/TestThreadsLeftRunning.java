package starts;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.HashSet;
import java.util.Set;

/**
 * The tests share one JVM, and the keyguard's crash handler is that JVM's handler for every
 * thread. A thread that a test started and that is still running when the test ends reports its
 * failure to its own handler instead, which prints it: otherwise its failures were counted against
 * the next test's application (seen on CI: the crash handler asked to uninstall it, which showed
 * as that test's next started activity).
 */
public class TestThreadsLeftRunning extends RunListener {
    private static final Thread.UncaughtExceptionHandler PRINT = (thread, e) -> {
        System.err.println("Exception in thread \"" + thread.getName() + "\" left running by its test");
        e.printStackTrace();
    };
    private Set<Thread> before = new HashSet<>();

    @Override
    public void testStarted(Description description) {
        before = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @Override
    public void testFinished(Description description) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.setUncaughtExceptionHandler(PRINT);
            }
        }
    }
}
