/*
 * Draws a ring image at the top-left of its own view, scaled to the size of one difference
 * rectangle, and shrinks it on narrow screens.
 */
package cn.synelor.find.diff.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.synelor.girls.diff.DiffData;
import cn.synelor.girls.diff.GameConfig;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.io.IOException;
import java.io.InputStream;

public class ImageViewOval extends ImageView {
	private Paint mPaint;
	private DiffData dd;

	public ImageViewOval(Context context,DiffData dd) {
		this(context,(AttributeSet)null);
		// The rectangle is set after the chained constructor and onDraw reads it, so only this
		// constructor gives the view a size to draw.
		this.dd=dd;
	}

	public ImageViewOval(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public ImageViewOval(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
	}
	
	public void setStrokeColor(int color){
		mPaint.setColor(color);
		postInvalidate();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDraw(Canvas paramCanvas) {
		int width=dd.width;
		int height=dd.height;
		
		// Below a 360-pixel screen width, the width scales by screen width / 360 and the height
		// copies it. On a 320-pixel screen a width of 60 becomes 53, giving a 53 by 53 ring.
		if(GameConfig.screen_Width()<360){
		    width=GameConfig.screen_Width()*width/360;
		    height=width;
		}
		
		// The resource is decoded and scaled on every draw, and its stream is closed at once.
		InputStream in=getResources().openRawResource(R.drawable.quan);
		Bitmap bitmap=BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap=ThumbnailUtils.extractThumbnail(bitmap, width, height);
			
		paramCanvas.drawBitmap(bitmap, 0, 0, mPaint);
	}

}
