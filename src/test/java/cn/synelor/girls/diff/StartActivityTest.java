package cn.synelor.girls.diff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrevex.finddiff.cat.jiuyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startScreenEnablesRecordsAndResumeOnlyWhenStored() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4 }) {
			assertNotNull(start.findViewById(id));
		}
		View resume = start.findViewById(R.id.imageButton2);
		View records = start.findViewById(R.id.imageButton3);
		assertFalse(records.isEnabled());
		assertFalse(resume.isEnabled());

		Score s = new Score();
		s.userName = "a";
		s.score = 120;
		new DBHelper(start).submitScore(s);
		new GameConfig(start).CleanGameScore();
		start = Robolectric.setupActivity(StartActivity.class);
		assertTrue(start.findViewById(R.id.imageButton3).isEnabled());
		assertTrue(start.findViewById(R.id.imageButton2).isEnabled());
	}
}
