/*
 * Tests of TalkClient, which opens a single sound connection to the loopback server of
 * AppletTestBase. The tests check that voice is played byte-swapped and that a click reconnects
 * once the sound ends. They also check that checkOk sends a sound request. Each test waits for
 * opened_s to clear before it goes on.
 */
package com.selnelor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TalkClientTest extends AppletTestBase {

	@Test
	public void voiceIsPlayed() throws Exception {
		TalkClient applet = start(new TalkClient(), true);
		Conn conn = accept();
		assertEquals(PacketCmd.PKT_CMD_RT_SOUND, conn.packet.getCmd());
		// Only one stream is open, so cleared opened_s marks the end.
		playVoice(conn, () -> !applet.opened_s);
	}

	@Test
	public void clickAfterTheVoiceEndedReconnects() throws Exception {
		TalkClient applet = start(new TalkClient(), true);
		// Closing at once ends the sound, so the click below finds it stopped.
		accept().socket.close();
		await(() -> !applet.opened_s);
		click(applet);
		Conn conn = accept();
		assertEquals(PacketCmd.PKT_CMD_RT_SOUND, conn.packet.getCmd());
		conn.socket.close();
		await(() -> !applet.opened_s);
	}

	@Test
	public void checkOkSendsASoundRequest() throws Exception {
		TalkClient applet = start(new TalkClient(), true);
		accept().socket.close();
		await(() -> !applet.opened_s);
		Thread check = new Thread(applet::checkOk);
		check.start();
		Conn conn = accept();
		assertEquals(PacketCmd.PKT_CMD_RT_SOUND, conn.packet.getCmd());
		// No reply is sent, and the test does not assert that checkOk returned within the 5
		// seconds.
		check.join(5000);
		conn.socket.close();
	}

}
