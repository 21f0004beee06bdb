/*
 * Lists CoNews items, each row showing a title, a remark rendered from HTML and a time string. The
 * list can be read and replaced through getLnews and setLnews. getView reuses a recycled row when
 * one is passed and fills three text views from the item at that position. Two private helpers
 * work on bitmaps and views. One draws red text over a marker bitmap held in fields. The other
 * swaps every link span in a TextView for a subclass that draws links bold and without underline.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrotro.bean.CoNews;
import com.teldavio.jyjyhk.R;

import java.util.List;

/**
 * @ClassName: TrackPushNewsAdapter 
 * @Description: 承运商推送信息
 */
@SuppressLint("InflateParams")
public class TrackPushNewsAdapter extends BaseAdapter {

	private Context context_track;
	private List<CoNews> lnews; 
	private LayoutInflater inflater;
	private int resouce;
	 private Bitmap imgTemp;  
	private Bitmap imgMarker;  
	private int width;  
	private int height;  
	public List<CoNews> getLnews() {
		return lnews;
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged, so the caller must do
	 * that for the ListView to redraw with the new list.
	 */
	public void setLnews(List<CoNews> lnews) {
		this.lnews = lnews;
	}

	public TrackPushNewsAdapter(Context context_track, List<CoNews> lnews,
			int resouce) {
		this.context_track = context_track;
		this.lnews = lnews;
		this.resouce = resouce;
		inflater = (LayoutInflater) this.context_track.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lnews.size();
	}

	@Override
	public Object getItem(int position) {
		return lnews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(resouce, null);
		}
		
		CoNews model = (CoNews) getItem(position);
		
		String title = model.getTitle();
		
		String remark = model.getRem();
		String at= model.getAt();
		
		TextView tv_expNo = (TextView) convertView.findViewById(R.id.tv_exp_number);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_status_content);
		TextView tv_at = (TextView) convertView.findViewById(R.id.tv_status_time);
		tv_expNo.setText(title);	
		// Html.fromHtml turns tags in the remark into styled spans, so markup such as bold text or
		// links displays formatted instead of as raw tags.
		tv_content.setText(Html.fromHtml(remark));	
		tv_at.setText(at);	
		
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
		     canvas.drawBitmap(imgMarker, src, dst, paint);  
		       
		     Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
		     // Text is drawn after the marker so it lands on top; this size of 50 applies to one
		     // or two characters and is replaced by 30 in the last branch.
		     paintText.setTextSize(50);  

		//设置字体样式和字体粗细  
		paintText.setTypeface(Typeface.DEFAULT_BOLD);  
		paintText.setColor(Color.RED);  
		//drawText(String text, float x, float y, Paint paint)  x,y 为字体的左下坐标  
		if(desc.length()==1){  
		    // Same baseline as the two-character case, but starting 13 px further right because a
		    // single glyph is narrower.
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
	    private void stripUnderlines(TextView textView) {
	        // Copies the view's current text into a mutable SpannableString, so this must run
	        // after the text has been set; spans on the copy can then be edited and written back.
	        SpannableString s = new SpannableString(textView.getText());
	        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
	        for (URLSpan span: spans) {
	            // Start and end are read before removeSpan, because a span no longer has a
	            // position once removed.
	            int start = s.getSpanStart(span);
	            int end = s.getSpanEnd(span);
	            s.removeSpan(span);
	            span = new URLSpanNoUnderline(span.getURL());
	            // The replacement covers the same range with the same URL, so tapping still opens
	            // the link; only its drawing changes.
	            s.setSpan(span, start, end, 0);
	        }
	        textView.setText(s);
	    }
	    private class URLSpanNoUnderline extends URLSpan {
	        public URLSpanNoUnderline(String url) { super(url); }
	        /**
	         * super.updateDrawState applies the link colour and underline first, and the two calls
	         * after it turn underline off and fake bold on, so this order must stay.
	         */
	        @Override public void updateDrawState(TextPaint ds) {
	            super.updateDrawState(ds);
	            ds.setFakeBoldText(true);
	            ds.setUnderlineText(false);
	        }
	    }
}
