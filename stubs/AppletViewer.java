/*
 * Stand-in applet host: browsers run no applets any more. It does the host's part and no more.
 *   java -cp target/classes stubs/AppletViewer.java com.selnelor.ChatClient host=localhost port=9001 width=500 height=500 to=u2 from=u1
 * Creates the applet, serves the name=value pairs through its AppletStub, shows it in a Frame
 * of width by height that exits when closed, then calls init() and start() as a browser does.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletViewer {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final Map<String, String> params = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			params.put(pair[0], pair[1]);
		}
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			// These three give null here, unlike a browser host, which supplies the page URLs and
			// an AppletContext.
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
		Frame frame = new Frame(args[0]);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.add(applet);
		frame.setSize(Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")));
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

}
