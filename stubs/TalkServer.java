/*
 * Stand-in for the chat media server, which is not part of this project.
 *   java -cp target/classes stubs/TalkServer.java PORT FRAMES_DIR SOUND_FILE
 * Listens on the loopback address only, one thread a connection. An RT_VIDEO request gets
 * each image file of FRAMES_DIR in name order, about a second apart; an RT_SOUND request gets
 * its Packet back as DELIVER, then SOUND_FILE raw (16-bit signed big-endian mono PCM, 11025 Hz).
 */
import com.selnelor.PacketCmd;
import com.site.talk.been.Packet;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class TalkServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		File[] frames = new File(args[1]).listFiles();
		Arrays.sort(frames);
		byte[] sound = Files.readAllBytes(Paths.get(args[2]));
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket, frames, sound)).start();
		}
	}

	static void serve(Socket socket, File[] frames, byte[] sound) {
		try (Socket s = socket) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			Packet packet = (Packet) new ObjectInputStream(s.getInputStream()).readObject();
			System.out.println("act=" + packet.getAct() + " cmd=" + packet.getCmd()
					+ " from=" + packet.getFrom() + " to=" + packet.getTo());
			if (packet.getCmd() == PacketCmd.PKT_CMD_RT_VIDEO) {
				for (File frame : frames) {
					byte[] data = Files.readAllBytes(frame.toPath());
					out.writeInt(data.length);
					out.write(data);
					out.flush();
					Thread.sleep(1000);
				}
			} else if (packet.getCmd() == PacketCmd.PKT_CMD_RT_SOUND) {
				packet.setAct(PacketCmd.PKT_ACT_DELIVER);
				out.writeObject(packet);
				out.flush();
				s.getOutputStream().write(sound);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
