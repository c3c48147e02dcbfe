/*
 * Tests of ChatClient against the loopback server from AppletTestBase. Each test starts the
 * applet, accepts its video and sound connections, and then drives them. The tests feed PNG frames
 * and check the decoded queue, close streams and check that a click reconnects, and play voice.
 * One test lets checkOk wait for an echoed Packet. One draws showText in a real Frame and samples
 * the screen for drawn pixels.
 */
package com.selnelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ChatClientTest extends AppletTestBase {

	/** The video and the sound request that init and a click make, in that order. */
	Conn[] acceptBoth() throws Exception {
		Conn[] conns = {accept(), accept()};
		// Sorting by cmd removes any dependence on arrival order; the asserts then hold only while
		// the video command's number is below the sound command's.
		Arrays.sort(conns, Comparator.comparingInt(c -> c.packet.getCmd()));
		assertEquals(PacketCmd.PKT_CMD_RT_VIDEO, conns[0].packet.getCmd());
		assertEquals(PacketCmd.PKT_CMD_RT_SOUND, conns[1].packet.getCmd());
		return conns;
	}

	static void endAll(ChatClient applet, Conn... conns) throws Exception {
		for (Conn conn : conns) {
			conn.socket.close();
		}
		// Closing every socket ends each stream, and the wait lasts until both open flags are
		// cleared.
		await(() -> !applet.opened_v && !applet.opened_s);
	}

	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An all-black image of the given size, encoded as PNG bytes.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
		return bytes.toByteArray();
	}

	@Test
	public void videoFramesArriveDecodedInTheQueue() throws Exception {
		ChatClient applet = start(new ChatClient(), true);
		Conn[] conns = acceptBoth();
		for (int[] size : new int[][] {{40, 30}, {20, 10}}) {
			byte[] frame = png(size[0], size[1]);
			// The length goes out as two shorts, high half first, so a length of 300 is sent as 0
			// and then 300. The flush between them puts the two halves in separate block-data
			// records of the object stream, and the reader must join them.
			conns[0].out.writeShort(frame.length >>> 16);
			conns[0].out.flush();
			conns[0].out.writeShort(frame.length);
			conns[0].out.write(frame);
			conns[0].out.flush();
		}
		endAll(applet, conns);
		// The frames are queued in arrival order: the first was 40×30, so its height is 30, and
		// the second was 20×10, so its width is 20.
		assertEquals(2, applet.queue.size());
		assertEquals(30, applet.queue.pop().getHeight(null));
		assertEquals(20, applet.queue.pop().getWidth(null));
	}

	@Test
	public void clickAfterTheVideoEndedReconnects() throws Exception {
		ChatClient applet = start(new ChatClient(), true);
		endAll(applet, acceptBoth());
		// The click comes only after both flags are cleared, and it must open a new video
		// connection and a new sound connection.
		click(applet);
		endAll(applet, acceptBoth());
	}

	@Test
	public void voiceIsPlayed() throws Exception {
		ChatClient applet = start(new ChatClient(), true);
		Conn[] conns = acceptBoth();
		// With video closed first, only the sound stream decides when both flags clear.
		conns[0].socket.close();
		playVoice(conns[1], () -> !applet.opened_v && !applet.opened_s);
	}

	@Test
	public void checkOkSendsASoundRequestAndReadsThePacketBack() throws Exception {
		ChatClient applet = start(new ChatClient(), true);
		endAll(applet, acceptBoth());
		// checkOk runs on its own thread because it blocks until the server answers.
		Thread check = new Thread(applet::checkOk);
		check.start();
		Conn conn = accept();
		assertEquals(PacketCmd.PKT_CMD_RT_SOUND, conn.packet.getCmd());
		check.join(300);
		// Still running after 300 ms shows it is waiting for the reply rather than returning on
		// its own.
		assertTrue(check.isAlive());
		// The same Packet is echoed back as DELIVER, after which checkOk must finish within 5
		// seconds.
		conn.packet.setAct(PacketCmd.PKT_ACT_DELIVER);
		conn.out.writeObject(conn.packet);
		conn.out.flush();
		check.join(5000);
		assertFalse(check.isAlive());
		conn.socket.close();
	}

	@Test
	public void showTextDrawsItsTipsWithNoVideo() throws Exception {
		// With no "host" parameter given, no connection is opened.
		ChatClient applet = start(new ChatClient(), false);
		Frame frame = new Frame();
		frame.add(applet);
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			Robot robot = new Robot();
			robot.waitForIdle();
			applet.showText();
			robot.waitForIdle();
			Point at = applet.getLocationOnScreen();
			int background = applet.getBackground().getRGB();
			// Each 150×16 strip, at 150 px right and 86 or 176 px down from the applet's corner,
			// must hold at least one pixel that differs from the background.
			assertTrue(inked(robot.createScreenCapture(new Rectangle(at.x + 150, at.y + 86, 150, 16)), background));
			assertTrue(inked(robot.createScreenCapture(new Rectangle(at.x + 150, at.y + 176, 150, 16)), background));
		} finally {
			frame.dispose();
		}
	}

	/**
	 * This returns on the first pixel that differs, so an empty image or one of uniform background
	 * gives false.
	 */
	static boolean inked(BufferedImage image, int background) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) != background) {
					return true;
				}
			}
		}
		return false;
	}

}
