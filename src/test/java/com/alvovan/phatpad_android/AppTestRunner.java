/*
 * Supplies the Robolectric runner that every test here names. It changes only how each test's
 * sandbox class loader is configured, so that classes under org.apache.http come from the test
 * classpath.
 */
package com.alvovan.phatpad_android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Every test runs with this runner: it loads org.apache.http.* from httpclient 4.5 on the test
 * classpath instead of android-all's stale copies (Robolectric caches sandboxes without telling
 * the two configurations apart, so all tests must share it).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for this test method and only adds the package
        // exclusion, so every other instrumentation choice stays Robolectric's own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
