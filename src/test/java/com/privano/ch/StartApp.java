package com.privano.ch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from its launcher intent with the backend stand-in up, runs it
 * until the first screen settles, prints the texts on screen and writes target/start.png.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = AppDriver.launch();
		app.settle();
		System.out.println("screen: " + app.center());
		System.out.println("texts: " + app.texts());
		System.out.println("screenshot: " + app.screenshot("start"));
	}
}
