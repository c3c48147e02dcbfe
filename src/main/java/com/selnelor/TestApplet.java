/*
 * Animated loading text: each paint draws the next of four messages with zero to three dots,
 * sleeps 500 ms and calls repaint again while comp is false.
 */
package com.selnelor;

import java.applet.Applet;
import java.awt.Graphics;

public class TestApplet extends Applet{
	PaintHandler paintHandler;
	private static final long serialVersionUID = 1L;
	String tipText = "视频正在加载，请稍候";
	boolean comp = false;
	
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public void paint(Graphics g) {
		paintHandler = PaintHandler.createInstance(200, 200, 100, 300, g);
		String text;
		if(!comp){
			text = updateLoadingText();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			paintHandler.draw(text);
			System.out.println(text);
			repaint();
		}
	}
	
	String[] loadingText = new String[]{tipText, tipText+".", tipText+"..", tipText+"..."};
	int index;
	public String updateLoadingText() {
		// Cycles with modulo four; for example index 5 gives 5 % 4 = 1, the one-dot message.
		return loadingText[(index ++) % 4];
		
	}

}
