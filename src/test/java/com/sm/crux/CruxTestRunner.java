package com.sm.crux;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with LPSLib left to the test class loader: a JVM loads the native lps library into
 * one class loader only, so every test, with or without Robolectric, shares that one.
 */
public class CruxTestRunner extends RobolectricTestRunner {
	public CruxTestRunner(Class<?> pTestClass) throws InitializationError {
		super(pTestClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
		// Starts from the default configuration, so LPSLib is the only class this runner changes.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
			.doNotAcquireClass("com.sm.lps.LPSLib").build();
	}
}
