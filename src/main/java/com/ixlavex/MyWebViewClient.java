package com.ixlavex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Cliente de los WebView de los banners en versiones viejas: el banner se carga en el WebView y
 * un enlace tocado se abre fuera de la app.
 */
public class MyWebViewClient extends WebViewClient {

	private final Activity activity;

	public MyWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
		return true;
	}
}
