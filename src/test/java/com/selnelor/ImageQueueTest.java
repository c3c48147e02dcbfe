/*
 * Checks that pop on an empty ImageQueue blocks until another thread adds an image, and that it
 * then returns that same instance.
 */
package com.selnelor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ImageQueueTest {

	@Test
	public void popWaitsForAdd() throws Exception {
		ImageQueue queue = new ImageQueue();
		Image image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		FutureTask<Image> pop = new FutureTask<Image>(queue::pop);
		new Thread(pop).start();
		// The 200 ms pause gives a pop that does not block time to finish, so isDone would catch
		// it.
		Thread.sleep(200);
		assertFalse(pop.isDone());
		queue.add(image);
		// The 5 second limit fails the test instead of letting it hang.
		assertSame(image, pop.get(5, TimeUnit.SECONDS));
	}

}
