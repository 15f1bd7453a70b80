/*
 * Checks that MainDispatchersKt.tryCreateDispatcher lets a checked IOException thrown by a
 * factory's createDispatcher escape as the very same object, neither wrapped nor replaced.
 */
package app.coroutines;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.core.MainDispatcher;

public class MainDispatchersKtTest {

    @Test
    public void factoryFailureIsRethrownUnchanged() {
        IOException failure = new IOException("no looper");
        MainDispatcherFactory factory = new MainDispatcherFactory() {
            @Override
            public int loadPriority() {
                return 0;
            }

            @Override
            public MainDispatcher createDispatcher(List allFactories) {
                // createDispatcher cannot declare IOException, so sneaky throws it while the
                // compiler sees only a RuntimeException.
                throw MainDispatchersKtTest.<RuntimeException>sneaky(failure);
            }

            @Override
            public String hintOnError() {
                return "hint";
            }
        };
        try {
            MainDispatchersKt.tryCreateDispatcher(factory, Collections.singletonList(factory));
            fail("no failure");
        } catch (Throwable thrown) {
            // assertSame checks identity, so a wrapping exception or a copy with the same message
            // would fail the test.
            assertSame(failure, thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable e) throws T {
        throw (T) e;
    }
}
