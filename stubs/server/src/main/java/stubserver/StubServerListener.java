/*
 * Part of the stand-in server (see StubServer): starts it for a test run, before each test if it
 * is not running (a test may stop it to find the servers unreachable), so that the tests reach
 * the middleware and the portal without a manual step. Surefire's listener (pom.xml).
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

@RunListener.ThreadSafe
public class StubServerListener extends RunListener {

    @Override
    public void testStarted(Description description) throws Exception {
        StubServer.start(Integer.getInteger("stubserver.port", StubServer.DEFAULT_PORT));
    }

    @Override
    public void testRunFinished(Result result) {
        StubServer.stop();
    }
}
