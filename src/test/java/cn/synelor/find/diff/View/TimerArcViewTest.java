package cn.synelor.find.diff.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TimerArcViewTest {

	/** Robolectric's surface gives no canvas, as a surface does once the view is off screen. */
	@Test
	public void timeOverIsToldOnceWithNoSurfaceAndTheTimerEndsWithTheView() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		TimerArcView timer = new TimerArcView(a);
		final AtomicInteger told = new AtomicInteger();
		timer.setOnTimeOverLisenter(new TimerArcView.OnTimeOverLisenter() {
			@Override
			public void OnTimeOver() {
				told.incrementAndGet();
			}
		});
		a.setContentView(timer);
		// Lets the view attach, so it has a surface before the count starts.
		shadowOf(Looper.getMainLooper()).idle();
		// 50 ms left: the next 166 ms tick takes the count below zero
		timer.setCountTimer(50);
		timer.start();
		// 700 ms covers several 166 ms ticks. Time over must still be told only once.
		Thread.sleep(700);
		assertEquals(1, told.get());
		// The count stops one tick after zero and does not keep falling.
		assertEquals(50 - timer.period, timer.getRemainTimer());

		// the count starts again after time over, and stops for good once the view is gone
		timer.setCountTimer(60000);
		timer.start();
		Thread.sleep(400);
		assertTrue(timer.getRemainTimer() < 60000);
		// Replacing the content detaches the timer's view.
		a.setContentView(new View(a));
		// Lets a tick that was under way finish; after that the remaining time must not move.
		Thread.sleep(200);
		long left = timer.getRemainTimer();
		Thread.sleep(400);
		assertEquals(left, timer.getRemainTimer());
	}
}
