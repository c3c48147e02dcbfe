/*
 * First-in, first-out holder of decoded frames shared between threads; pop waits on this object's
 * monitor until add supplies an image and notifies.
 */
package com.selnelor;

import java.awt.Image;
import java.util.Vector;

public class ImageQueue {

	Vector<Image> queue;

	public ImageQueue() {
		queue = new Vector<Image>();
	}

	public Image pop() throws Exception {
		synchronized (this) {
			while (queue.size() == 0) {
				wait();
			}
			return queue.remove(0);
		}
	}

	public void add(Image bufferImage) {
		synchronized (this) {
			queue.add(bufferImage);
			notify();
		}
	}
	
	public void clear(){
		synchronized (this) {
			queue.clear();
		}
	}
	
	public int size(){
		return queue.size();
	}

}
