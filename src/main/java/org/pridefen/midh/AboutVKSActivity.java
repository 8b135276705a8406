/*
 * Shows a web page in a WebView with JavaScript and zoom controls enabled, with a progress bar
 * visible until the first page finishes loading. The inner client keeps every clicked link inside
 * the same view and hides the bar when a page finishes.
 */
package org.pridefen.midh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AboutVKSActivity extends Activity {

	WebView WebAbout;
	String url="http://www.maker.example/aboutus.html";
	ProgressBar pgbBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_vks);

		WebAbout=(WebView)findViewById(R.id.webView);
		pgbBar=(ProgressBar)findViewById(R.id.progressBar);
		pgbBar.setVisibility(View.VISIBLE);
		WebAbout.getSettings().setJavaScriptEnabled(true); // enable java script
        WebAbout.getSettings().setSupportZoom(true);
        WebAbout.getSettings().setBuiltInZoomControls(true);
        WebAbout.setWebViewClient(new AboutWebViewClient());
		WebAbout.loadUrl(url);

	}
	private class AboutWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, final String url) {

            // Nothing shown here makes the bar visible again, so later loads from clicked links
            // run without it.
            pgbBar.setVisibility(View.GONE);
            pgbBar.setProgress(100);
            super.onPageFinished(view, url);

        }
    }

}
