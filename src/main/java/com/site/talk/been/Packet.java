/*
 * Serializable record of four fields, act, cmd, from and to, with a getter and setter for each.
 * The tests read one of these as the first object on every connection and may write it back with
 * act changed.
 */
package com.site.talk.been;

import java.io.Serializable;

public class Packet implements Serializable {

	/**
	 * Both ends of an object stream must see the same value here, or reading the Packet fails.
	 */
	private static final long serialVersionUID = 1L;

	private int act;
	private int cmd;
	private String from;
	private String to;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
