/*
 * Draws a circular countdown on a translucent surface above other views: a pie wedge whose sweep
 * is the share of time left, colored by thirds, with the whole seconds in its middle. A timer
 * thread ticks every period while not stopped, drawing and then subtracting. start loads the full
 * count, and subTimer takes off a penalty and draws at once. Both paths tell the listener when the
 * count reaches zero.
 */
package cn.synelor.find.diff.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class TimerArcView extends SurfaceView{
	private int bgColorStart=0xff00ff00,bgColorMiddle=0xffffff00,bgColorOver=0xffff0000;
	private Paint mPaint;
	private Paint tPaint;
    /**
     * All values are in milliseconds; only start resets the count to countTimer.
     */
    private long countTimer=60000,failSubTimer=6000,currentTimer=0;
    long period;
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    private OnTimeOverLisenter onTimeOverLisenter;    
    private boolean isStop=true;
    
    
    public void start(){
    	currentTimer=countTimer;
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
	
	public void setCountTimer(long countTimer){
		this.countTimer=countTimer;
	}
	
	public void setFailSubTimer(long failSubTimer){
		this.failSubTimer=failSubTimer;
	}
	
	public void subTimer(){
		currentTimer-=failSubTimer;
		SimpleDraw();
	}
	
	public long getRemainTimer(){
		return currentTimer;
	}
	    
     
	SurfaceHolder sfh;
    
	public TimerArcView(Context context) {
		this(context,null);
	}
	
	public TimerArcView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public TimerArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		
		// Scheduling goes through a posted runnable so that it happens after construction. Ticks
		// draw nothing until start or restart clears isStop.
		post(new Runnable(){
        	@Override
        	public void run() {
        		mTimer.schedule(mTimerTask, 0, period);
        	}       	
        });	
	}
	
	void init(){		
		mPaint = new Paint();
		mPaint.setColor(bgColorStart);	
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);	
		
		tPaint=new Paint();
		tPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		tPaint.setColor(Color.WHITE);
		tPaint.setTextAlign(Align.CENTER);
		
		
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);		
        
		// One tick per degree of sweep, fixed here from the default count: 60000 / 360 gives 166
		// ms. A later setCountTimer changes the sweep scale but not this rate.
		period=countTimer/360;
		
		sfh = this.getHolder();	
		mTimer = new Timer();
		mTimerTask=new MyTimerTask();		
	}

	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			if(isStop)return;
			
			SimpleDraw();
			
			currentTimer-=period;
			// The period rarely divides the time left, so the count stops at or below zero. Time over
			// is told here, since this tick's draw came before the count ran out.
			if(currentTimer<=0){
				
				TimerArcView.this.cancel();
				if(onTimeOverLisenter!=null)onTimeOverLisenter.OnTimeOver();
			}
		}		
	}
	
	void SimpleDraw() {
		Canvas canvas = sfh.lockCanvas(null);
		// There is no surface while the view is off screen, so nothing is drawn then.
		if(canvas==null)return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		int arcBgColor=bgColorStart;
		// With 40000 of 60000 ms left the sweep is 240 degrees, which is not above 240, so the
		// wedge turns yellow; it turns red at 120 degrees and below.
		float sangle=(float)(360*currentTimer)/countTimer;
		
		
		if(sangle>240){
			arcBgColor=bgColorStart;
		}else if(sangle>120){
			arcBgColor=bgColorMiddle;
		}else {
			arcBgColor=bgColorOver;
		}
		
		mPaint.setColor(arcBgColor);
		RectF rf=new RectF(1,1,getWidth()-1,getHeight()-1);
		// The wedge starts at the 3 o'clock position, sweeps clockwise and is inset one pixel from
		// the view edges.
		canvas.drawArc(rf, 0,sangle, true,mPaint);
		
		tPaint.setTextSize(getWidth()/2);
		
		FontMetrics fontMetrics=tPaint.getFontMetrics();
		float fontHeight=fontMetrics.bottom-fontMetrics.top;
		// Places the baseline so the full font height sits centered vertically; the text size is
		// half the view width.
		float textBaseY=getHeight()-(getHeight()-fontHeight)/2- fontMetrics.bottom;
		
		// Integer division shows whole seconds, so 5999 ms reads 5.
		canvas.drawText(""+currentTimer/1000, getWidth()/2f, textBaseY, tPaint);
		
		sfh.unlockCanvasAndPost(canvas);
		// Told once: a penalty that ends the time stops the count, so no tick tells it again.
		if(currentTimer<=0 && onTimeOverLisenter!=null){
			cancel();
			onTimeOverLisenter.OnTimeOver();
		}
	}
	
	/**
	 * The timer thread ends with the view.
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
