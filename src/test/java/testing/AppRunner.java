package testing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric's runner, each test starting the app as a new process does: after each test the
 * app's statics are reset (App.newProcess) while its environment is still up, so that the next
 * test's PsApp starts on fresh ones (the tests share one process).
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(App.class.getName())
                    .getMethod("newProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
