package app.ui;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.StringUtil;

import java.util.function.Consumer;

/**
 * Shows an HTML page the app writes and hands each link tap or form submission, instead of
 * following it, to the listener (with the address the page resolved it to).
 */
public class ContentView extends WebView {
  public ContentView(Context context, Consumer<String> linkListener) {
    super(context);
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        linkListener.accept(request.getUrl().toString());
        return true;
      }

      @Override
      @SuppressWarnings("deprecation")
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        linkListener.accept(url);
        return true;
      }
    });
  }

  public void clear() {
    clearHistory();
    loadUrl("about:blank");
  }

  public void loadHtml(String html) {
    loadDataWithBaseURL(StringUtil.PAGE_BASE_URL, html, "text/html", "UTF-8", null);
  }
}
