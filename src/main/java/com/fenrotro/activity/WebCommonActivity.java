/*
 * Shows a web page in a full-screen WebView, with its title and URL read from fbundle under the
 * TITLE and URL keys. initData inflates the layout and sets up the WebView, and getData loads the
 * URL, so getData relies on initData having already assigned webDesc. The top-left button finishes
 * the activity, and the progress bar hides once loading reaches 100.
 */
package com.fenrotro.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldavio.jyjyhk.R;

/**
 * 通用webView容器
 */
public class WebCommonActivity extends BaseActivity {

	public static final String TITLE = "title";
	public static final String URL = "url";
	
	private WebView webDesc;
	private TextView topLeftBtn;
    private ProgressBar progressBar;
    
	@Override
	protected void initData() {
		super.initData();
		setContentView(R.layout.webcommon);

		String title = fbundle.getString(TITLE);
		TextView tv_title = (TextView) findViewById(R.id.topTitle);
		tv_title.setText(title);
		
		topLeftBtn = (TextView) findViewById(R.id.topLeftBtn);
		topLeftBtn.setBackgroundResource(R.drawable.btn_back_normal);

		topLeftBtn.setOnClickListener(listener);
		
		webDesc = (WebView) findViewById(R.id.web_desc);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		WebSettings webSettings = webDesc.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Initial scale 25 (percent), together with a wide viewport, opens the page zoomed out to
		// fit; zoom support and the built-in controls allow pinch zoom after that.
		webDesc.setInitialScale(25); 
		webDesc.getSettings().setUseWideViewPort(true);
		webDesc.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at 100 and never shown again, so later navigations show
				// no progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
			
		});
		webDesc.setWebViewClient(new WebViewClient() {
			 @Override
	         public void onReceivedSslError(WebView view,
	                 SslErrorHandler handler, SslError error) {
	             super.onReceivedSslError(view, handler, error);
	         }
		});	
	}

	@Override
	protected void getData() {
		super.getData();
		String url = fbundle.getString(URL);
		webDesc.loadUrl(url);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// This listener is attached only to topLeftBtn, so any other id falls through to the
			// default case and nothing happens.
			switch (view.getId()) {
			case R.id.topLeftBtn:
				finish();
				break;
			default:
				break;
			}
		}

	};
}
