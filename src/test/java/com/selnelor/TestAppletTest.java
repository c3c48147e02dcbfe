/*
 * Shows TestApplet in a Frame while standard output is captured. It waits for the loading index to
 * reach 6 and checks that the event thread still runs posted tasks. It then requires the output to
 * open with the tip text followed by no dots, then one, two and three dots, and again no dots.
 */
package com.selnelor;

import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestAppletTest {

	@Test
	public void loadingTextCyclesThroughItsFourFormsAndLeavesTheEventThreadFree() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output goes to a buffer with autoflush and UTF-8, and the original stream is restored in
		// the finally block.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		TestApplet applet = new TestApplet();
		Frame frame = new Frame();
		frame.add(applet);
		frame.setSize(500, 400);
		frame.setVisible(true);
		try {
			// By index 6 at least five lines have printed.
			AppletTestBase.await(() -> applet.index >= 6);
			boolean[] handled = {false};
			// Running a task posted to the event queue proves the loading cycle does not block
			// that thread.
			EventQueue.invokeLater(() -> handled[0] = true);
			AppletTestBase.await(() -> handled[0]);
		} finally {
			applet.comp = true;
			System.setOut(out);
			frame.dispose();
		}
		String t = applet.tipText;
		// The output must start with five lines: t, t., t.., t... and t again.
		assertTrue(printed.toString("UTF-8").startsWith(t + "\n" + t + ".\n" + t + "..\n" + t + "...\n" + t + "\n"));
	}

}
