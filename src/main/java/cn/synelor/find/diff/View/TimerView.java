/*
 * Shows time left as a left-anchored bar whose width and color follow the share of the count
 * remaining. A timer thread subtracts 100 ms per tick while not stopped and sends a message. The
 * handler does all the sizing on its own thread, and when the count reaches zero it resets the
 * count, stops and tells the listener. start and subTimer send the same message so the bar redraws
 * at once.
 */
package cn.synelor.find.diff.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.synelor.girls.diff.GameConfig;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView extends RelativeLayout {	
	private RelativeLayout rlBar;
	private int bgColor=Color.parseColor("#8ac633");
	private int bgColorStart=Color.parseColor("#8ac633"),bgColorMiddle=Color.parseColor("#10cbed"),bgColorOver=Color.parseColor("#d60000");
    private long countTimer=60000,currentTimer=0,period=100,failSubTimer=6000;
    private Context mContext;
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private OnTimeOverLisenter onTimeOverLisenter;
    private boolean isStop=true;
    
    public void start(){
    	// One extra period, so the first tick brings the count back to exactly the full value.
    	currentTimer=countTimer+period;    	
    	rlBar.setBackgroundColor(bgColorStart);
    	handlerUpdateUI.sendEmptyMessage(0);
    	
    	isStop=false;
    }
    
    public void pause() {
    	isStop=true;
	}
	
	public void restart() {
		isStop=false;
	}
	
	public void cancel(){
		isStop=true;
	}	
	
	public void subTimer(){
		currentTimer-=failSubTimer;
		handlerUpdateUI.sendEmptyMessage(0);
	}
	
	public long getRemainTimer(){
		return currentTimer;
	}
	
	public void setRemainTimer(long currentTimer){		
		this.currentTimer=currentTimer;
	}
	
    /**
     * Built without a looper argument, so it runs on the thread that constructs the view.
     */
    Handler handlerUpdateUI=new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		if(currentTimer<=0){
    			// Reset to full, so the same pass redraws the bar at full width, ready for the
    			// next start.
    			currentTimer=countTimer+period; 	
    			cancel();
    			if(onTimeOverLisenter!=null)onTimeOverLisenter.OnTimeOver();
    		}
    		
    		int parentWidth=getWidth();
    		// 30000 of 60000 ms gives 0.5, which means the middle color and half the parent's
    		// width.
    		float currentRate=(float)currentTimer/countTimer;
			
    		if(currentRate>0.667){
    			rlBar.setBackgroundColor(bgColorStart);
    		}else if(currentRate<=0.667 && currentRate>0.333){
    			rlBar.setBackgroundColor(bgColorMiddle);
    		}else{
    			rlBar.setBackgroundColor(bgColorOver);
    		}
    		
            LayoutParams llp=(LayoutParams)rlBar.getLayoutParams();
    		llp.width=(int)((parentWidth)*currentRate);
    		rlBar.setLayoutParams(llp);    		
    	}
    };	
	    
	public TimerView(Context context) {
		this(context,null);
	}
	
	public TimerView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public TimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;

		rlBar=new RelativeLayout(mContext);
		rlBar.setBackgroundColor(bgColor);
		LayoutParams llp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Starting width before the first message: 312/480 of the screen, or 312 pixels on a
		// 480-wide screen.
		llp.width=GameConfig.screen_Width()*312/480;
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		rlBar.setLayoutParams(llp);		
		addView(rlBar);	 		
        
		mTimer = new Timer();
		mTimerTask=new MyTimerTask();
		// Ticks begin now but do nothing until start clears isStop.
		mTimer.schedule(mTimerTask, period, period);
	}	
	
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			if(isStop)return;
			
			currentTimer-=period;			
			handlerUpdateUI.sendEmptyMessage(0);
		}		
	}
	
	/**
	 * The timer thread ends with the view, so a closed or recreated screen leaves none behind.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimer.cancel();
	}
	
	public void setOnTimeOverLisenter(OnTimeOverLisenter onTimeOverLisenter){
		this.onTimeOverLisenter=onTimeOverLisenter;
	}
	
	public interface OnTimeOverLisenter{		
		void OnTimeOver();
	}
}
