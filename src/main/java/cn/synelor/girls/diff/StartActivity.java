/*
 * Shows a full-screen start menu of four image buttons, sizes and places them from the screen's
 * pixel size, and sends each tap to a new game, a saved game, a score-list dialog or MoreActivity.
 * A new game asks for confirmation when a save exists, builds game data on a worker thread, then
 * has myHandler clear scores and open ActivityMain with GameType 0, while resuming opens it with
 * GameType 1. The caling flag, shared by the click path and the worker thread, keeps a second
 * build from starting while one runs.
 */
package cn.synelor.girls.diff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alrevex.finddiff.cat.jiuyi.R;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class StartActivity extends Activity {
	/**
	 * Public static, set in onCreate to the most recently created instance.
	 */
	public static StartActivity start;
	
	/**
	 * initButton reads index 1 as the resume button and index 2 as the record button, so the order
	 * matters.
	 */
	int[] btnIds={R.id.imageButton1,R.id.imageButton2,R.id.imageButton3,R.id.imageButton4};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		start=this;

		setContentView(R.layout.start);
		initButton();

		// 获取当前设备的屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕的高和宽
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		
		// 设置屏幕尺寸
		GameConfig.set_ScreenSize(nowWidth, nowHeigth);
		
		//调整按钮
		
		int left = (int) (dm.widthPixels / 3.5);
		int top = (int) (dm.heightPixels / 2.0);
		
		// Example on a 480x800 screen: left 137, top 400, width 211, height 70, gap 20 pixels.
		int btnWidth = (int) ((dm.widthPixels * 0.441));
		int btnHeight = (int) ((dm.heightPixels * 0.0875));
		int btnSplitH = (int) ((dm.heightPixels * 0.025));
		
		for (int i=0;i<btnIds.length;i++){
			ImageButton ib = (ImageButton) findViewById(btnIds[i]);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ib.getLayoutParams();
			// Only the first button gets both margins. The others keep their layout's left margin
			// and get the gap as top margin.
			if (i==0){
				rlp.leftMargin = left;
				rlp.topMargin = top;
			}
			rlp.width = btnWidth;
			rlp.height = btnHeight;
			if (i != 0)
				rlp.topMargin = btnSplitH;
			
			ib.setLayoutParams(rlp);
			ib.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) { 
					case R.id.imageButton1: // 开始新游戏
						newGame();
						break;
					case R.id.imageButton2: // 载入存档
						resumeGame();
						break;
					case R.id.imageButton3: // 游戏记录
						DBHelper db = new DBHelper(StartActivity.this);
						List<Score> scores = db.getScoreList();
						String[] items = new String[scores.size()];
						for (int n = 0; n < items.length; n++)
							items[n] = getString(R.string.record, scores.get(n).score, scores.get(n).finishLevels);
						new AlertDialog.Builder(StartActivity.this).setItems(items, null).show();
						break;
					case R.id.imageButton4: // 更多程序
						Intent intent=new Intent();
					    intent.setClass(StartActivity.this,MoreActivity.class);
					    startActivity(intent);
						break;
					}

				}
			});
		}

		// 启动HttpThread线程
		HttpThread thread = new HttpThread(this);
		thread.start();

	}
	private void resumeGame() {
		Intent itemintent = new Intent(this, ActivityMain.class);
		itemintent.putExtra("GameType", 1);
		startActivity(itemintent);
	}
	/**
	 * True while startNewGame's worker thread builds game data. newGame and startNewGame both
	 * ignore taps while it is set.
	 */
	boolean caling = false;

	private void newGame() {
		// Set even when a build is already running or the user later cancels the dialog.
		GameConfig.isStart = true;
		if (!caling) {
			GameConfig gc = new GameConfig(StartActivity.this);
			gc.ReadGame();
			// A value of -1 means no saved game (see initButton), so any other value asks before
			// starting over.
			if (gc.getFinishLevels() >= 0) {
				// 创建提示框
				AlertDialog.Builder ab = new AlertDialog.Builder(StartActivity.this);
				ab.setMessage(getString(R.string.newgamealert));
				ab.setIcon(R.drawable.icon);
				ab.setTitle(android.R.string.dialog_alert_title);
				ab.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startNewGame();
							}

						});
				ab.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}

						});
				AlertDialog dlg = ab.create();
				dlg.show();
			} else
				startNewGame();
		}
	}
	
	private void startNewGame(){
		if (!caling) {
			caling = true;
			new Thread(new Runnable() {				
				@Override
				public void run() {
					GameConfig.CreateNewGameData(StartActivity.this);

					// myHandler was created on the main thread, so message 1 is handled there
					// rather than on this worker thread.
					myHandler.sendEmptyMessage(1);

					// Cleared only after the message is sent, so taps during the handoff are still
					// ignored.
					caling = false;
				}
			}).start();
		}
	}

	private void initButton(){
		GameConfig gc;

		DBHelper db = new DBHelper(this);
		// 游戏记录按钮
		ImageButton ib2 = (ImageButton) findViewById(btnIds[2]);

		// The record button is enabled only when the database holds at least one score.
		if (db.getScoreList().size() > 0)
			ib2.setEnabled(true);
		else
			ib2.setEnabled(false);

		// 载入存档按钮
		ImageButton ib1 = (ImageButton) findViewById(btnIds[1]);

		gc = new GameConfig(this);
		gc.ReadGame();
		// Without a saved game, getFinishLevels returns -1 and the resume button is disabled.
		if (gc.getFinishLevels() == -1)
			ib1.setEnabled(false);
		else
			ib1.setEnabled(true);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecks both buttons because scores or the save may have changed in ActivityMain.
		initButton();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// super.onKeyDown is not called, so back opens MoreActivity with from=start instead of the
		// default back handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			Intent intent=new Intent();
			intent.putExtra("from", "start");
		    intent.setClass(StartActivity.this,MoreActivity.class);
			startActivity(intent);
		}
		return false;
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GameConfig gc = new GameConfig(StartActivity.this);
				// Game and level scores are reset before ActivityMain starts in new-game mode.
				gc.CleanGameScore();
				gc.CleanLevelScore();
				
				Intent itemintent = new Intent(StartActivity.this, ActivityMain.class);
				itemintent.putExtra("GameType", 0);
				startActivity(itemintent);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
