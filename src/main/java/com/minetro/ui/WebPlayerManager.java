/*
 * Runs a WebView that loads a page and picks up the video stream addresses the page uses. Each
 * address is sent to a caller's Handler as a Message whose what is the stored code and whose
 * Bundle holds the URL under "date". initWebView must run first, and startPlayback or
 * startProxiedPlayback sets the handler that all three detection paths use: navigation, resource
 * requests and console messages. FullscreenChromeClient swaps the WebView for the page's
 * fullscreen view inside the same container.
 */
package com.minetro.ui;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.minetro.util.Logger;

public class WebPlayerManager
{
    private FrameLayout fullscreenContainer = null;
    private WebView webView = null;
    private WebChromeClient chromeClient = null;
    private View customView = null;
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    /**
     * Set by the start methods; loadHidden reuses whatever handler and code were set last.
     */
    private Handler messageHandler;
    private int messageWhat;

    public static WebPlayerManager instance;

    public static WebPlayerManager getInstance()
    {
        if (instance == null)
        {
            instance = new WebPlayerManager();
        }
        return instance;
    }

    /**
     * Must be called before any other method, since they all use the views found here.
     */
    public void initWebView(Activity activity, int webviewId, int containerId)
    {
        fullscreenContainer = (FrameLayout) activity.findViewById(containerId);
        webView = (WebView) activity.findViewById(webviewId);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new VideoWebViewClient());
        chromeClient = new FullscreenChromeClient();
        webView.setWebChromeClient(chromeClient);
        // 关闭webview中缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 隐藏webview滚动条
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示

        // The suffix is added to the default agent, so servers can tell this app's requests apart.
        String ua = webView.getSettings().getUserAgentString();
        ua += " Rong/2.0";
        webView.getSettings().setUserAgentString(ua);

        // 禁用缩放
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode is only available from API 21; it lets https pages load http
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    public void startPlayback(Handler handler, int message, String initialUrl)
    {
        messageWhat = message;
        messageHandler = handler;
        webView.setVisibility(View.VISIBLE);
        webView.clearFocus();
        webView.setFocusable(false);
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.clearFocus();
        fullscreenContainer.setFocusable(false);
        webView.loadUrl(initialUrl);
    }

    public void startProxiedPlayback(Handler handler, int message, String initialUrl)
    {
        messageWhat = message;
        messageHandler = handler;
        webView.setVisibility(View.VISIBLE);
        webView.clearFocus();
        webView.setFocusable(false);
        fullscreenContainer.setVisibility(View.VISIBLE);
        fullscreenContainer.clearFocus();
        fullscreenContainer.setFocusable(false);
        // initialUrl is encoded as the value of the url parameter.
        String url = "http://parser.example/jx.php?url=" + Uri.encode(initialUrl);
        webView.loadUrl(url);
    }

    /**
     * Detection keeps running while the views are hidden, so addresses still reach the last
     * handler.
     */
    public void loadHidden(String url)
    {
        webView.loadUrl(url);
        webView.setVisibility(View.GONE);
        fullscreenContainer.setVisibility(View.GONE);
    }

    /**
     * Substring check anywhere in the URL, query included, for HLS playlists, MP4 files or two
     * fixed parser endpoints.
     */
    public boolean isVideoUrl(String url)
    {
        if (url.contains(".m3u8") || url.contains(".mp4") || url.contains("660e.com/md/url.php?xml=") || url.contains("jx.618g.com/md/url.php?xml="))
        {
            return true;
        }
        return false;
    }

    public boolean isVideoMessage(String msg)
    {
        if (msg.contains(" video '"))
        {
            return true;
        }
        return false;
    }

    public String stripProxyPrefix(String url)
    {
        String ret = url;
        if (ret.contains("660e.com/m3u8.php?url="))
        {
            ret = ret.replace("http://660e.com/m3u8.php?url=", "");
            ret = ret.replace("https://660e.com/m3u8.php?url=", "");
        }
        if (ret.contains("jx.618g.com/m3u8.php?url="))
        {
            ret = ret.replace("http://jx.618g.com/m3u8.php?url=", "");
            ret = ret.replace("https://jx.618g.com/m3u8.php?url=", "");
        }
        return ret;
    }

    public class VideoWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.log("shouldOverrideUrlLoading Url:" + url);
            if (isVideoUrl(url))
            {
                url = stripProxyPrefix(url);
                Message message = new Message();
                message.what = messageWhat;
                Bundle data = new Bundle();
                data.putString("date", url);
                message.setData(data);
                messageHandler.sendMessage(message);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            Logger.log("shouldInterceptRequest Url:" + url);
            if (isVideoUrl(url))
            {
                url = stripProxyPrefix(url);
                Message message = new Message();
                message.what = messageWhat;
                Bundle data = new Bundle();
                data.putString("date", url);
                message.setData(data);
                messageHandler.sendMessage(message);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Pages or resources with certificate errors are not loaded.
            handler.cancel();
        }
    }

    public class FullscreenChromeClient extends WebChromeClient
    {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            if (customView != null)
            {
                callback.onCustomViewHidden();
                return;
            }

            fullscreenContainer.removeView(webView);
            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView()
        {
            if (customView == null)
            {
                return;
            }

            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.addView(webView);
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            Logger.log("message:" + consoleMessage.message());
            Logger.log("sourceId:" + consoleMessage.sourceId());
            Logger.log("lineNumber:" + consoleMessage.lineNumber());
            if (isVideoMessage(consoleMessage.message()))
            {
                String url = consoleMessage.message().split("video '")[1].split("'.")[0];
                url = stripProxyPrefix(url);
                Message message = new Message();
                message.what = messageWhat;
                Bundle data = new Bundle();
                data.putString("date", url);
                message.setData(data);
                messageHandler.sendMessage(message);
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
