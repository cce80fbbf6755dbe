/*
 * Loads the url extra in a JavaScript-enabled WebView titled by the title extra. The static
 * payType is a hand-off: the starter sets it before launch, and onCreate copies it into this
 * instance before clearing it.
 */
package com.sdk.aiqu.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an order's page. Coming back it answers 300 after a welfare-coin ("flb") page and 500 after
 * an H5 page, the codes ChargeActivity's onActivityResult waits for.
 */
public class OrderWebViewActivity extends BaseActivity {
    /** The kind of the next page: "flb" for welfare coins; read once by that page. */
    public static String payType;
    private String pagePayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagePayType = payType;
        // Cleared so a later page opened without setting payType reads null and answers 500.
        payType = null;
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // Any value other than "flb", null included, answers 500; back always closes the page
        // instead of stepping back through web history.
        setResult("flb".equals(pagePayType) ? 300 : 500);
        finish();
    }
}
