/*
 * Voice-only applet: applet parameters give the server, the two user names and the size, and
 * listen opens a socket, sends a sound receive request and plays the raw audio that follows
 * through the sound system. opened_s is set before the worker starts and cleared when it ends, so
 * a click restarts listening only after the previous stream has finished. paint shows tipText
 * centred in the applet.
 */
package com.selnelor;

import com.site.talk.been.Packet;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * chat web对话客户端
 */

public class TalkClient extends Applet {


	private static final long serialVersionUID = 1L;

	/**
	 * True from listen until the worker's finally block runs; relisten checks it to avoid a second
	 * concurrent stream.
	 */
	boolean opened_s = false;
	private String host;
	private int port;
	/**
	 * Text that paint draws at the centre; set to the connecting message in init and on each
	 * click.
	 */
	private String tipText;
	private String to;
	private String from;
	int height;
	int width;

	public void init() {
		boolean test = false;
		if(!test){
			host = this.getParameter("host");
			port = Integer.parseInt(this.getParameter("port"));
			height = Integer.parseInt(this.getParameter("height"));
			width = Integer.parseInt(this.getParameter("width"));
			to = this.getParameter("to");
			from = this.getParameter("from");
		}else{
			host = "192.168.80.145";
			port = 9001;
			height = 500;
			width = 500;
			to = "u2";
			from = "u1";
		}
		this.tipText = "正在连接请稍候。。。";
		// A missing host parameter makes listen return at once, leaving only the tip text.
		listen(host, port);
		addReconnectBtn();
	}
	
	public void addReconnectBtn(){
		// Only clicks matter; the other handlers are empty because MouseListener requires all
		// five.
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {}
			
			@Override
			public void mousePressed(MouseEvent e) {}
			
			@Override
			public void mouseExited(MouseEvent e) {}
			
			@Override
			public void mouseEntered(MouseEvent e) {}
			
			@Override
			public void mouseClicked(MouseEvent e) {
				tipText = "正在连接请稍候。。。";
				relisten();
			}
		});
	}
	
	public void relisten(){
		if(!opened_s){
			listen(host, port);
		}
	}

	public void listen(final String host, final int port) {
		if(host == null){
			return;
		}
		opened_s = true;
		new Thread(new  Runnable(){
			public void run() {
				Socket socket = null;
				try {
					opened_s = true;
					socket = new Socket(host, port);
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(
							socket.getOutputStream());
					// Created for its side effect: the constructor reads the server's
					// serialization header, so the raw audio read next starts after it; the output
					// stream is made first so this client's header is already sent.
					new ObjectInputStream(
							socket.getInputStream());
					DataInputStream dataInputStream = new DataInputStream(
							socket.getInputStream());
					Packet packet = new Packet();
					packet.setAct(PacketCmd.PKT_ACT_RECIVE);
					packet.setCmd(PacketCmd.PKT_CMD_RT_SOUND);
					packet.setFrom(from);
					packet.setTo(to);
					objectOutputStream.writeObject(packet);
					objectOutputStream.flush();
					
					// Played as 16-bit signed mono big-endian at 11025 Hz, 22050 bytes per second,
					// so each 1024-byte read holds about 46 ms.
					float sampleRate = 11025;
		            int sampleSizeInBits = 16;
		            int channels = 1;
		            boolean signed = true;
		            boolean bigEndian = true;
		            AudioFormat af = new AudioFormat(sampleRate, sampleSizeInBits,
		                    channels, signed, bigEndian);
		            DataLine.Info info = new DataLine.Info(SourceDataLine.class, af, Integer.MAX_VALUE);
		            SourceDataLine sdl = null;
					try {
						sdl = (SourceDataLine) AudioSystem.getLine(info);
						sdl.open(af);
						sdl.start();
						int len = 0;
						byte[] buf = new byte[1024];
						// read may return fewer than 1024 bytes; write blocks while the line's
						// buffer is full, pacing the loop, and -1 means the server closed the
						// stream.
						while ((len = dataInputStream.read(buf)) != -1) {
							sdl.write(buf, 0, len);
						}
					} catch (LineUnavailableException e) {
						e.printStackTrace();
					} finally {
						if (sdl != null) {
							sdl.stop();
							sdl.close();
						}
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Cleared before the socket is closed, so a click can start listening again as
					// soon as the stream ends.
					opened_s = false;
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Connects, sends one sound receive request and closes without reading a reply; failures are
	 * only printed.
	 */
	public void checkOk() {
		Socket socket = null;
		try {
			socket = new Socket(host, port);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					socket.getOutputStream());
			new ObjectInputStream(
					socket.getInputStream());
			Packet packet = new Packet();
			packet.setAct(PacketCmd.PKT_ACT_RECIVE);
			packet.setCmd(PacketCmd.PKT_CMD_RT_SOUND);
			packet.setFrom(from);
			packet.setTo(to);
			objectOutputStream.writeObject(packet);
			objectOutputStream.flush();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The text's left edge, not its centre, sits at the middle point; a null tipText shows a
	 * no-data message instead.
	 */
	@Override
	public void paint(Graphics g) {
		try {
			if(g != null){
				g.drawString((tipText == null?"暂无播放数据":tipText), width/2, height/2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
