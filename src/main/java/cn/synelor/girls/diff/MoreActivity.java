/*
 * Shows a paged list of promoted games and, when opened from the start screen, an exit panel with
 * quit and rating buttons. onCreate sizes the views through SysUtils and records which non-system
 * apps are installed. It then loads a ';'-separated entry list, either from a text file and six
 * images on external storage or from a bundled raw resource chosen by locale. setData fills the
 * three game slots for the current page, and onFling changes page and calls setData again. Tapping
 * a game image launches the app if its package is installed; otherwise it opens the entry's URI.
 */
package cn.synelor.girls.diff;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class MoreActivity extends Activity implements GestureDetector.OnGestureListener {

	private RelativeLayout topImage;

	private RelativeLayout firstGame;
	private ImageView firstGameImage;
	private TextView firstGameName;
	private TextView firstGameSize;
	private TextView firstGameUpdate;
	private TextView firstGameInstall;

	private RelativeLayout secondGame;
	private ImageView secondGameImage;
	private TextView secondGameName;
	private TextView secondGameSize;
	private TextView secondGameUpdate;
	private TextView secondGameInstall;

	private RelativeLayout thirdGame;
	private ImageView thirdGameImage;
	private TextView thirdGameName;
	private TextView thirdGameSize;
	private TextView thirdGameUpdate;
	private TextView thirdGameInstall;

	private RelativeLayout bottom;
	private ImageView bottomImageOne;
	private ImageView bottomImageTwo;
	private ImageView bottomImageThree;

	private RelativeLayout exit;
	private ImageView btnNo;
	private ImageView btnRating;
	private ImageView btnYes;

	/**
	 * Package names of installed non-system apps, filled once in onCreate; setData checks field 6
	 * of each entry against it to choose launch or open-URI.
	 */
	private List<String> installArr = null;

	/**
	 * Current page, counted from 1; onFling keeps it within 1..2 and setData uses it both to pick
	 * entries and to light the page dots.
	 */
	private int page = 1;

	private KeepData kd_other;
	private String sm;
	private String url;
	private SysUtils util;

	private ViewFlipper vf;
	private GestureDetector gd;

	/**
	 * The "from" intent extra. "start" shows the exit panel and lists two entries per page; null
	 * turns on fling paging.
	 */
	private String from;

	private String packageName;

	private File SDFile;
	/**
	 * Entries produced in onCreate by splitting the loaded text on ';'; setData reads them by
	 * index, each one holding '@@'-separated fields.
	 */
	private String[] dataArr;
	private File myFile;

	/**
	 * Cleared as soon as any of the six numbered images on external storage is missing, which
	 * forces the bundled-resource path.
	 */
	private boolean imageExist = true;
	/**
	 * Set to false when the bundled resources are used; setData then takes images from drawables
	 * instead of external storage.
	 */
	private boolean fromCard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.more);

		// Taken once, so every later setData call (including page changes) uses this same snapshot
		// of installed apps.
		installArr = getAllApps(this);

		kd_other = new KeepData(this, "other");

		// 获取包名
		PackageManager packgemanage = this.getPackageManager();
		// Resolves StartActivity to learn this app's own package name, which is used for the
		// rating link and the external-storage file names.
		Intent intent_pkg = new Intent(this, StartActivity.class);
		ResolveInfo res = packgemanage.resolveActivity(intent_pkg, 0);
		packageName = res.activityInfo.packageName;

		sm = Locale.getDefault().toString();
		url = "http://www.games.example/android/ads.php";

		util = new SysUtils(this);

		vf = (ViewFlipper) findViewById(R.id.myViewFlipper);
		gd = new GestureDetector(this);

		// top
		topImage = (RelativeLayout) findViewById(R.id.topImage);
		// Each block copies the view's LayoutParams, replaces sizes with SysUtils-converted values
		// and assigns them back; the changes only take effect once setLayoutParams is called.
		RelativeLayout.LayoutParams llp_topImage = (RelativeLayout.LayoutParams) topImage
				.getLayoutParams();
		llp_topImage.height = util.getValues_y(61);
		topImage.setLayoutParams(llp_topImage);

		// 1
		firstGame = (RelativeLayout) findViewById(R.id.firstGame);
		RelativeLayout.LayoutParams llp_firstGame = (RelativeLayout.LayoutParams) firstGame
				.getLayoutParams();
		llp_firstGame.height = util.getValues_y(209);
		llp_firstGame.topMargin = util.getValues_y(19);
		firstGame.setLayoutParams(llp_firstGame);

		firstGameImage = (ImageView) findViewById(R.id.firstGameImage);
		RelativeLayout.LayoutParams llp_firstGameImage = (RelativeLayout.LayoutParams) firstGameImage
				.getLayoutParams();
		llp_firstGameImage.width = util.getValues_x(120);
		llp_firstGameImage.height = util.getValues_y(143);
		llp_firstGameImage.leftMargin = util.getValues_x(19);
		firstGameImage.setLayoutParams(llp_firstGameImage);

		firstGameName = (TextView) findViewById(R.id.firstGameName);
		RelativeLayout.LayoutParams llp_firstGameName = (RelativeLayout.LayoutParams) firstGameName
				.getLayoutParams();
		llp_firstGameName.leftMargin = util.getValues_x(19);
		llp_firstGameName.topMargin = util.getValues_y(20);
		firstGameName.setLayoutParams(llp_firstGameName);

		firstGameSize = (TextView) findViewById(R.id.firstGameSize);

		firstGameUpdate = (TextView) findViewById(R.id.firstGameUpdate);

		firstGameInstall = (TextView) findViewById(R.id.firstGameInstall);

		// 2
		secondGame = (RelativeLayout) findViewById(R.id.secondGame);
		RelativeLayout.LayoutParams llp_secondGame = (RelativeLayout.LayoutParams) secondGame
				.getLayoutParams();
		llp_secondGame.height = util.getValues_y(209);
		llp_secondGame.topMargin = util.getValues_y(12);
		secondGame.setLayoutParams(llp_secondGame);

		secondGameImage = (ImageView) findViewById(R.id.secondGameImage);
		RelativeLayout.LayoutParams llp_secondGameImage = (RelativeLayout.LayoutParams) secondGameImage
				.getLayoutParams();
		llp_secondGameImage.width = util.getValues_x(120);
		llp_secondGameImage.height = util.getValues_y(143);
		llp_secondGameImage.leftMargin = util.getValues_x(19);
		secondGameImage.setLayoutParams(llp_secondGameImage);

		secondGameName = (TextView) findViewById(R.id.secondGameName);
		RelativeLayout.LayoutParams llp_secondGameName = (RelativeLayout.LayoutParams) secondGameName
				.getLayoutParams();
		llp_secondGameName.leftMargin = util.getValues_x(19);
		llp_secondGameName.topMargin = util.getValues_y(20);
		secondGameName.setLayoutParams(llp_secondGameName);

		secondGameSize = (TextView) findViewById(R.id.secondGameSize);

		secondGameUpdate = (TextView) findViewById(R.id.secondGameUpdate);

		secondGameInstall = (TextView) findViewById(R.id.secondGameInstall);

		// 3
		thirdGame = (RelativeLayout) findViewById(R.id.thirdGame);
		RelativeLayout.LayoutParams llp_thirdGame = (RelativeLayout.LayoutParams) thirdGame
				.getLayoutParams();
		llp_thirdGame.height = util.getValues_y(209);
		llp_thirdGame.topMargin = util.getValues_y(12);
		thirdGame.setLayoutParams(llp_thirdGame);

		thirdGameImage = (ImageView) findViewById(R.id.thirdGameImage);
		RelativeLayout.LayoutParams llp_thirdGameImage = (RelativeLayout.LayoutParams) thirdGameImage
				.getLayoutParams();
		llp_thirdGameImage.width = util.getValues_x(120);
		llp_thirdGameImage.height = util.getValues_y(143);
		llp_thirdGameImage.leftMargin = util.getValues_x(19);
		thirdGameImage.setLayoutParams(llp_thirdGameImage);

		thirdGameName = (TextView) findViewById(R.id.thirdGameName);
		RelativeLayout.LayoutParams llp_thirdGameName = (RelativeLayout.LayoutParams) thirdGameName
				.getLayoutParams();
		llp_thirdGameName.leftMargin = util.getValues_x(19);
		llp_thirdGameName.topMargin = util.getValues_y(20);
		thirdGameName.setLayoutParams(llp_thirdGameName);

		thirdGameSize = (TextView) findViewById(R.id.thirdGameSize);

		thirdGameUpdate = (TextView) findViewById(R.id.thirdGameUpdate);

		thirdGameInstall = (TextView) findViewById(R.id.thirdGameInstall);

		// bottom
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		RelativeLayout.LayoutParams llp_bottom = (RelativeLayout.LayoutParams) bottom
				.getLayoutParams();
		llp_bottom.width = util.getValues_x(192);
		llp_bottom.height = util.getValues_y(56);
		bottom.setLayoutParams(llp_bottom);

		bottomImageOne = (ImageView) findViewById(R.id.bottomImageOne);

		bottomImageTwo = (ImageView) findViewById(R.id.bottomImageTwo);
		RelativeLayout.LayoutParams llp_bottomImageTwo = (RelativeLayout.LayoutParams) bottomImageTwo
				.getLayoutParams();
		llp_bottomImageTwo.leftMargin = util.getValues_x(15);
		bottomImageTwo.setLayoutParams(llp_bottomImageTwo);

		bottomImageThree = (ImageView) findViewById(R.id.bottomImageThree);
		RelativeLayout.LayoutParams llp_bottomImageThree = (RelativeLayout.LayoutParams) bottomImageThree
				.getLayoutParams();
		llp_bottomImageThree.leftMargin = util.getValues_x(15);
		bottomImageThree.setLayoutParams(llp_bottomImageThree);

		// exit
		exit = (RelativeLayout) findViewById(R.id.exit);
		RelativeLayout.LayoutParams llp_exit = (RelativeLayout.LayoutParams) exit
				.getLayoutParams();
		llp_exit.height = util.getValues_y(280);
		exit.setLayoutParams(llp_exit);

		Intent intent = getIntent();
		from = intent.getStringExtra("from");

		// The exit panel stays in its layout-defined visibility unless the screen was launched
		// with from "start".
		if (from != null && from.equals("start")) {
			exit.setVisibility(View.VISIBLE);
		}

		btnYes = (ImageView) findViewById(R.id.btnYes);
		RelativeLayout.LayoutParams llp_btnYes = (RelativeLayout.LayoutParams) btnYes
				.getLayoutParams();
		llp_btnYes.width = util.getValues_x(122);
		llp_btnYes.height = util.getValues_y(56);
		llp_btnYes.topMargin = util.getValues_y(153);
		btnYes.setLayoutParams(llp_btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Finishes this screen and also the StartActivity instance held in its static
				// field.
				finish();
				StartActivity.start.finish();
			}
		});

		btnRating = (ImageView) findViewById(R.id.btnRating);
		RelativeLayout.LayoutParams llp_btnRating = (RelativeLayout.LayoutParams) btnRating
				.getLayoutParams();
		llp_btnRating.width = util.getValues_x(122);
		llp_btnRating.height = util.getValues_y(56);
		llp_btnRating.leftMargin = util.getValues_x(38);
		btnRating.setLayoutParams(llp_btnRating);
		btnRating.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the store details page for this app's own package; any exception, such
					// as no activity handling the view intent, is printed and ignored.
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
							+ packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		String dataStr = "";

		// Data file is <package>.txt in the external storage root; images are <package>_1.jpg to
		// <package>_6.jpg beside it.
		SDFile = Environment.getExternalStorageDirectory();
		myFile = new File(SDFile.getAbsolutePath() + File.separator
				+ packageName + ".txt");

		// Checks images 1 to 6 and stops at the first missing one.
		for (int m = 1; m <= 6; m++) {
			File imageFile = new File(SDFile.getAbsolutePath() + File.separator
					+ packageName + "_" + m + ".jpg");

			if (!imageFile.exists()) {
				imageExist = false;
				break;
			}
		}
		// The storage copy is used only when the media is mounted, the text file exists and all
		// six images exist; otherwise the bundled data is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& myFile.exists() && imageExist) {

			StringBuffer sb = new StringBuffer();
			String c = "";
			BufferedReader br;
			try {
				FileInputStream fis = new FileInputStream(myFile);
				// Read as UTF-8 and lines appended with no separator, so line breaks in the file
				// vanish before the ';' and '@@' splitting.
				br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
				while ((c = br.readLine()) != null) {
					sb.append(c);
				}
				fis.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			dataStr = sb.toString();
		} else {
			// Fallback: bundled text plus drawable images.
			fromCard = false;
			
			String language2 = Locale.getDefault().toString();
			
			try {
				InputStream in = getResources().openRawResource(R.drawable.en);
				
				// Locale "zh_CN" swaps to the zh resource, closing the en stream first; any other
				// locale keeps en.
				if (language2.equals("zh_CN")) {
					in.close();
					in = getResources().openRawResource(R.drawable.zh);
				}
				// Sizes the buffer from available() and decodes the bytes as GBK, unlike the UTF-8
				// storage file.
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				dataStr = EncodingUtils.getString(buffer, "gbk");
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Keeps only the text before the first "&&", removes "data=" and splits on ';'. For
		// example, "data=A@@x;B@@y&&rest" becomes the entries "A@@x" and "B@@y".
		dataStr = dataStr.split("&&")[0];
		dataStr = dataStr.replace("data=", "");
		dataArr = dataStr.split(";");

		setData();

	}

	/**
	 * Fills the visible slots from dataArr for the current page, binds each image's click action
	 * and updates the three page dots.
	 */
	private void setData() {

		// Three entries per page, or two when opened from the start screen, so the third slot is
		// left untouched there.
		int perpage = 3;
		if (from != null && from.equals("start")) {
			perpage = 2;
		}

		// First entry index for this page. For example, page 2 with perpage 3 gives 3, so entries
		// 3, 4 and 5 are shown; from the start screen, page 1 gives entries 0 and 1.
		int curNum = (page - 1) * perpage;

		for (int m = curNum; m < (curNum + perpage); m++) {

			// Fields are 0 name, 1 image file name, 2 size, 3 update text, 4 install text, 5 URI
			// and 6 package name; every entry must have at least seven fields.
			final String[] strArr = dataArr[m].split("@@");

			Bitmap bm;
			if (fromCard) {
				// The image name is resolved under the external storage root. isInsideFolder
				// rejects names that resolve elsewhere, leaving the slot with a null bitmap.
				File cardImage = new File(SDFile.getAbsolutePath()
						+ File.separator + strArr[1]);
				if (isInsideFolder(SDFile, cardImage)) {
					bm = BitmapFactory.decodeFile(cardImage.getAbsolutePath());
				} else {
					bm = null;
				}
			} else {

				// Entry m maps to drawable id image_finddiff1 + (m - 1), which relies on the
				// generated ids being consecutive.
				int num = R.drawable.image_finddiff1 + (m - 1);
				bm = BitmapFactory.decodeResource(getResources(), num);
			}

			ImageView gameImage;
			TextView gameName;
			TextView gameSize;
			TextView gameUpdate;
			TextView gameInstall;

			// Relative position on the page picks the slot: the first index goes to the first
			// slot, the next to the second, and anything else to the third.
			if (m == curNum) {
				gameImage = firstGameImage;
				gameName = firstGameName;
				gameSize = firstGameSize;
				gameUpdate = firstGameUpdate;
				gameInstall = firstGameInstall;
			} else if (m == (curNum + 1)) {
				gameImage = secondGameImage;
				gameName = secondGameName;
				gameSize = secondGameSize;
				gameUpdate = secondGameUpdate;
				gameInstall = secondGameInstall;
			} else {
				gameImage = thirdGameImage;
				gameName = thirdGameName;
				gameSize = thirdGameSize;
				gameUpdate = thirdGameUpdate;
				gameInstall = thirdGameInstall;
			}

			gameImage.setImageBitmap(bm);
			gameName.setText(strArr[0]);
			gameSize.setText(strArr[2]);
			gameUpdate.setText(strArr[3]);
			gameInstall.setText(strArr[4]);

			// Installed packages are launched directly. Otherwise field 5 is opened as a view
			// intent, and failures there are printed and ignored.
			if (installArr.contains(strArr[6])) {
				gameImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						openApp(strArr[6]);
					}
				});
			} else {
				gameImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							Uri uri = Uri.parse(strArr[5]);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}

		// for pages
		if (page == 1) {
			// Page 1 and page 2 light their own dot; any other page value lights the third.
			bottomImageOne.setImageResource(R.drawable.page_on);
			bottomImageTwo.setImageResource(R.drawable.page_off);
			bottomImageThree.setImageResource(R.drawable.page_off);
		} else if (page == 2) {
			bottomImageOne.setImageResource(R.drawable.page_off);
			bottomImageTwo.setImageResource(R.drawable.page_on);
			bottomImageThree.setImageResource(R.drawable.page_off);
		} else {
			bottomImageOne.setImageResource(R.drawable.page_off);
			bottomImageTwo.setImageResource(R.drawable.page_off);
			bottomImageThree.setImageResource(R.drawable.page_on);
		}

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. A trailing
	 * separator is added so a sibling such as "/sdcard2" does not match the base "/sdcard". An
	 * IOException counts as outside.
	 */
	private boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private List<String> getAllApps(Context context) {

		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);

		List<String> apps = new ArrayList<String>();
		for (int i = 0; i < paklist.size(); i++) {

			PackageInfo pak = paklist.get(i);

			// FLAG_SYSTEM is a single bit, so the masked value is 0 or that bit; only packages
			// without the system flag are kept.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak.packageName);
			}
		}

		return apps;
	}

	/**
	 * Starts the first launcher activity found in the given package; does nothing if the package
	 * is not found or has no launcher activity.
	 */
	private void openApp(String packageName) {

		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

		// Takes the first match only; with no match, ri stays null and nothing is started.
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();

		if (ri != null) {
			String packageName1 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(packageName1, className);

			intent.setComponent(cn);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Only closes this screen; the exit panel is reached by its buttons, not by back.
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, which calls onFling for swipes.
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// paging only when not opened from the start screen
		if (from == null) {
			// Start X minus end X above 10 means a leftward swipe. For example, 300 to 200 gives
			// 100, so it moves to the next page, but only while page is below 2.
			if (e1.getX() - e2.getX() > 10) {
				vf.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));

				if (page < 2) {
					vf.showNext();
					page += 1;
					setData();
				}

			} else if (e1.getX() - e2.getX() < -10) {
				vf.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));

				// A rightward swipe of more than 10 moves back, but never below page 1.
				if (page > 1) {
					vf.showPrevious();
					page -= 1;
					setData();
				}
			}
		}

		// Returns false whether or not the page changed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

}
