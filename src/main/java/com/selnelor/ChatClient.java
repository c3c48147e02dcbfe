/*
 * Applet that plays a live video feed and a live voice stream from one server, each over its own
 * socket. Applet parameters give the server, the two user names and the drawing size, and init
 * starts a VideoThread and a SoundThread unless host is missing. VideoThread reads length-prefixed
 * encoded images into the shared ImageQueue and starts a VideoPaintThread that keeps calling
 * paint, which draws the oldest image or, when none is queued, status text. The flags opened_v and
 * opened_s are set before each thread starts and cleared when it ends; they gate restarts on click
 * and choose the text shown.
 */
package com.selnelor;

import com.site.talk.been.Packet;
import com.utils.ByteUtils;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class ChatClient extends Applet {

	private static final long serialVersionUID = 1L;
	
	static final int STATE_STOP = 0;
	static final int STATE_CONNECT = 1;
	static final int STATE_PLAY = 2;
	static final int STATE_PAUSE = 3;
	/**
	 * Status texts by index: 0 after video stops (click to reconnect), 1 while requesting, 2 a
	 * format whose two %s take the video and voice states, 3 while buffering.
	 */
	String[] tips = new String[]{"视频已终止！点击重新连接。", "正在请求视频连接，请稍等。。。", "视频：%s 语音：%s", "正在缓冲视频数据，请稍等。。。"};
	ImageQueue queue = new ImageQueue();
	/**
	 * Set before the worker thread starts, so a click while it is connecting does not start a
	 * second one; opened_s does the same for sound.
	 */
	boolean opened_v = false;
	boolean opened_s = false;
	String host;
	int port;
	String to;
	String from;
	int height;
	int width;
	PaintHandler ph;
	VideoPaintThread vpt;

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
		connect(host, port);
		listen(host, port);
		addReconnectBtn();
	}
	
	public void addReconnectBtn(){
		// Each click restarts only the stream whose flag is false, so clicking during playback
		// does nothing.
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				reconnect();
				relisten();
			}
		});
	}
	
	/**
	 * Clears the applet through super.paint, then writes the buffering text if video is open, else
	 * the stopped text, plus a video/voice status line near the bottom-right corner.
	 */
	public synchronized void showText(){
		Graphics graphics = getGraphics();
		super.paint(graphics);
		if(opened_v){
			PaintHandler.draw(width/2, height/2, graphics, tips[3]);
		}else{
			PaintHandler.draw(width/2, height/2, graphics, tips[0]);
		}
		PaintHandler.draw(width - 150, height - 10, graphics, String.format(tips[2], opened_v?"已连接":"已断开", opened_s?"已连接":"已断开"));
		graphics.dispose();
		System.out.println("showText");
	}

	private void loop() {
		vpt = new VideoPaintThread();
		vpt.start();
	}

	/**
	 * Synchronized with showText on the applet, so the paint thread and AWT repaints do not
	 * interleave their drawing; a queued frame is scaled to width by height.
	 */
	@Override
	public synchronized void paint(Graphics g) {
		if(opened_v && queue.size() > 0){
			try {
				g.drawImage(queue.pop(), 0, 0, width, height, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showText();
		}
		System.out.println("paint");
	}
	
	
	public void connect(final String host, final int port){
		if(host == null){
			return;
		}
		opened_v = true;
		new VideoThread().start();
	}
	
	
	public void reconnect(){
		if(!opened_v){
			connect(host, port);
		}
	}
	

	/**
	 * Blocks until exactly four bytes arrive, throwing EOFException if the stream ends first, and
	 * turns them into the next frame's length with ByteUtils.
	 */
	public int readLen(InputStream input) throws IOException {
		byte[] lenArr = new byte[4];
		new DataInputStream(input).readFully(lenArr);
		return ByteUtils.bytesToInt(lenArr, 0);
	}

	public void relisten(){
		if(!opened_s){
			listen(host, port);
		}
	}
	
	private void listen(final String host, final int port) {
		if(host == null){
			return;
		}
		opened_s = true;
		new SoundThread().start();
	}

	/**
	 * One-off probe that sends a sound receive request, reads back one Packet, discards it and
	 * closes; failures are only printed.
	 */
	public void checkOk() {
		Socket socket = null;
		try {
			socket = new Socket(host, port);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					socket.getOutputStream());
			ObjectInputStream objectInputStream = new ObjectInputStream(
					socket.getInputStream());
			// Only classes in the packet package, java.lang and java.util may be deserialized; any
			// other class makes readObject throw.
			objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"com.site.talk.been.*;java.lang.*;java.util.*;!*"));
			Packet packet = new Packet();
			packet.setAct(PacketCmd.PKT_ACT_RECIVE);
			packet.setCmd(PacketCmd.PKT_CMD_RT_SOUND);
			packet.setFrom(from);
			packet.setTo(to);
			objectOutputStream.writeObject(packet);
			objectOutputStream.flush();
			packet = (Packet) objectInputStream.readObject();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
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
	
	class SoundThread extends Thread{
		@Override
		public void run() {
			Socket socket = null;
			try {
				opened_s = true;
				socket = new Socket(host, port);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						socket.getOutputStream());
				// Built for its side effect: the constructor reads the server's serialization
				// header, so the raw audio read next starts after it.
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
				
				// The bytes are played as this format: 2 bytes per frame, so a 1024-byte buffer
				// holds 512 frames, about 46 ms of sound.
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
					// write blocks while the line's buffer is full, which paces this loop to
					// playback speed; -1 means the server closed the stream.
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
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Cleared after the socket is closed, so relisten can start a fresh SoundThread.
				opened_s = false;
			}
		}
	}
	
	class VideoThread extends Thread{
		@Override
		public void run() {
			Socket socket = null;
			try {
				//启动播放刷新线程
				loop();
				opened_v = true;
				socket = new Socket(host, port);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						socket.getOutputStream());
				ObjectInputStream objectInputStream = new ObjectInputStream(
						socket.getInputStream());
				Packet packet = new Packet();
				packet.setAct(PacketCmd.PKT_ACT_RECIVE);
				packet.setCmd(PacketCmd.PKT_CMD_RT_VIDEO);
				packet.setFrom(from);
				packet.setTo(to);
				objectOutputStream.writeObject(packet);
				objectOutputStream.flush();
				// Each frame is a four-byte length then that many image bytes; for example dlen
				// 3000 read as 1024, 1024 and 952 reaches rlen 3000 and is decoded.
				while (true) {
					int dlen = readLen(objectInputStream);
					System.out.println("dlen:" + dlen);
					int rlen = 0;
					int len = 0;
					byte[] data = new byte[dlen];
					// If the stream ends mid-frame, read returns -1, the partial frame is dropped
					// and the next readLen throws EOFException, ending the thread.
					while ((len = objectInputStream.read(data, rlen, dlen - rlen)) != -1) {
						rlen += len;
						if (rlen == dlen) {
							System.out.println("img complete:"
									+ (rlen) + ",size:" + (dlen / 1024)
									+ "k");
							queue.add(ImageIO.read(new ByteArrayInputStream(data)));
							break;
						}
					}
					data = null;
				}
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
				// Stops the paint thread before clearing opened_v, so a reconnect starts a new
				// one.
				vpt.stopLoop();
				opened_v = false;
			}
		}
	}
	
	/**
	 * Spins until stopped, calling paint whenever a frame is queued; getGraphics is null while the
	 * applet is not displayable, so those passes draw nothing.
	 */
	class VideoPaintThread extends Thread{
		/**
		 * volatile so the stopLoop call from VideoThread is seen by this loop.
		 */
		private volatile boolean stop = false;
		
		@Override
		public void run() {
			while(!stop){
				Graphics graphics = getGraphics();
				if(graphics != null && queue.size() > 0){
					paint(graphics);
				}
				if(graphics != null){
					graphics.dispose();
				}
			}
			System.out.println("重绘线程已停止！");
		}
		
		public void stopLoop(){
			this.stop = true;
		}
	}

}
