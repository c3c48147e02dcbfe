/*
 * Draws text onto a Graphics, clearing the area first so new text does not overlap old. Instances
 * keep a position, area and text buffer; the static draw sizes its cleared box from the string.
 */
package com.selnelor;

import java.awt.Graphics;

public class PaintHandler {
	
	private StringBuffer pText;
	private int x;
	private int y;
	private int height;
	private int width;
	private Graphics g;
	
	private PaintHandler(int x, int y, int height, int width, Graphics g){
		pText = new StringBuffer();
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
		this.g = g;
	}
	
	public static PaintHandler createInstance(int x, int y, int height, int width, Graphics g){
		return new PaintHandler(x, y, height, width, g);
	}
	
	public void append(Object t){
		pText.append(t);
		g.drawString(pText.toString(), x, y);
	}
	
	public void draw(Object t){
		int fs = g.getFont().getSize();
		// The cleared box starts one font height above the baseline y, since drawString places
		// text upward from y.
		g.clearRect(x, y - fs, width, height);
		g.drawString(String.valueOf(t), x, y);
	}
	
	public static void draw(int x, int y, Graphics g, Object t){
		String str = String.valueOf(t);
		int fs = g.getFont().getSize();
		// A box for the text's length times the font size; for example 10 characters at size 12
		// clear 120 by 17 pixels.
		g.clearRect(x, y - fs, str.length() * fs, fs + 5);
		g.drawString(String.valueOf(t), x, y);
	}

}
