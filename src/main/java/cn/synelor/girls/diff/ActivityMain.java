/*
 * Runs one find-the-difference game session. It loads saved progress into aScore, gets the level
 * order from DBHelper, and shows each level as two ImageViewEx views linked to each other, with a
 * TimerView counting down. Taps come back through OnClickOneListener callbacks: a miss costs time,
 * a find marks clevelsGuidLis and adds score, and the last find ends the level. Score, reminder
 * count and level index all live in the shared aScore object, which gc saves on Back and reloads
 * on restart. finish_current and isPause decide whether lifecycle callbacks restart or cancel the
 * timer, and a dialog follows each level's end.
 */
package cn.synelor.girls.diff;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.synelor.find.diff.View.ImageViewEx;
import cn.synelor.find.diff.View.TimerView;

import com.adwo.adsdk.AdwoAdView;
import com.alrevex.finddiff.cat.jiuyi.R;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class ActivityMain extends Activity {
	AdwoAdView ad;
	ImageViewEx ivtop, ivbottom;
	RelativeLayout rltop, rlbottom;
	TimerView tvDownTimer;
	private TextView tvScore;
	LinearLayout lladlayer,llRemind,llPause;
	ImageButton ibremind,btnNext;
	GameConfig gc;
	/**
	 * Set while the pause dialog is open, so onResume and onRestart leave the timer paused under
	 * it.
	 */
	private boolean isPause = false;
	/**
	 * Set by a reminder click and cleared by FindOne and the success dialogs. The end-of-level
	 * dialogs add 20 to the shown score only while it is false.
	 */
	private boolean useRemind = false;
    ImageView pauseButton;
	/**
	 * Number of 500-point steps already rewarded. finishNextAnim compares score_current / 500
	 * against it to choose between the reward dialog and the plain success dialog.
	 */
	private int magNum = 0;
	/**
	 * 0 while a level is being played. It becomes 1 at level end or time-up, and startNewGameGate
	 * sets it back to 0. Reminder clicks, onResume, onRestart and onKeyDown all branch on it.
	 */
	private int finish_current = 0;
	private SysUtils su;
	 /**
	  * Set in onCreate and appended to the store-page URI that every rating button opens.
	  */
	 private String packageName;


	/**
	 * 初始关卡之后，此关迷题的全部数据 primary secondary minor
	 */
	private List<DiffData> diffGroup = new Vector<DiffData>();
	/**
	 * Level order for this game, indexed by aScore.clevel. Its size is both the level count shown
	 * on screen and the bound checked before starting a next level.
	 */
	List<ExGameRes> exGrList;
	/**
	 * Filled in onCreate and later passed to su.getDiffData when each level is built.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Mutable game state shared by every handler here. ReadGame fills it, and SaveGame stores it.
	 */
	Score aScore = new Score();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics are read first because dm is needed later by startNewGameGate.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 PackageManager packgemanage = this.getPackageManager();
	      
	      Intent intent1 = new
	    	  Intent(this,StartActivity.class);
	      // packageName comes from the activity that resolves an intent for StartActivity, not
	      // from a hard-coded string.
	      ResolveInfo res =
	      packgemanage.resolveActivity(intent1, 0);     
	      packageName = res.activityInfo.packageName; 

		// A window feature must be requested before setContentView, or Android throws, so this
		// order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		su = new SysUtils(this);
		/**
		 * 所有的资源数据
		 */
		List<GameRes> grList = su.getDumpAllResourceIDs(R.xml.class);
		/**
		 * 与本次程序匹配的顺序关卡配置信息
		 */
		DBHelper db = new DBHelper(this);
		// Every resource level is handed to DBHelper, and its result fixes the order in which
		// levels are played.
		exGrList = db.getResumeGameSort(grList);

		ivtop = (ImageViewEx) findViewById(R.id.ivtop);
		ivbottom = (ImageViewEx) findViewById(R.id.ivbottom);
		// Each view is given the other one, so the two images are linked both ways.
		ivtop.setOtherExObject(ivbottom);
		ivbottom.setOtherExObject(ivtop);
		tvDownTimer = (TimerView) findViewById(R.id.tvDownTimer);
		
		LinearLayout.LayoutParams llp_time = (LinearLayout.LayoutParams) tvDownTimer
	    .getLayoutParams();        
			// Sizes here and in every dialog go through su.getValues_x and su.getValues_y instead
			// of raw pixel values.
			llp_time.width = su.getValues_x(312);
	     tvDownTimer.setLayoutParams(llp_time);
		rltop = (RelativeLayout) findViewById(R.id.rltop);
		rlbottom = (RelativeLayout) findViewById(R.id.rlbottom);
		tvScore = (TextView) findViewById(R.id.tvScore);
		lladlayer = (LinearLayout) findViewById(R.id.lladlayer);
		llRemind = (LinearLayout) findViewById(R.id.llRemind);
		llPause = (LinearLayout) findViewById(R.id.llPause);
		RelativeLayout.LayoutParams llp_llPause = (RelativeLayout.LayoutParams) llPause
	    .getLayoutParams();        
			llp_llPause.width = su.getValues_x(100);
			llp_llPause.rightMargin = su.getValues_x(100);
			llPause.setLayoutParams(llp_llPause);
		ibremind = (ImageButton) llRemind.findViewById(R.id.ibremind);
		pauseButton = (ImageView) llPause.findViewById(R.id.pauseButton);
	    LinearLayout.LayoutParams llp_pause = (LinearLayout.LayoutParams) pauseButton
	    .getLayoutParams();        
			llp_pause.width = su.getValues_x(19);
			llp_pause.height = su.getValues_y(29);
			llp_pause.leftMargin = su.getValues_x(60);
			pauseButton.setLayoutParams(llp_pause);
		// The ad view is created in code and added to lladlayer.
		ad = new AdwoAdView(this, "YOUR_ADWO_PUBLISHER_ID", false, 30);
		lladlayer.addView(ad);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		
		gc = new GameConfig(this);
		// After this call, aScore's clevel, clevelsRemain, clevelsGuidLis and reminds are read as
		// the resumed state.
		gc.ReadGame(aScore);
		// The rewards given so far are those of the saved total, so a resumed game offers none twice.
		magNum = aScore.score / 500;
		displayScore();
		// Queued with post, so it runs after onCreate returns. The order matters: startNewGameGate
		// starts the timer and clears the marks, so the saved remaining time and found marks must
		// be applied after it.
		ivtop.post(new Runnable() {
			@Override
			public void run() {
				startNewGameGate(exGrList.get(aScore.clevel));
				tvDownTimer.setRemainTimer(aScore.clevelsRemain);
				ivtop.recoverInit(aScore.clevelsGuidLis);
				ivbottom.recoverInit(aScore.clevelsGuidLis);
				TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
				// The button shows its off image when no reminders are left. Otherwise it keeps
				// whatever the layout gives it.
				if (aScore.reminds <= 0) {
					ibremind.setImageResource(R.drawable.btn_remind_off);
				}
				tvReminds.setText("x" + aScore.reminds);
			}
		});

		ibremind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while finish_current is 1, so a reminder cannot be spent between a
				// level's end and the next level's start.
				if (finish_current == 0) {
					useRemind = true;
					remindMethod();
				}
			}
		});
		// The surrounding layout takes the same click as the button itself, with the same guard.
		llRemind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (finish_current == 0) {
					useRemind = true;
					remindMethod();
				}
			}
		});
		// The pause area and its icon both open the same pause dialog.
		llPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				pause();
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
			}
		});
	}
	
	
	/**
	 * Works only with at least one reminder and both views enabled. levelOver disables the views,
	 * so no reminder is spent after a level ends. The index returned by the top view is marked 2,
	 * while FindOne marks a tapped find with 1. For example, index 1 turns {0,0,0} into {0,2,0}.
	 */
	private void remindMethod() {

		if (aScore.reminds > 0 && ivtop.isEnabled()
				&& ivbottom.isEnabled()) {

			int index = ivtop.setRemindFindDiff();

			aScore.clevelsGuidLis[index] = 2;

			subReminds();
		}
	}
	/**
	 * Adds to both the level score and the total. One reminder is granted when the total crosses a
	 * multiple of 500, so the comparison must use the old total before it is updated. For example,
	 * 490 + 20 gives 0 < 1, which grants a reminder. 500 + 20 gives 1 < 1, which grants none.
	 */
	private void addScore(int score) {
		aScore.clevelsScore = aScore.clevelsScore + score;
		if (aScore.score / 500 < (aScore.score + score) / 500) {
			addReminds();
		}
		aScore.score += score;
		displayScore();
	}

	/**
	 * Looks the button and count up again from llRemind and turns the button on, since the count
	 * is at least one after the increment.
	 */
	private void addReminds() {
		aScore.reminds++;
		ImageButton ibremind = (ImageButton) llRemind
				.findViewById(R.id.ibremind);
		TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
		tvReminds.setText("x" + aScore.reminds);
		if (aScore.reminds > 0) {
			ibremind.setImageResource(R.drawable.btn_remind_on);
		}
	}

	/**
	 * remindMethod only calls this while reminds > 0, so the count does not go below zero through
	 * that path.
	 */
	private void subReminds() {
		aScore.reminds--;
		ImageButton ibremind = (ImageButton) llRemind
				.findViewById(R.id.ibremind);
		TextView tvReminds = (TextView) llRemind.findViewById(R.id.tvReminds);
		if (aScore.reminds <= 0) {
			ibremind.setImageResource(R.drawable.btn_remind_off);
		}
		tvReminds.setText("x" + aScore.reminds);
	}

	private void displayScore() {
		tvScore.setText("" + aScore.score);
	}

	/**
	 * Builds one level from gr and must also run for a retry or next level, because it resets
	 * finish_current, re-enables both views and clears their marks. The top view shows the first
	 * raw image. The bottom view shows su.getCombBitmap's combination of both raw images with
	 * diffGroup. Both views share the same diffGroup.
	 */
	private void startNewGameGate(GameRes gr) {
		finish_current = 0;
		TextView tvLevelInfo = (TextView) findViewById(R.id.tvLevelInfo);
		// The label is one-based. For example, clevel 0 of 30 levels shows "1/30".
		tvLevelInfo.setText(aScore.clevel + 1 + "/" + exGrList.size());
		SysUtils su = new SysUtils(this);
		/**
		 * 初始关卡之后，此关迷题的全部数据 primary secondary minor
		 */
		diffGroup = su.getDiffData(gr.xmlResId, dm);
		ivtop.setEnable();
		ivbottom.setEnable();
		ivtop.cleanOval();
		ivbottom.cleanOval();
		/**
		 * 图片数据初始化
		 */
		Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),
				gr.firstRawResId);
		Bitmap waterBitmap = BitmapFactory.decodeResource(getResources(),
				gr.secondRawResId);
		Bitmap tBitmap = su.getCombBitmap(srcBitmap, waterBitmap, diffGroup);
		ivtop.setDiffData(diffGroup);
		ivbottom.setDiffData(diffGroup);
		ivtop.setImageBitmap(srcBitmap);
		ivbottom.setImageBitmap(tBitmap);

		// Both views get the same three routes, so a miss, a find or the final find is handled the
		// same way whichever image is tapped.
		ivtop.setOnClickOneListener(new ImageViewEx.OnClickOneListener() {
			@Override
			public void OnClickOne() {
				FindError();
			}

			@Override
			public void OnFinish() {
				FindFinish();
			}

			@Override
			public void OnFindDiffOne(int index) {
				FindOne(index);
			}
		});

		ivbottom.setOnClickOneListener(new ImageViewEx.OnClickOneListener() {
			@Override
			public void OnClickOne() {
				FindError();
			}

			@Override
			public void OnFinish() {
				FindFinish();
			}

			@Override
			public void OnFindDiffOne(int index) {
				FindOne(index);
			}
		});
		// The listener is set again for every level, and a time-over leads to TimeIsUp.
		tvDownTimer.setOnTimeOverLisenter(new TimerView.OnTimeOverLisenter() {
			@Override
			public void OnTimeOver() {
				TimeIsUp();
			}
		});
		// 显示分数
		displayScore();
		// 启动计时器
		tvDownTimer.start();
	}

	/**
	 * A wrong tap vibrates for 50 ms and calls subTimer on the countdown.
	 */
	private void FindError() {
		new SysUtils(this).playVibrator(50L);
		tvDownTimer.subTimer();
	}

	/**
	 * Marks the found slot with 1 and gives 20 points, which may grant a reminder through
	 * addScore. For example, 480 + 20 reaches 500 and adds one reminder. Clearing useRemind means
	 * the last find counts as a tap, not a reminder.
	 */
	private void FindOne(int index) {
		aScore.clevelsGuidLis[index] = 1;

		addScore(20);

		useRemind = false;
	}

	/**
	 * clevel is increased before levelOver, so levelOver compares the next level's index with the
	 * level count. The time bonus is the remaining milliseconds divided by 1000. For example,
	 * 23500 ms left gives 23 points. Marks are reset and 60000 is stored so that saved state
	 * describes a fresh next level.
	 */
	private void FindFinish() {
		finish_current = 1;
		// 提升关卡数
		aScore.clevel++;
		aScore.finishLevels++;
		// 加分
		addScore((int) (tvDownTimer.getRemainTimer()/ 1000));
		// 清楚标记集合
		aScore.clevelsGuidLis = new int[3];
		// 时间剩余值设为60000
		aScore.clevelsRemain = 60000;
		levelOver();
	}

	/**
	 * score_current is the total plus 20 when no reminder was used. If its 500-step count exceeds
	 * magNum, magNum advances by one and the reward dialog is shown. For example, magNum 1 and
	 * score_current 1010 give 2 > 1, so the reward dialog appears and magNum becomes 2.
	 */
	private void finishNextAnim() {
		finish_current = 1;

		// 清除标记集合
		aScore.clevelsGuidLis = new int[3];
		int score_current = aScore.score;
		if (!useRemind) {
			score_current += 20;
		}

		// 获得奖励
		if (score_current / 500 > magNum) {
			// 放大镜
			magNum++;
			successRewardDialog();
		} else {
			successDialog();
		}
	}

	/**
	 * Submits a new Score with a random UUID as userName, so aScore itself is not changed, then
	 * shows the fail dialog.
	 */
	private void TimeIsUp() {
		finish_current = 1;
		// 提交分数
		DBHelper db = new DBHelper(this);
		Score s = new Score();
		s.userName = UUID.randomUUID().toString();
		s.finishLevels = aScore.finishLevels;
		s.score = aScore.score;
		db.submitScore(s);

		ivtop.setTimeUpRemainOval();
		ivbottom.setTimeUpRemainOval();
		// 游戏结束
		failDialog();
	}

	/**
	 * The timer is cancelled and both views are disabled first, so no taps or time-over can arrive
	 * while a dialog is open. With 30 levels, finishing index 29 makes clevel 30, which is not
	 * below 30, so this final branch runs.
	 */
	private void levelOver() {
		tvDownTimer.cancel();
		ivtop.setDisable();
		ivbottom.setDisable();
		if (aScore.clevel < exGrList.size()) {
			finishNextAnim();
		} else {
			// 提交分数
			DBHelper db = new DBHelper(this);
			Score s = new Score();
			s.userName = UUID.randomUUID().toString();
			s.finishLevels = aScore.finishLevels;
			s.score = aScore.score;
			db.submitScore(s);

			// 游戏结束
			int score_current = aScore.score;
			if (!useRemind) {
				score_current += 20;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final AlertDialog dialog = builder.create();
			// The dialog is shown before setContentView, so the custom layout replaces the default
			// alert content.
			dialog.show();
			dialog.setContentView(R.layout.alert);
			RelativeLayout dmain =(RelativeLayout) dialog
					.findViewById(R.id.main);
		    android.widget.RelativeLayout.LayoutParams llp_dmain = (RelativeLayout.LayoutParams) dmain
		    .getLayoutParams();
		    llp_dmain.width = su.getValues_x(401);
		    llp_dmain.height = su.getValues_y(269);
				dmain.setLayoutParams(llp_dmain);  
			RelativeLayout texts =(RelativeLayout) dialog
					.findViewById(R.id.texts);
			android.widget.RelativeLayout.LayoutParams llp_texts= (RelativeLayout.LayoutParams) texts
		    .getLayoutParams();
		    
		    llp_texts.height = su.getValues_y(150);
		    llp_texts.leftMargin = su.getValues_x(170);
				texts.setLayoutParams(llp_texts);
			TextView message = (TextView) dialog.getWindow().findViewById(
					R.id.message);
			message.setText(R.string.finishAllLevelsAlertTitle);
			TextView score = (TextView) dialog.getWindow().findViewById(
					R.id.score);
			score.setText(getString(R.string.finishAllLevelsAlertMessage) + " "
					+ score_current);
			ImageView btn_retry = (ImageView) dialog
					.getWindow().findViewById(R.id.ButtonRetry);
		    android.widget.RelativeLayout.LayoutParams llp_retry = (RelativeLayout.LayoutParams) btn_retry
		    .getLayoutParams();
		    llp_retry.width = su.getValues_x(160);
		    llp_retry.height = su.getValues_y(66);
			btn_retry.setLayoutParams(llp_retry);
			// Retry creates new game data, reads it into aScore, rebuilds the level order, and
			// then starts the level in the same order as onCreate: startNewGameGate first, then
			// the saved time and marks.
			btn_retry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gc.CleanGameScore();
					gc.CleanLevelScore();
					gc.ReadGame(aScore);

					GameConfig.CreateNewGameData(ActivityMain.this);

					// This local gc shadows the field, and only this instance is used for the
					// second clean-and-read.
					GameConfig gc = new GameConfig(ActivityMain.this);
					gc.CleanGameScore();
					gc.CleanLevelScore();
					gc.ReadGame(aScore);

					SysUtils su = new SysUtils(ActivityMain.this);
					// 所有的资源数据
					List<GameRes> grList = su
							.getDumpAllResourceIDs(R.xml.class);
					// 与本次程序匹配的顺序关卡配置信息
					DBHelper db = new DBHelper(ActivityMain.this);
					exGrList = db.getResumeGameSort(grList);

					// 重新启动新游戏
					startNewGameGate(exGrList.get(aScore.clevel));
					tvDownTimer.setRemainTimer(aScore.clevelsRemain);
					ivtop.recoverInit(aScore.clevelsGuidLis);
					ivbottom.recoverInit(aScore.clevelsGuidLis);

					ImageButton ibremind = (ImageButton) llRemind
							.findViewById(R.id.ibremind);
					TextView tvReminds = (TextView) llRemind
							.findViewById(R.id.tvReminds);
					if (aScore.reminds <= 0) {
						ibremind.setImageResource(R.drawable.btn_remind_off);
					}
					tvReminds.setText("x" + aScore.reminds);

					dialog.dismiss();
				}
			});
			ImageView btn_rating = (ImageView) dialog
					.getWindow().findViewById(R.id.ButtonReview);
		    android.widget.RelativeLayout.LayoutParams llp_rating = (RelativeLayout.LayoutParams) btn_rating
		    .getLayoutParams();
		    llp_rating.width = su.getValues_x(160);
		    llp_rating.height = su.getValues_y(66);
		    llp_rating.leftMargin = su.getValues_x(20);
			btn_rating.setLayoutParams(llp_rating);
			// Opens the store page for packageName. startActivity throws when no app handles the
			// intent, and the catch only prints the exception, so that case does not crash the
			// game.
			btn_rating.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// Only a first Back press clears the saved score and closes the activity. Other keys
			// and repeats return false and are passed on.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
						return false;
					gc.CleanGameScore();
					gc.CleanLevelScore();
					gc.ReadGame(aScore);
					dialog.dismiss();
					finish();
					return false;
				}

			});

		}
	}

	/**
	 * Follows the same rule as onResume, so returning from another app does not resume a finished
	 * level or a paused one.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (finish_current == 0) {
			if (!isPause) {
				tvDownTimer.restart();
			}
		} else {
			tvDownTimer.cancel();
		}
	}

	/**
	 * The timer restarts only while a level is being played and not paused, and is cancelled
	 * otherwise. The analytics agent is told of every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (finish_current == 0) {
			if (!isPause) {
				tvDownTimer.restart();
			}
		} else {
			tvDownTimer.cancel();
		}
        MobclickAgent.onResume(this);
	}

	/**
	 * Pausing the timer here is what onResume's restart undoes.
	 */
	@Override
	public void onPause() {
		super.onPause();
		tvDownTimer.pause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back saves the game before the normal handling closes the activity. A finished level saves
	 * 60000, so the next level starts with full time, while a running level saves its remaining
	 * time.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (finish_current == 1) {
				aScore.clevelsRemain = 60000;
			} else {
				aScore.clevelsRemain = tvDownTimer.getRemainTimer();
			}
			gc.SaveGame(aScore);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * isPause is set before the timer pauses, so lifecycle callbacks keep it paused until Continue
	 * or Back in the dialog clears isPause and restarts the timer.
	 */
	private void pause() {
		isPause = true;
		tvDownTimer.pause();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(R.layout.pause);
		RelativeLayout main =(RelativeLayout) dialog
				.findViewById(R.id.main);
	    android.widget.RelativeLayout.LayoutParams llp_main = (RelativeLayout.LayoutParams) main
	    .getLayoutParams();
	    llp_main.width = su.getValues_x(401);
	    llp_main.height = su.getValues_y(269);
			main.setLayoutParams(llp_main);  
		TextView pauseText =(TextView) dialog
				.findViewById(R.id.pauseText);
	    android.widget.RelativeLayout.LayoutParams llp_pauseText = (RelativeLayout.LayoutParams) pauseText
	    .getLayoutParams();
	    llp_pauseText.topMargin = su.getValues_y(20);
	    pauseText.setLayoutParams(llp_pauseText);
	    
		ImageView ratingButton = (ImageView) dialog
				.findViewById(R.id.ratingButton);
	    android.widget.RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton
	    .getLayoutParams();
	    llp_ratingButton.width = su.getValues_x(50);
	    llp_ratingButton.height = su.getValues_y(50);
	    llp_ratingButton.topMargin = su.getValues_y(10);
	    llp_ratingButton.rightMargin = su.getValues_x(20);
		ratingButton.setLayoutParams(llp_ratingButton);  
		ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		ImageView continueButton =(ImageView) dialog
				.findViewById(R.id.continueButton);
	    android.widget.RelativeLayout.LayoutParams llp_continueButton = (RelativeLayout.LayoutParams) continueButton
	    .getLayoutParams();
	    llp_continueButton.width = su.getValues_x(150);
	    llp_continueButton.height = su.getValues_y(66);
	    llp_continueButton.leftMargin = su.getValues_x(120);
		continueButton.setLayoutParams(llp_continueButton);  
		
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isPause = false;
				tvDownTimer.restart();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog and resumes play. The event still returns false and
				// passes on.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					isPause = false;
					tvDownTimer.restart();
				}
				return false;
			}
		});

	}

	/**
	 * Offers three choices: rating, a full restart with new game data, or replaying the same
	 * level. Back clears the saved score and closes the activity.
	 */
	private void failDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(R.layout.fail);
		RelativeLayout main =(RelativeLayout) dialog
				.findViewById(R.id.main);
	    android.widget.RelativeLayout.LayoutParams llp_main = (RelativeLayout.LayoutParams) main
	    .getLayoutParams();
	    llp_main.width = su.getValues_x(401);
	    llp_main.height = su.getValues_y(269);
			main.setLayoutParams(llp_main);  
		TextView failText =(TextView) dialog
				.findViewById(R.id.failText);
	    android.widget.RelativeLayout.LayoutParams llp_failText = (RelativeLayout.LayoutParams) failText
	    .getLayoutParams();
	    
	    llp_failText.topMargin = su.getValues_y(40);
	    failText.setLayoutParams(llp_failText);

		ImageView ratingButton = (ImageView) dialog.findViewById(R.id.ratingButton);
	    android.widget.RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton
	    .getLayoutParams();
	    llp_ratingButton.width = su.getValues_x(50);
	    llp_ratingButton.height = su.getValues_y(50);
	    llp_ratingButton.topMargin = su.getValues_y(10);
	    llp_ratingButton.rightMargin = su.getValues_x(20);
	    ratingButton.setLayoutParams(llp_ratingButton);
		ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		ImageView restart =(ImageView) dialog
				.findViewById(R.id.restart);
	    android.widget.RelativeLayout.LayoutParams llp_restart = (RelativeLayout.LayoutParams) restart
	    .getLayoutParams();
	    llp_restart.width = su.getValues_x(150);
	    llp_restart.height = su.getValues_y(66);
	    llp_restart.topMargin = su.getValues_y(20);
	    llp_restart.leftMargin = su.getValues_x(40);
		restart.setLayoutParams(llp_restart);
		restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New game data is created before gc reads it, so aScore starts from that data,
				// not from the failed game.
				GameConfig.CreateNewGameData(ActivityMain.this);

				GameConfig gc = new GameConfig(ActivityMain.this);
				gc.CleanGameScore();
				gc.CleanLevelScore();
				gc.ReadGame(aScore);

				SysUtils su = new SysUtils(ActivityMain.this);
				// 所有的资源数据
				List<GameRes> grList = su.getDumpAllResourceIDs(R.xml.class);
				// 与本次程序匹配的顺序关卡配置信息
				DBHelper db = new DBHelper(ActivityMain.this);
				exGrList = db.getResumeGameSort(grList);

				// 重新启动新游戏
				startNewGameGate(exGrList.get(aScore.clevel));
				tvDownTimer.setRemainTimer(aScore.clevelsRemain);
				ivtop.recoverInit(aScore.clevelsGuidLis);
				ivbottom.recoverInit(aScore.clevelsGuidLis);

				ImageButton ibremind = (ImageButton) llRemind
						.findViewById(R.id.ibremind);
				TextView tvReminds = (TextView) llRemind
						.findViewById(R.id.tvReminds);
				if (aScore.reminds <= 0) {
					ibremind.setImageResource(R.drawable.btn_remind_off);
				}
				tvReminds.setText("x" + aScore.reminds);

				dialog.dismiss();
			}
		});
		ImageView again =(ImageView) dialog
				.findViewById(R.id.again);
	    android.widget.RelativeLayout.LayoutParams llp_again = (RelativeLayout.LayoutParams) again
	    .getLayoutParams();
	    llp_again.width = su.getValues_x(150);
	    llp_again.height = su.getValues_y(66);
	    llp_again.leftMargin = su.getValues_x(30);
		
		again.setLayoutParams(llp_again);
		// Replays the same level: clevel is unchanged and only the marks are cleared.
		again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aScore.clevelsGuidLis = new int[3];
				startNewGameGate(exGrList.get(aScore.clevel));
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					gc.CleanGameScore();
					gc.CleanLevelScore();
					gc.ReadGame(aScore);
					dialog.dismiss();
					finish();
				}
				return false;
			}
		});
	}

	/**
	 * Shown when finishNextAnim has just granted a reward step. score_current follows the +20
	 * rule, and useRemind is cleared for the next level.
	 */
	private void successRewardDialog() {

		int score_current = aScore.score;
		if (!useRemind) {
			score_current += 20;
		} else {
			useRemind = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(R.layout.success_reward);
		RelativeLayout main =(RelativeLayout) dialog
				.findViewById(R.id.main);
	    android.widget.RelativeLayout.LayoutParams llp_main = (RelativeLayout.LayoutParams) main
	    .getLayoutParams();        
		    llp_main.width = su.getValues_x(480);
		    llp_main.height = su.getValues_y(269);
				main.setLayoutParams(llp_main);  

		TextView successText =(TextView) dialog
				.findViewById(R.id.successText);
	    android.widget.RelativeLayout.LayoutParams llp_successText = (RelativeLayout.LayoutParams) successText
	    .getLayoutParams();
	    llp_successText.topMargin = su.getValues_y(20);
	    llp_successText.leftMargin = su.getValues_x(40);
	    successText.setLayoutParams(llp_successText);
	    ImageView ratingButton = (ImageView) dialog
				.findViewById(R.id.ratingButton);
	    android.widget.RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton
	    .getLayoutParams();
	    llp_ratingButton.width = su.getValues_x(50);
	    llp_ratingButton.height = su.getValues_y(50);
	    llp_ratingButton.topMargin = su.getValues_y(10);
	    llp_ratingButton.rightMargin = su.getValues_x(20);
		ratingButton.setLayoutParams(llp_ratingButton);  
		ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {


					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		TextView score =(TextView) dialog
				.findViewById(R.id.score);
		score.setText(getResources().getString(R.string.score) + score_current);
	    android.widget.RelativeLayout.LayoutParams llp_score = (RelativeLayout.LayoutParams) score
	    .getLayoutParams();;
	    llp_score.topMargin = su.getValues_y(10);
	    score.setLayoutParams(llp_score);

		ImageView magnifier =(ImageView) dialog
				.findViewById(R.id.magnifier);
	    android.widget.RelativeLayout.LayoutParams llp_magnifier = (RelativeLayout.LayoutParams) magnifier
	    .getLayoutParams();;
	    llp_magnifier.width = su.getValues_x(30);
	    llp_magnifier.height = su.getValues_y(38);
		magnifier.setLayoutParams(llp_magnifier);  
		
		TextView num = (TextView) dialog.findViewById(R.id.num);
		// The text is fixed at X1 because finishNextAnim advances magNum by one per level.
		num.setText(" X1");
		
		ImageView nextButton =(ImageView) dialog
				.findViewById(R.id.nextButton);
	    android.widget.RelativeLayout.LayoutParams llp_nextButton = (RelativeLayout.LayoutParams) nextButton
	    .getLayoutParams();;
	    llp_nextButton.width = su.getValues_x(150);
	    llp_nextButton.height = su.getValues_y(66);
		nextButton.setLayoutParams(llp_nextButton);  
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Starts the next level only while clevel is below the level count.
				if (aScore.clevel < exGrList.size()) {
					aScore.clevelsGuidLis = new int[3];
					startNewGameGate(exGrList.get(aScore.clevel));
				}
			}
		});
		// Back saves aScore with cleared marks, so a resumed game starts the next level fresh. It
		// then recycles both shown bitmaps to free their memory before finishing. The casts rely
		// on setImageBitmap having set a BitmapDrawable.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					aScore.clevelsGuidLis = new int[3];
					gc.SaveGame(aScore);
					Drawable toRecycleTop = ivtop.getDrawable();
					if (toRecycleTop != null) {
						BitmapDrawable bmpDraw = (BitmapDrawable) ivtop
								.getDrawable();
						Bitmap bmpTop = bmpDraw.getBitmap();
						bmpTop.recycle();
					}
					Drawable toRecycleBottom = ivbottom.getDrawable();
					if (toRecycleBottom != null) {
						BitmapDrawable bmpDraw = (BitmapDrawable) ivbottom
								.getDrawable();
						Bitmap bmp = bmpDraw.getBitmap();
						bmp.recycle();

					}
					// Only a hint to the runtime to collect now. The activity finishes either way.
					System.gc();
					finish();
				}
				return false;
			}
		});

	}

	/**
	 * Shown when no reward step was reached. score_current follows the +20 rule, and useRemind is
	 * cleared for the next level.
	 */
	private void successDialog() {
		int score_current = aScore.score;
		if (!useRemind) {
			score_current += 20;
		} else {
			useRemind = false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(R.layout.success);
		RelativeLayout main =(RelativeLayout) dialog
				.findViewById(R.id.main);
	    android.widget.RelativeLayout.LayoutParams llp_main = (RelativeLayout.LayoutParams) main
	    .getLayoutParams();        
		    llp_main.width = su.getValues_x(480);
		    llp_main.height = su.getValues_y(269);
				main.setLayoutParams(llp_main);  

		TextView successText =(TextView) dialog
				.findViewById(R.id.successText);
	    android.widget.RelativeLayout.LayoutParams llp_successText = (RelativeLayout.LayoutParams) successText
	    .getLayoutParams();    
	    llp_successText.topMargin = su.getValues_y(20);
	    llp_successText.leftMargin = su.getValues_x(40);
	    successText.setLayoutParams(llp_successText);
		
		ImageView ratingButton = (ImageView) dialog
				.findViewById(R.id.ratingButton);
	    android.widget.RelativeLayout.LayoutParams llp_ratingButton = (RelativeLayout.LayoutParams) ratingButton
	    .getLayoutParams();;
	    llp_ratingButton.width = su.getValues_x(50);
	    llp_ratingButton.height = su.getValues_y(50);
	    llp_ratingButton.topMargin = su.getValues_y(10);
	    llp_ratingButton.rightMargin = su.getValues_x(20);
		ratingButton.setLayoutParams(llp_ratingButton);  
		ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});	
		TextView score =(TextView) dialog
				.findViewById(R.id.score);
		score.setText(getResources().getString(R.string.score) + score_current);
	    android.widget.RelativeLayout.LayoutParams llp_score = (RelativeLayout.LayoutParams) score
	    .getLayoutParams();;
	    llp_score.topMargin = su.getValues_y(10);
	    score.setLayoutParams(llp_score);
		
		TextView prompt =(TextView) dialog
				.findViewById(R.id.prompt);
	
		String str = getResources().getString(R.string.prompt);
		// Shows the points left to the next 500 step. For example, 730 gives 500 - 230 = 270. An
		// exact multiple such as 1000 gives 500.
		str = str.replace("{score}", "" + (500 - score_current % 500));
		prompt.setText(str);
		
		ImageView nextButton =(ImageView) dialog
				.findViewById(R.id.nextButton);
	    android.widget.RelativeLayout.LayoutParams llp_nextButton = (RelativeLayout.LayoutParams) nextButton
	    .getLayoutParams();;
	    llp_nextButton.width = su.getValues_x(150);
	    llp_nextButton.height = su.getValues_y(66);
		nextButton.setLayoutParams(llp_nextButton);  
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (aScore.clevel < exGrList.size()) {
					aScore.clevelsGuidLis = new int[3];
					startNewGameGate(exGrList.get(aScore.clevel));
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Follows the same save, recycle and finish path as the reward dialog's Back
				// handler.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					aScore.clevelsGuidLis = new int[3];
					gc.SaveGame(aScore);
					Drawable toRecycleTop = ivtop.getDrawable();
					if (toRecycleTop != null) {
						BitmapDrawable bmpDraw = (BitmapDrawable) ivtop
								.getDrawable();
						Bitmap bmpTop = bmpDraw.getBitmap();
						bmpTop.recycle();
					}
					Drawable toRecycleBottom = ivbottom.getDrawable();
					if (toRecycleBottom != null) {
						BitmapDrawable bmpDraw = (BitmapDrawable) ivbottom
								.getDrawable();
						Bitmap bmp = bmpDraw.getBitmap();
						bmp.recycle();

					}
					System.gc();
					finish();
				}
				return false;
			}
		});
	}

}
