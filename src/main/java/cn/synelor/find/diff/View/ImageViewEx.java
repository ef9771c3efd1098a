/*
 * Turns touches on one of two linked pictures into found differences. A down touch is tested
 * against each difference rectangle, scaled from bitmap pixels to view pixels. A hit on an unfound
 * rectangle marks it in this view and in the linked view, adds an oval to the parent
 * RelativeLayout and reports the find. A miss is reported as a plain click. Hints, restored
 * progress and time-up marks use the same oval path with other states.
 */
package cn.synelor.find.diff.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.synelor.girls.diff.DiffData;
import cn.synelor.girls.diff.SysUtils;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.util.List;

public class ImageViewEx extends ImageView {
	/**
	 * Bitmap size in pixels, recorded by setImageBitmap and used as the divisor when rectangles
	 * are scaled to the view.
	 */
	private int srcWidth,srcHeight;
	private boolean isFinish=false;
	private OnClickOneListener onClickOneListener;
	private List<DiffData> ddList;
	SysUtils su;
	ImageViewEx otherImageViewEx;
	
	public ImageViewEx(Context context) {
		this(context,null);
	}
	
	public ImageViewEx(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    su=new SysUtils(context);
	}

	public void setOtherExObject(ImageViewEx otherImageViewEx){
		this.otherImageViewEx=otherImageViewEx;
	}
	
	public void setEnable(){
		this.isFinish=false;
	}
	
	public void setDisable(){
		this.isFinish=true;
	}
	
	public void setDiffData(List<DiffData> ddList){
		this.ddList=ddList;
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		srcWidth=bitmap.getWidth();
        srcHeight=bitmap.getHeight();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event){
		if(!isFinish){
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// The null test comes first, so the count never walks a missing list; with nothing
				// left to find, a touch is neither a find nor a click.
				if(ddList==null||getUnFinishDiffSize()==0){
					return false;
				}
				
				boolean isfind=false;
				for(int i=0;i<ddList.size();i++){
					DiffData dd=ddList.get(i);
					DiffData cc=toImageDiffData(dd);
					// Bounds are strict, so a touch exactly on an edge misses. A found rectangle
					// under the touch is passed over, and if no other rectangle matches, the touch
					// counts as a click.
					if(event.getX()>cc.x&&event.getX()<cc.x+cc.width){
						if(event.getY()>cc.y&&event.getY()<cc.y+cc.height){
							if(dd.isFinish==0){
								setFindDiff(i);
								if(otherImageViewEx!=null)otherImageViewEx.setFindDiff(i);
								isfind=true;
								
								if(onClickOneListener!=null)
						    		onClickOneListener.OnFindDiffOne(i);
								
								break;
							}
						}
					}			
				}
				if(!isfind){
					if(onClickOneListener!=null)onClickOneListener.OnClickOne();
				}
			}
		}
		// Returning false leaves the gesture unconsumed, so its later events do not reach this
		// view; only the down event is used.
		return false;
	}
	
	public void setOnClickOneListener(OnClickOneListener onClickOneListener){
		this.onClickOneListener=onClickOneListener;
	}
		
	public int getUnFinishDiffSize(){
		int diffs=0;
		for(DiffData dd:ddList){
			if(dd.isFinish==0){
				diffs++;
			}
		}
		return diffs;
	}
	
	public void setRemindFindDiff(int index){
		addOvalView(index,2);
	}
	
	/**
	 * Hints the first unfound difference in list order, with state 2 in both views, and returns
	 * its index, or -1 when all are found. Only this view checks for completion after a hint.
	 */
	public int setRemindFindDiff(){
		int index=-1;
		for(int i=0;i<ddList.size();i++){
			DiffData dd=ddList.get(i);
			if(dd.isFinish==0){
				index=i;
				addOvalView(i,2);
				if(otherImageViewEx!=null)otherImageViewEx.setRemindFindDiff(i);
				
				if(getUnFinishDiffSize()==0){
					if(onClickOneListener!=null)onClickOneListener.OnFinish();
				}
				
				break;
			}					
		}
		return index;
	}	
	
	private void addOvalView(int index,int isFinish){
		// Writing the state here is what changes the unfound count.
		ddList.get(index).isFinish=isFinish;
		DiffData cc=toImageDiffData(ddList.get(index));
		ImageViewOval redOval=su.getOval(isFinish, cc);
		RelativeLayout rlParent=(RelativeLayout)getParent();
		rlParent.addView(redOval);
	}
	
	public void setFindDiff(int index){
		addOvalView(index,1);		
		// Both linked views run this for each find, but only the view with id ivtop reports
		// completion, so the listener hears it once rather than twice.
		if(getId()==R.id.ivtop){
			if(getUnFinishDiffSize()==0){
				if(onClickOneListener!=null){
					onClickOneListener.OnFinish();
				}
			}
		}
			
	}
	
	/**
	 * Index i of the array matches index i of the difference list; a positive entry restores that
	 * oval in its state, and zero leaves the difference unfound.
	 */
	public void recoverInit(int[] clevelsGuidLis){		
	    for(int i=0;i<clevelsGuidLis.length;i++){
	    	if(clevelsGuidLis[i]>0){
	    		addOvalView(i,clevelsGuidLis[i]);
	    	}
	    }
	}
	
	
	/**
	 * A 480-pixel-wide bitmap in a 960-pixel-wide view gives a rate of 2, so x 50 and width 30
	 * become 100 and 60. Casts truncate, and before layout the view size is 0, which makes every
	 * rectangle empty.
	 */
	public DiffData toImageDiffData(DiffData dd){
		float rwrate=getWidth()/(float)srcWidth;
		float rhrate=getHeight()/(float)srcHeight;
		
		float nx=dd.x*rwrate;
		float ny=dd.y*rhrate;
		float nw=dd.width*rwrate;
		float nh=dd.height*rhrate;
		
		DiffData cc=new DiffData();
		cc.x=(int)nx;
		cc.y=(int)ny;
		cc.width=(int)nw;
		cc.height=(int)nh;
		
		return cc;
	}
	
	public void cleanOval(){
		RelativeLayout rlParent=(RelativeLayout)getParent();
		// Walks from the last child down, so a removal does not shift the children not yet
		// visited.
		for(int i=rlParent.getChildCount()-1;i>=0;i--){
			if(rlParent.getChildAt(i).getTag()!=null){
				if(rlParent.getChildAt(i).getTag().toString().equals("oval")){
					rlParent.removeViewAt(i);
				}
			}
		}
	}
	
	public void setTimeUpRemainOval(){
		for(int i=0;i<ddList.size();i++){
			DiffData dd=ddList.get(i);
			if(dd.isFinish==0){
				addOvalView(i,0);
			}
		}
	}
	
	public interface OnClickOneListener{
		void OnClickOne();
		void OnFinish();
		void OnFindDiffOne(int i);
	}
}
