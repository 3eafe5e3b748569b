/*
 * Shows a full-screen dialog holding a WebView that walks the user through Twitter's OAuth sign-in
 * for an NPTwitter instance. When the dialog appears, a worker thread gets a request token from
 * the NPTwitter client, saves its token and secret in NPPrefCtl and loads the authorization page
 * on the UI thread. The WebViewClient checks each page start against the callback URL. A denied
 * redirect reports cancellation. A redirect with oauth_verifier starts a thread that trades the
 * saved request token for an access token, stores it and calls NPTwitter.initInstance before
 * reporting success. Back press, a missing verifier and token failures go to the same
 * NPSnsListener.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class NPTwitterAuthDialog extends Dialog {

    //  공통
    static final float[] DIMENSIONS_DIFF_LANDSCAPE = { 20, 60 };
    static final float[] DIMENSIONS_DIFF_PORTRAIT = { 40, 60 };
    /**
     * Shared layout params that make the WebView fill its padded container.
     */
    static final FrameLayout.LayoutParams FILL = 	new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    static final int FB_BLUE = 0xFF6D84B4;
    static final String FB_ICON = "icon.png";
    static final String DISPLAY_STRING = "touch";

    private String mUrl;
    private NPSnsListener mListener;
    /**
     * Copied from the NPTwitter at construction; onPageStarted matches redirects against it by
     * prefix.
     */
    private String callbackURL;
    private NPTwitter sns;
    private FrameLayout mContent;
    private WebView mWebView;
    private ProgressDialog mSpinner;
    private ImageView mCrossImage;
    /**
     * Used to post WebView work to the UI thread, since Android requires WebView calls to happen
     * there.
     */
    private Activity activity;

    /**
     * Only the three-argument constructor sets the NPTwitter, listener, activity and callback URL
     * the sign-in flow reads.
     */
    public NPTwitterAuthDialog(Context context) {
        super(context);
    }

    public NPTwitterAuthDialog(Activity activity, NPTwitter nxSnsTwitter, NPSnsListener listener) {
        super( activity, android.R.style.Theme_Translucent_NoTitleBar );
        mListener = listener;
        sns = nxSnsTwitter;
        this.activity = activity;
        this.callbackURL = nxSnsTwitter.getCallbackURL();
    }

    /**
     * Called from the access-token thread, which cannot touch the WebView directly, so stopLoading
     * is posted to the UI thread.
     */
    private void stopWebview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();

            }
        });
    }

    /**
     * 다이얼로그 창에서 뒤로가기 키를 눌렀을 때.
     */
    @Override
    public void onBackPressed(){
        // Back dismisses the dialog and reports CODE_LOGIN_USER_CANCELED, as a denied sign-in does.
        super.onBackPressed();
        if(mListener != null) mListener.onResult(NPResult.CODE_LOGIN_USER_CANCELED,"cancel", null);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Spinner shown while the request token is being fetched.
        mSpinner = new ProgressDialog( getContext() );
        mSpinner.requestWindowFeature( Window.FEATURE_NO_TITLE );
        mSpinner.setMessage( "Loading..." );

        // Android rejects window features requested after content is added, so this must come
        // before addContentView at the end of onCreate.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContent = new FrameLayout(getContext());
        // The token fetch starts only once the dialog is visible, so the spinner can appear over
        // it.
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                mSpinner.show();

                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // Uses the client NPTwitter holds when the dialog shows; login
                            // replaces it just before show().
                            final RequestToken requestToken = sns.getTwitterInstance().getOAuthRequestToken();

                            // The pair is saved because the access-token exchange later rebuilds
                            // the RequestToken from NPPrefCtl; this local object does not reach
                            // that thread.
                            NPPrefCtl.getInstance().setTwitterRequestToken(requestToken.getToken());
                            NPPrefCtl.getInstance().setTwitterRequestSecretToken(requestToken.getTokenSecret());

                            mSpinner.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The authorization page replaces the placeholder text set in
                                    // setUpWebView.
                                    mWebView.loadUrl( requestToken.getAuthorizationURL() );

                                    NXLog.debug("requestToken auth url : " + requestToken.getAuthorizationURL() );
                                }
                            });


                        } catch (TwitterException e) {
                            mSpinner.dismiss();
                            e.printStackTrace();
                            // Both catches report CODE_TWITTER_GET_REQUEST_TOKEN_FAIL and close
                            // the dialog.
                            if(mListener != null) mListener.onResult(NPResult.CODE_TWITTER_GET_REQUEST_TOKEN_FAIL, e.toString(), null);
                            dialog.dismiss();
                        } catch( Exception e){
                            mSpinner.dismiss();
                            e.printStackTrace();
                            if(mListener != null) mListener.onResult(NPResult.CODE_TWITTER_GET_REQUEST_TOKEN_FAIL, e.toString(), null);
                            dialog.dismiss();
                        }
                    }
                });
                thread.start();
            }

        });
        // A margin of 20 becomes 20 pixels of padding on every side of the WebView.
        setUpWebView(20);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void setUpWebView( int margin ) {
        LinearLayout webViewContainer = new LinearLayout( getContext() );
        mWebView = new WebView( getContext() );
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setWebViewClient( webViewClient );
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Placeholder shown until the authorization URL arrives from the token thread.
        mWebView.loadData( "Loading...", "text/plain", "UTF8" );
        mWebView.setLayoutParams( FILL );
        webViewContainer.setPadding( margin, margin, margin, margin );
        webViewContainer.addView( mWebView );
        mContent.addView( webViewContainer );
    }

    /**
     * Checking in onPageStarted catches the callback redirect as navigation begins, and
     * stopLoading keeps the callback page from loading.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXLog.debug(url);

            // The denial check must come first, because a denied redirect also starts with
            // callbackURL and would otherwise reach the verifier branch.
            if(url.startsWith(callbackURL+"?denied=") ||
                    url.startsWith(callbackURL+"/?denied=")){
                view.stopLoading();
                dismiss();
                mListener.onResult(NPResult.CODE_LOGIN_USER_CANCELED,"cancel", null);
                return;
            }

            if (url.startsWith(callbackURL)) {
                // Example with callback C: "C?oauth_token=a&oauth_verifier=b" becomes
                // "?oauth_token=a&oauth_verifier=b" and splits into ["",
                // "oauth_token=a&oauth_verifier=b"], length 2. A URL without a query gives length
                // 1 and an empty map, and more than one '?' gives length over 2.
                String[] urlParameters = url.replace(callbackURL, "").split("\\?");

                HashMap<String, String> args = new HashMap<String, String>();

                NXLog.debug("twitter args process");

                if(urlParameters.length > 2) {
                    //파싱오류
                    view.stopLoading();
                    mListener.onResult(NPResult.CODE_TWITTER_GET_TOKEN_FAIL,"Login Failed", null);
                    dismiss();
                    return;
                } else if( urlParameters.length == 2 ) {

                    args = parseQueryString( urlParameters[1] );
                }

                NXLog.debug("twitter args process = " + args.toString() );
                final String oauthVerifier = args.get("oauth_verifier");
                view.stopLoading();
                // Null covers both a URL with no query and a query without oauth_verifier.
                if( oauthVerifier == null ) {
                    //파싱오류
                    mListener.onResult(NPResult.CODE_TWITTER_GET_TOKEN_FAIL,"oauth verifier is null", null);
                    dismiss();
                } else {

                    // The same client that issued the request token must do the exchange.
                    final Twitter twitter = sns.getTwitterInstance();

                    NXLog.debug("twitter thread start  ");

                    Thread oauthAccessTokenThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The RequestToken is rebuilt from the values onShow saved, and
                                // the verifier comes from the redirect.
                                AccessToken accessToken = twitter.getOAuthAccessToken( new RequestToken(NPPrefCtl.getInstance().getTwitterRequestToken(), NPPrefCtl.getInstance().getTwitterRequestSecretToken() ) ,oauthVerifier);

                                // A null token is only logged; no listener call follows.
                                if(accessToken == null) {
                                    NXLog.debug("accessToken null");
                                } else {
                                    NXLog.debug("accessToken received");
                                    // The pair must be saved before initInstance, which reads it
                                    // back from NPPrefCtl; login cleared the enabled flag, so this
                                    // call loads and applies the new pair.
                                    NPPrefCtl.getInstance().setTwitterToken(accessToken.getToken());
                                    NPPrefCtl.getInstance().setTwitterSecretToken(accessToken.getTokenSecret());

                                    twitter.setOAuthAccessToken(accessToken);
                                    sns.initInstance();
                                    stopWebview();
                                    // Runs on this worker thread; login's wrapper then calls getID
                                    // and builds the result bundle here too.
                                    mListener.onResult(0,"Login Success", null);
                                }
                            } catch( TwitterException e) {
                                e.printStackTrace();
                                stopWebview();
                                mListener.onResult(NPResult.CODE_TWITTER_TOKEN_SETUP_FAIL, e.toString(), null);
                            }
                        }
                    });

                    // The dialog closes right after the exchange thread starts without waiting for
                    // it; the outcome arrives later through the listener.
                    oauthAccessTokenThread.start();
                    mSpinner.dismiss();
                    view.stopLoading();
                    dismiss();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            NXLog.debug(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NXLog.debug(url);
            super.onPageFinished(view, url);
        }
    };

    /**
     * Splits on '&' and then '=', keeping only pairs that split into exactly two parts; values are
     * URL-decoded, keys are not, and a later duplicate key overwrites an earlier one. Example:
     * "a=1&b&c=x=y&d=" yields {a=1}, since "b" and "d=" give one part and "c=x=y" gives three.
     */
    public static HashMap<String, String> parseQueryString(String queryString)
    {
        HashMap<String, String> retMap = new HashMap<String, String>();
        String[] sets = queryString.split("&");
        for(int i=0; i<sets.length; i++)
        {
            String[] kvPair = sets[i].split("=");
            if(kvPair.length == 2)
            {
                try {
                    retMap.put(kvPair[0], URLDecoder.decode(kvPair[1], "UTF8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return retMap;
    }
}
