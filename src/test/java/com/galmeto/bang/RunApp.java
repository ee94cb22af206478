/*
 * Runs the AppSession JUnit class as a standalone program, prints every failure's trace, and exits
 * with 0 when all passed and 1 otherwise.
 */
package com.galmeto.bang;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app for a person: the replacement server and the launcher activity under
 * Robolectric; AppSession taps the points given in -Dapp.taps and saves a PNG per screen.
 */
public class RunApp {
	public static void main(String[] args) {
		// Set before JUnitCore starts the run, so Robolectric sees it.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppSession.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.out.println("screens in target/screens");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
