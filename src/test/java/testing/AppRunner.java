package testing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, each test starting the app as a new process does: the app's statics are
 * reset (App.newProcess) before Robolectric creates PsApp (the tests share one process).
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(App.class).getMethod("newProcess").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
