package com.quarinor.mobilecbb.sport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Host gap: Android 35's framework jar still carries a few org.apache.http classes (among them its own SSLSocketFactory),
 * which hide httpclient 4.5's and break its HTTPS connections. On a device the app's org.apache.http is one whole
 * library; here it is httpclient's, taken from the class path outside the sandbox.
 */
public class SportTestRunner extends RobolectricTestRunner {
    public SportTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
