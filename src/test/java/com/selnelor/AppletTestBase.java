/*
 * Base for the applet tests, with the applet's chat server played by a ServerSocket on a free
 * loopback port. Each test gets a fresh socket before it runs, which is closed after it. start
 * hands the applet that port through a stub and calls init. accept takes one connection and checks
 * the Packet the applet sends first. await polls a condition, click fakes a mouse click, and
 * playVoice streams PCM and checks the bytes found in PLAYED.
 */
package com.selnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.site.talk.been.Packet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Starts an applet as a browser does, with its chat server played by a
 * loopback ServerSocket of the test's own.
 */
public abstract class AppletTestBase {

	/**
	 * Deleted before each test, so a file left by an earlier test cannot satisfy playVoice.
	 */
	static final File PLAYED = new File("target/played.raw");
	ServerSocket server;

	static class Conn {
		Socket socket;
		ObjectOutputStream out;
		Packet packet;
	}

	@Before
	public void openServer() throws IOException {
		// Port 0 asks the system for any free port, which start later reads back.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// A blocked accept throws after 10 seconds instead of hanging the test run.
		server.setSoTimeout(10000);
		PLAYED.delete();
	}

	@After
	public void closeServer() throws IOException {
		server.close();
	}

	<T extends Applet> T start(T applet, boolean withHost) {
		final Map<String, String> params = new HashMap<String, String>();
		// With withHost false there is no "host" entry, so getParameter("host") returns null.
		if (withHost) {
			params.put("host", "127.0.0.1");
		}
		params.put("port", String.valueOf(server.getLocalPort()));
		params.put("width", "300");
		params.put("height", "200");
		params.put("to", "u2");
		params.put("from", "u1");
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		// Only init is called, not start.
		applet.init();
		return applet;
	}

	Conn accept() throws Exception {
		Conn conn = new Conn();
		conn.socket = server.accept();
		// The output stream is created and flushed first because the ObjectInputStream constructor
		// blocks until the peer's stream header arrives; if both ends built their input first,
		// each would wait on the other.
		conn.out = new ObjectOutputStream(conn.socket.getOutputStream());
		conn.out.flush();
		conn.packet = (Packet) new ObjectInputStream(conn.socket.getInputStream()).readObject();
		assertEquals(PacketCmd.PKT_ACT_RECIVE, conn.packet.getAct());
		assertEquals("u1", conn.packet.getFrom());
		assertEquals("u2", conn.packet.getTo());
		return conn;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// This allows up to 200 checks 50 ms apart, so about 10 seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Checking once more turns a timeout into a failed assertion.
		assertTrue(done.getAsBoolean());
	}

	static void click(Applet applet) {
		applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false));
	}

	/** Sends 16-bit big-endian PCM raw after the stream header and checks that it was played. */
	static void playVoice(Conn conn, BooleanSupplier ended) throws Exception {
		byte[] pcm = new byte[4000];
		for (int i = 0; i < pcm.length; i++) {
			// Neighbouring bytes differ by 7 mod 256, so a swapped pair never equals the unswapped
			// pair.
			pcm[i] = (byte) (i * 7 + i / 256);
		}
		conn.socket.getOutputStream().write(pcm);
		// Closing the socket gives the applet end of stream once the 4000 bytes, 2000 16-bit
		// samples, are read.
		conn.socket.close();
		await(ended);
		byte[] played = Files.readAllBytes(PLAYED.toPath());
		assertEquals(pcm.length, played.length);
		for (int i = 0; i < pcm.length; i++) {
			// i ^ 1 pairs index 0 with 1 and 2 with 3, so every two-byte sample must come out with
			// its bytes swapped.
			assertEquals(pcm[i ^ 1], played[i]);
		}
	}

}
