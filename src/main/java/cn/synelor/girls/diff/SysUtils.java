/*
 * Bitmap, XML and resource helpers tied to one Context. getDiffData reads difference rectangles
 * from an XML resource, scaled to pixels, and those DiffData values drive getBitmapBlock and
 * getCombBitmap, which copy regions of one image onto a copy of another, and getOval, which builds
 * a coloured marker view at the same spot. The class also pairs XML resource ids with two raw
 * resources by name, joins values into strings, vibrates, and scales coordinates from a 480x800
 * reference screen.
 */
package cn.synelor.girls.diff;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.synelor.find.diff.View.ImageViewOval;

import com.alrevex.finddiff.cat.jiuyi.R;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SysUtils {
	private Context mContext;
	
	public SysUtils(Context context){
		this.mContext=context;
	}
	
	/**
	 * Width and height are clamped to the bitmap's right and bottom edges, but x and y are not, so
	 * they must lie inside it. Example: bitmap 300 wide, x 280, width 40 gives width 20.
	 */
	public Bitmap getBitmapBlock(Bitmap aBitmap, DiffData dd) {
		Matrix matrix = new Matrix();
		Bitmap resizedBitmap = Bitmap.createBitmap(aBitmap, dd.x, dd.y,
				(dd.x + dd.width) > aBitmap.getWidth() ? aBitmap.getWidth()
						- dd.x : dd.width,
				(dd.y + dd.height) > aBitmap.getHeight() ? aBitmap.getHeight()
						- dd.y : dd.height, matrix, true);
		return resizedBitmap;
	}	
	
	/**
	 * Each rectangle of tarBitmap is pasted at the same position, and every step allocates a new
	 * bitmap. An empty list returns srcBitmap itself.
	 */
	public Bitmap getCombBitmap(Bitmap srcBitmap,Bitmap tarBitmap,List<DiffData> ddList){
		for (DiffData dd : ddList) {
			Bitmap bbm = getBitmapBlock(tarBitmap, dd);
			srcBitmap = getCombBitmap(srcBitmap, bbm, dd);
		}
		
		return srcBitmap;
	}
	
	/**
	 * A null source gives null. Otherwise the source is drawn into a new ARGB_8888 bitmap of its
	 * size, with wBitmap drawn on top at dd.x, dd.y.
	 */
	public Bitmap getCombBitmap(Bitmap srcBitmap,Bitmap wBitmap,DiffData dd){
		Bitmap bmp = null;
		if (srcBitmap == null)
			bmp = null;
		else {
			bmp = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmp);
			cv.drawBitmap(srcBitmap, 0, 0, null);
			cv.drawBitmap(wBitmap, dd.x,dd.y, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		}
		
		return bmp;
	}
	
	public void playVibrator(long milliseconds){
        // Android requires the VIBRATE permission for this call.
        Vibrator aVibrator = (Vibrator)mContext.getSystemService(Service.VIBRATOR_SERVICE);
        aVibrator.vibrate(milliseconds);
	}
	
	/**
	 * Each start tag at depth 2 (a child of the root) becomes one rectangle, with its x, y, width
	 * and height scaled by density. For example, density 1.5 and x=100 give 150. Guid counts from
	 * 0 in document order.
	 */
	public List<DiffData> getDiffData(int ResId, DisplayMetrics dm){
		List<DiffData> diffGroup = new Vector<DiffData>();
		int guid=0;
		
		Resources res = mContext.getResources();
		XmlResourceParser parser = res.getXml(ResId);
		try {
			for (int eventType = parser.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {

				switch (eventType) {
				// 判断当前事件是否是标签元素开始事件
				case XmlPullParser.START_TAG:
					int iDepth = parser.getDepth();
					switch (iDepth) {
					case 1:
						break;
					case 2: {
						int x = Integer.parseInt(parser.getAttributeValue(
								null, "x"));
						int y = Integer.parseInt(parser.getAttributeValue(
								null, "y"));
						int width = Integer.parseInt(parser.getAttributeValue(
								null, "width"));
						int height = Integer.parseInt(parser
								.getAttributeValue(null, "height"));

						DiffData aRect = new DiffData();
						aRect.width = (int) (width * dm.density);
						aRect.height = (int) (height * dm.density);
						aRect.x = (int) (x * dm.density);
						aRect.y = (int) (y * dm.density);
						aRect.Guid = guid++;
						diffGroup.add(aRect);
					}
						break;
					}
					break;
				case XmlPullParser.TEXT:

					break;
				case XmlPullParser.END_TAG:

					break;
				case XmlPullParser.END_DOCUMENT:
					return diffGroup;
				}
				// 进入下一个元素并触发相应事件
			}
		} catch (Exception e) {
			// A missing or non-numeric attribute makes parseInt throw, so parsing stops and the
			// rectangles read so far are returned.
			e.printStackTrace();
		}
		parser.close();
		
		return diffGroup;
	}
	
	public int  getRawResId(String szName) {
		Resources res = this.mContext.getResources();
		int idFlag = res.getIdentifier(szName, "raw",this.mContext.getPackageName());
		// getIdentifier returns 0 when no raw resource has this name, and any non-positive id is
		// reported as 0.
		if (idFlag <= 0) {
			idFlag = 0;
		}
		return idFlag;
	}
	
	/**
	 * Every public field's int value is taken as an XML resource id. It is kept only if raw
	 * resources named after the field and the field plus "a" both exist: field p1 needs raw p1 and
	 * p1a.
	 */
	public List<GameRes> getDumpAllResourceIDs(Class<?> classType) {
		Field[] fIDs = classType.getFields();
		List<GameRes> grList=new Vector<GameRes>();
		int fID = 0;
		int sID = 0;
		int nID = 0;
		for (int i = 0; i < fIDs.length; i++) {
			Field fld = fIDs[i];

			try {

				// Fields that are not static ints throw here and are skipped by the catch.
				nID = fld.getInt(null);

				fID = this.getRawResId(fld.getName());
				sID = this.getRawResId(fld.getName()+"a");

				if (nID > 0 && fID > 0 && sID > 0) {
					GameRes gr=new GameRes();
					gr.firstRawResId=fID;
					gr.secondRawResId=sID;
					gr.xmlResId=nID;
					gr.resName=fld.getName();
					grList.add(gr);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return grList;
	}
	
	/**
	 * Capacity counts only the first element plus one delimiter, as a starting size; the builder
	 * grows as needed. An empty list gives an empty string.
	 */
	public static String join(List<? extends CharSequence> s, String delimiter) {
	    int capacity = 0;
	    int delimLength = delimiter.length();
	    Iterator<? extends CharSequence> iter = s.iterator();
	    if (iter.hasNext()) {
	        capacity += iter.next().length() + delimLength;
	    }

	    StringBuilder buffer = new StringBuilder(capacity);
	    iter = s.iterator();
	    if (iter.hasNext()) {
	        buffer.append(iter.next());
	        while (iter.hasNext()) {
	            buffer.append(delimiter);
	            buffer.append(iter.next());
	        }
	    }
	    return buffer.toString();
	}
	
	/**
	 * Example: {1,2,3} with "," gives "1,2,3"; an empty array gives an empty string.
	 */
	public static String join(int[] s, String delimiter) {
	    
	    StringBuilder buffer = new StringBuilder();
	    for (int i=0;i<s.length;i++){
	        if (i==0)
	        	buffer.append(s[i]);
	        else{
	        	buffer.append(delimiter);
	        	buffer.append(s[i]);
	        }
	    }
	    return buffer.toString();
	}
	
	public ImageViewOval getOval(int status, DiffData dd){
		
		ImageViewOval iv = new ImageViewOval(this.mContext, dd);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				dd.width, dd.height);
		llp.leftMargin = dd.x;
		llp.topMargin = dd.y;

		// Status 0 gives red, 2 gives yellow, and 1 or any other value gives green.
		int color = Color.GREEN;
		switch (status) {
		case 0:
			color = Color.RED;
			break;
		case 1:
			color = Color.GREEN;
			break;
		case 2:
			color = Color.YELLOW;
			break;
		}

		iv.setStrokeColor(color);
		iv.setImageResource(R.drawable.icon);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setLayoutParams(llp);
		iv.bringToFront();
		
		iv.setTag("oval");
		
		return iv;
	}

	public int getValues_x(int value_x){
		// Scales from a 480-pixel-wide reference: on a 720-wide screen, 100 becomes 150.
		return (int) ((GameConfig.screen_Width()/480.0f)*value_x);
	}
	
	public int getValues_y(int value_y){
		// Scales from an 800-pixel-high reference: on a 1280-high screen, 100 becomes 160.
		return (int) ((GameConfig.screen_Height()/800.0f)*value_y);
	}
}
