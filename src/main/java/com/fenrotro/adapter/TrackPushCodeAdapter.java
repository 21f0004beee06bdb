/*
 * Lists PushCode records, each row showing a QR code built from the record's code string, plus its
 * cc and at_site values as text. getView reuses a recycled row view when one is passed and looks
 * up the item by position. It then builds a QR bitmap at a size derived from 120 dp and fills the
 * three text views. A private helper composes a marker bitmap with red text over it; it reads the
 * width, height and imgMarker fields and stores its canvas bitmap in imgTemp.
 */
package com.fenrotro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotro.bean.PushCode;
import com.fenrotro.util.ZXingUtils;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackPushCodeAdapter 
 * @Description: 推码绑定物流的适配器
 */
@SuppressLint("InflateParams")
public class TrackPushCodeAdapter extends BaseAdapter {

	private Context context_track;
	private List<PushCode> lobj; 
	private LayoutInflater inflater;
	private int resouce;
	 /**
	  * Scratch bitmap replaced on each createDrawable call; width and height set its size, and
	  * Bitmap.createBitmap rejects zero or negative dimensions.
	  */
	 private Bitmap imgTemp;  
	private Bitmap imgMarker;  
	private int width;  
	private int height;  

	public TrackPushCodeAdapter(Context context_track, List<PushCode> lobj, int resouce) {
		this.context_track = context_track;
		this.lobj = lobj;
		this.resouce = resouce;
		inflater = (LayoutInflater) this.context_track.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lobj.size();
	}

	@Override
	public Object getItem(int position) {
		return lobj.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 120 dp at density 1.5 gives
        // 180.5, cast to 180.
        return (int) (dp * scale + 0.5f);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(resouce, null);
		}
		PushCode model = (PushCode) getItem(position);
		String code = model.getCode();
		// Concatenating with "" turns a null value into the text "null" instead of throwing, and
		// the same holds for at_site below.
		String cc =  model.getCc()+"";
		String at_sites = model.getAt_site()+"";
		// Keeps only the first ten characters, so a 14-character at_site is cut to 10 and shorter
		// values pass unchanged.
		if(at_sites.length()>10){
			at_sites=at_sites.substring(0, 10);
		}
		
		
		int p = dip2px(context_track,120);
		ImageView img_Code = (ImageView) convertView.findViewById(R.id.imagecode);
		// With p = 180 the QR bitmap is requested at 360 by 360 pixels, and it is generated again
		// on every rebind of a recycled row rather than cached.
		img_Code.setImageBitmap(ZXingUtils.createQRImage(code, 2*p, 2*p));
		
		TextView tv_cc = (TextView) convertView.findViewById(R.id.tv_cc);
		TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_at);
		tv_cc.setText(cc);
		tv_code.setText(code);
		tv_at.setText(at_sites);
		
		return convertView;
	}
	  
	    private Drawable createDrawable(String desc) { 
	    	 imgTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		     //在新的空位图上创建新的画布  
		     Canvas canvas = new Canvas(imgTemp);  
		     //新建笔  
		     Paint paint = new Paint();  
		     paint.setDither(true);  
		     paint.setFilterBitmap(true);  
		     //绘制新的图片  
		     Rect src = new Rect(0, 0, width, height);  
		     Rect dst = new Rect(0, 0, width, height);  
		     // Source and destination rects are the same size, so the top-left width by height
		     // region of imgMarker is copied without scaling.
		     canvas.drawBitmap(imgMarker, src, dst, paint);  
		       
		     Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
		     paintText.setTextSize(50);  

		//设置字体样式和字体粗细  
		paintText.setTypeface(Typeface.DEFAULT_BOLD);  
		paintText.setColor(Color.RED);  
		//drawText(String text, float x, float y, Paint paint)  x,y 为字体的左下坐标  
		if(desc.length()==1){  
		    // Placement depends on length: one character at size 50 starts 15 px left of centre,
		    // two start 28 px left, and three or more shrink to size 30 and sit 8 px higher.
		    canvas.drawText(desc, width/2-15, height/2+18, paintText);  
		}else if(desc.length()==2){  
		    canvas.drawText(desc, width/2-28, height/2+18, paintText);  
		}else{  
			paintText.setTextSize(30);  
		    canvas.drawText(desc, width/2-28, height/2+10, paintText);  
		    	  
		}  
		//绘制结束后，不要忘记restore Canvas  
		canvas.save();  
		canvas.restore(); 
		     
		    //实例化图片  
		    Drawable drawable = new BitmapDrawable(context_track.getResources(),imgTemp);
		   
			return drawable;  
	    
	    }
	  
 
}
