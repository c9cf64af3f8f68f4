/*
 * Shows the help manual in a WebView and picks the Russian or English page from the "languages"
 * value in the "Language" preferences. A value of 0 follows the system locale, 1 forces English
 * and 2 forces Russian; any other value loads no page. Links open inside the same view, and the
 * back key steps back through the view's history before it closes the screen.
 */
package hsl.p2pipcam.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import digma.p2pipcamvl.R;

import java.util.Locale;

public class SoftHelpActivity extends BaseActivity {

	private WebView aboutView;
	private SharedPreferences pref;
	private int languages = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_help);
		pref = this.getSharedPreferences("Language", MODE_PRIVATE);
		// Defaults to 0, so the system locale decides until a language has been stored.
		languages = pref.getInt("languages", 0);
		initHeaderView();
		hideFunction();
		setBackText(getResources().getString(R.string.back));
		setTitleText(getResources().getString(R.string.soft_help_str));
		aboutView = (WebView) findViewById(R.id.aboutid);
		WebSettings settings = aboutView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		if (languages == 0) {
			if (Locale.getDefault().getLanguage().toString()
					.equals("ru")
					|| Locale.getDefault().getLanguage().toString()
							.equals("ru_RU")) {
				aboutView.loadUrl("https://docs.vendor.example/cam/um_ru.html");	
			} else {
				aboutView.loadUrl("https://docs.vendor.example/cam/um_en.html");
			}
		} else if (languages == 1) {
			aboutView.loadUrl("https://docs.vendor.example/cam/um_en.html");		
		} else if (languages == 2) {
			aboutView.loadUrl("https://docs.vendor.example/cam/um_ru.html");
		}
		aboutView.setWebViewClient(new webViewClient());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && aboutView.canGoBack()) {
			aboutView.goBack();
			return true;
		}
		// Any other key, or back with no history left, closes the screen; returning false reports
		// the event as not handled.
		this.finish();
		return false;
	}
}
