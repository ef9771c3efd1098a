/*
 * Checks, against the app's bundled resources, how SysUtils reads a level's differences and cuts a
 * block from a bitmap, and how DBHelper rebuilds the level order of a run.
 */
package cn.synelor.girls.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.alrevex.finddiff.cat.jiuyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
	Context context = RuntimeEnvironment.getApplication();
	SysUtils su = new SysUtils(context);

	@Test
	public void diffDataIsScaledByDensityAndStopsAtABadAttribute() {
		DisplayMetrics dm = new DisplayMetrics();
		dm.density = 1.5f;
		// At density 1.5 the box x=27 y=51 size 50 becomes 40.5→40, 76.5→76 and 75, so each value
		// is scaled and then truncated; the Guid values count the differences 0 to 2 in order.
		List<DiffData> dds = su.getDiffData(R.xml.pic1, dm);
		assertEquals(3, dds.size());
		// pic1's first difference is x=27 y=51 width=50 height=50
		DiffData dd = dds.get(0);
		assertEquals(Arrays.asList(40, 76, 75, 75, 0), Arrays.asList(dd.x, dd.y, dd.width, dd.height, dd.Guid));
		assertEquals(2, dds.get(2).Guid);
		// a layout's elements have no x: parsing stops with what it has
		assertTrue(su.getDiffData(R.layout.start, dm).isEmpty());
	}

	@Test
	public void bitmapBlockIsClampedAtTheBitmapEdge() {
		Bitmap bm = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		DiffData dd = new DiffData();
		dd.x = 70;
		dd.y = 60;
		dd.width = 50;
		dd.height = 50;
		// On a 100x80 bitmap a 50x50 box at (70, 60) is cut to 100-70 = 30 by 80-60 = 20; at (10,
		// 10) it fits whole.
		Bitmap block = su.getBitmapBlock(bm, dd);
		assertEquals(30, block.getWidth());
		assertEquals(20, block.getHeight());
		dd.x = 10;
		dd.y = 10;
		block = su.getBitmapBlock(bm, dd);
		assertEquals(50, block.getWidth());
		assertEquals(50, block.getHeight());
	}

	private List<String> names(List<? extends GameRes> grList) {
		List<String> names = new ArrayList<String>();
		for (GameRes gr : grList)
			names.add(gr.resName);
		return names;
	}

	@Test
	public void resumeSortKeepsTheStoredOrderAndAppendsMissingLevels() {
		List<GameRes> grList = new ArrayList<GameRes>();
		for (String name : new String[] { "pic1", "pic2", "pic3", "pic4" }) {
			GameRes gr = new GameRes();
			gr.resName = name;
			grList.add(gr);
		}
		DBHelper db = new DBHelper(context);
		// With no order stored, the given order comes back unchanged.
		assertEquals(Arrays.asList("pic1", "pic2", "pic3", "pic4"), names(db.getResumeGameSort(grList)));
		// With only pic3 and pic1 stored, those two come first, and pic2 and pic4 follow in the
		// given order.
		db.saveGameSort(Arrays.asList(grList.get(2), grList.get(0)));
		assertEquals(Arrays.asList("pic3", "pic1", "pic2", "pic4"), names(db.getResumeGameSort(grList)));
	}
}
