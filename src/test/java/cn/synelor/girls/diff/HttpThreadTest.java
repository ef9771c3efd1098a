/*
 * Runs HttpThread synchronously against file URLs under stubs/ads, chosen through the ads.url
 * property, then checks what it wrote to external storage and the first name MoreActivity shows.
 * The earlier value of the property is put back in all cases.
 */
package cn.synelor.girls.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpThreadTest {

	static String firstName() {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		return ((TextView) more.findViewById(R.id.firstGameName)).getText().toString();
	}

	@Test
	public void downloadWritesListAndPicturesThatMoreActivityShows() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		String keep = System.getProperty("ads.url");
		try {
			// When the list cannot be downloaded, nothing is written to the card and MoreActivity
			// shows its bundled list.
			System.setProperty("ads.url", new File("stubs/ads/none.php").toURI().toString());
			new HttpThread(app).run();
			assertEquals(0, card.list().length);
			assertEquals("Spot It: Garden", firstName());

			// The pictures are fetched from the folder of the list's address, and after a full
			// download MoreActivity shows the card's list.
			System.setProperty("ads.url", new File("stubs/ads/ads.php").toURI().toString());
			new HttpThread(app).run();
			assertTrue(new File(card, pkg + ".txt").isFile());
			for (int m = 1; m <= 6; m++)
				assertTrue(new File(card, pkg + "_" + m + ".jpg").isFile());
			assertEquals("Card Spot It: Garden", firstName());
		} finally {
			// The property is cleared when it was unset before, so later tests use the default
			// address.
			if (keep == null)
				System.clearProperty("ads.url");
			else
				System.setProperty("ads.url", keep);
		}
	}
}
