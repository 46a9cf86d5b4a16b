package com.ralratra.host;

import java.io.File;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Robolectric as the app's host: the data folder a device's package manager makes, and the stand-in server on loopback. */
public class HostRunner extends RobolectricTestRunner {
	static {
		// Runs once per JVM when the runner class loads, so the folder and the server exist before
		// the first test.
		new File("/data/data/com.ralratra.News").mkdirs();
		standin.StubServer.start();
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
