/*
 * Wraps a twitter4j client so the app can sign in to Twitter, post a status, read the signed-in
 * user and page through that user's friends, reporting each outcome to a listener with 0 meaning
 * success. The access token and secret live in NPPrefCtl, and initInstance copies them into the
 * client and sets the enabled flag. Posting, user info, friends, token and connection queries call
 * it first, so a pair saved in an earlier session is picked up. When not enabled, login shows
 * NPTwitterAuthDialog, which runs the OAuth exchange on this same client, saves the pair and calls
 * initInstance. Posting, user info and friends run on new threads, so those listeners are called
 * off the caller's thread.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

import twitter4j.PagableResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class NPTwitter extends NPSns {
    /**
     * Becomes true once a stored token pair has been applied to the client; it is set back to
     * false only in clearTwitterToken.
     */
    private boolean enabled = false; // 트위터 사용 사용여부
    /**
     * Friends-list cursor for the next getFriends call; -1 asks for the first page and is also
     * stored when no further page exists. It is shared between calls and written from the worker
     * thread.
     */
    private long nextPageOffset = -1;
    private Twitter twitter;
    private String callbackURL;
    private String consumerKey;
    private String consumerSecret;
    public NPTwitter(Context applicationContext, String consumerKey, String consumerSecret, String callbackURL) throws Exception {
        super(applicationContext);
        twitter = new TwitterFactory().getInstance();
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackURL = callbackURL;
        // twitter4j throws IllegalStateException if the instance already has a consumer set, so
        // the catch retries once on a new instance.
        try {
            twitter.setOAuthConsumer(consumerKey, consumerSecret);
        } catch (IllegalStateException e) {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(consumerKey, consumerSecret);
        }
    }

    public String getCallbackURL() { return this.callbackURL; }
    /**
     * The auth dialog reads the client through this getter, so the OAuth exchange and the access
     * token land on whatever instance this field holds at that moment.
     */
    public Twitter getTwitterInstance() { return twitter; }

    public boolean isEnabled() { return enabled; }
    /**
     * Returns true if already enabled, or if both stored values are non-empty and applying them
     * succeeds; returns false if either is empty or applying throws. Once enabled, further calls
     * do nothing and return true.
     */
    public boolean initInstance() {
        boolean ret = true;
        if(!isEnabled()) {
            String access_token = NPPrefCtl.getInstance().getTwitterToken();
            String secret_token = NPPrefCtl.getInstance().getTwitterSecretToken();
            NXLog.debug("access_token loaded");
            NXLog.debug("secret_token loaded");
            // Empty is what clearTwitterToken stores, so an empty half means there is no session
            // to restore.
            if ("".equals(access_token) || "".equals(secret_token)) {
                ret = false;
            } else {
                try {
                    twitter.setOAuthAccessToken(new AccessToken(access_token, secret_token));
                    enabled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Only the flag and the stored pair are cleared; the client keeps any access token it holds,
     * so login and logout create a new client after calling this.
     */
    private void clearTwitterToken() {
        enabled = false;
        NPPrefCtl.getInstance().setTwitterToken("");
        NPPrefCtl.getInstance().setTwitterSecretToken("");
    }


    /**
     * The enabled check below stands in for initInstance's return value; both report the same
     * thing.
     */
    public void sendPost(final String msg, final NPAccount.NPListener listener) {

        initInstance();

        // Sns 인스턴스가 생성되지 않았거나 로그인유져가 존재하지 않을경우 미로그인으로 처리
        if (!isEnabled()) {
            if(listener != null) listener.onResult(new NPResult(NPResult.CODE_TWITTER_NOT_ENABLED,"twitter not enabled", "twitter not enabled"));
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // updateStatus is a blocking network call, which Android does not allow on the
                    // main thread.
                    Status status = twitter.updateStatus(msg);
                    if(status == null){
                        if (listener != null) listener.onResult(new NPResult(NPResult.CODE_SNS_POST_FAILED, "return status is null", "return status is null"));
                    }else{
                        // On success the listener receives code 0 and the text Twitter returned
                        // for the posted status.
                        if (listener != null) listener.onResult(new NPResult(0,status.getText()));
                    }
                } catch (TwitterException e) {
                    e.printStackTrace();
                    if(listener != null) listener.onResult(new NPResult(NPResult.CODE_SNS_POST_FAILED, "updateStatus failed",e.toString()));
                }
            }
        });
        thread.start();
    }

    private String getAccessToken() {
        return NPPrefCtl.getInstance().getTwitterToken();
    }
    private String getAccessTokenSecret() {
        return NPPrefCtl.getInstance().getTwitterSecretToken();
    }

    /**
     * Returns the numeric user id as a decimal string, or null when twitter4j throws either
     * exception.
     */
    public String getID(){
        try {
            return "" + twitter.getId();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getServiceName() {
        return "twitter";
    }

    /**
     * An enabled session answers at once with the id and stored pair. Otherwise the old pair is
     * cleared, a fresh client with only the consumer credentials is built and the auth dialog is
     * shown. nxListener turns a successful dialog result into the same three-key bundle, and
     * passes failures through unchanged.
     */
    @Override
    public void login(final Activity activity, final NPSnsListener listener) {
        if(activity == null){
            if(listener != null) listener.onResult(NPResult.CODE_TWITTER_AUTH_FAIL, "wrong activity", null);
            return;
        }
        if(isEnabled()) {
            Bundle retbundle = new Bundle();
            retbundle.putString("KEY_ID", getID());
            retbundle.putString("KEY_ACCESSTOKEN", getAccessToken());
            retbundle.putString("KEY_SECRETTOKEN", getAccessTokenSecret());
            listener.onResult(0, "", retbundle);
        } else {
            clearTwitterToken();
            NPSnsListener nxListener = new NPSnsListener() {
                @Override
                public void onResult(int errorCode, String errorDetail, Bundle retbundle) {
                    if(errorCode == 0) {
                        Bundle retbundle2 = new Bundle();
                        retbundle2.putString("KEY_ID", getID());
                        retbundle2.putString("KEY_ACCESSTOKEN", getAccessToken());
                        retbundle2.putString("KEY_SECRETTOKEN", getAccessTokenSecret());
                        listener.onResult(0, "", retbundle2);
                    } else {
                        listener.onResult(errorCode, errorDetail, retbundle);
                    }
                }
            };


            // The dialog fetches its request token through getTwitterInstance on show, so the new
            // client must be in place before dialog.show().
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(consumerKey, consumerSecret);
            NPTwitterAuthDialog dialog = new NPTwitterAuthDialog(activity, this, nxListener);
            dialog.show();
        }
    }

    @Override
    public void logout(Context applicationContext,final NPSnsListener listener) {
        // The listener is told of success before the client is replaced; all of this runs
        // synchronously.
        clearTwitterToken();

        if (listener != null) listener.onResult(0,"",null);

        // A new instance drops any access token the old one held but keeps the consumer key and
        // secret.
        this.twitter = new TwitterFactory().getInstance();
        this.twitter.setOAuthConsumer(consumerKey, consumerSecret);
    }

    @Override
    public void getUserInfo(Context applicationContext, final NPSnsListener listener) {

        initInstance();

        if( !isEnabled() ) {
            if(listener != null) listener.onResult(NPResult.CODE_TWITTER_NOT_ENABLED, "twitter not enabled", null);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Two lookups: getId for the signed-in account's id, then showUser for its
                    // profile.
                    User user = twitter.showUser(twitter.getId());

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_ID", "" + user.getId());
                    bundle.putString("KEY_PERSON_NAME", user.getScreenName());
                    bundle.putString("KEY_PICTURE_URL", "" + user.getProfileImageURL());
                    // KEY_GENDER is always 3 here, whatever the account.
                    bundle.putInt("KEY_GENDER", 3);
                    if(listener != null) listener.onResult(0, "", bundle);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    if(listener != null) listener.onResult(NPResult.CODE_TWITTER_SHOW_USER_FAILED, e1.toString(), null);
                } catch (TwitterException e1) {
                    e1.printStackTrace();
                    if(listener != null) listener.onResult(NPResult.CODE_TWITTER_SHOW_USER_FAILED, e1.toString(), null);
                }
            }
        });
        thread.start();
    }

    /**
     * isNext false restarts from the first page; true continues from the cursor the previous call
     * saved. Pages hold up to 100 users. Example: call 1 (isNext false) uses cursor -1 and, if
     * more exist, saves getNextCursor(); call 2 (isNext true) fetches that page; on the last page
     * the cursor resets to -1 and hasNext false is reported, so another isNext true call starts
     * over.
     */
    @Override
    public void getFriends(Context applicationContext, boolean isNext, final NPSnsFriendsListener listener) {
        if( !initInstance() ) {
            if(listener != null) listener.onResult(NPResult.CODE_TWITTER_NOT_ENABLED, "twitter not enabled", false, null);
            return;
        }

        if( !isNext ) nextPageOffset = -1;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    PagableResponseList<User> friendsList= twitter.getFriendsList(twitter.getId(), nextPageOffset, 100);

                    ArrayList<NPSnsUser> friends = new ArrayList<NPSnsUser>();
                    for (int i = 0; i < friendsList.size(); i++) {
                        User tUser = friendsList.get(i);

                        NPSnsUser nxToUser = new NPSnsUser();
                        nxToUser.memID = "" + tUser.getId();
                        nxToUser.name = tUser.getName();
                        nxToUser.accountName = tUser.getScreenName();
                        nxToUser.pictureURL = tUser.getProfileImageURL();

                        friends.add(nxToUser);
                    }
                    if( friendsList.hasNext() ) {
                        nextPageOffset = friendsList.getNextCursor();
                    } else {
                        nextPageOffset = -1;
                    }
                    // The third argument tells the caller whether another page can be fetched with
                    // isNext true.
                    listener.onResult(0,"",friendsList.hasNext(),friends);

                } catch (IllegalStateException e) {
                    listener.onResult(NPResult.CODE_TWITTER_GET_FRIENDS_FAIL,e.toString(),false,null);
                } catch (TwitterException e) {
                    listener.onResult(NPResult.CODE_TWITTER_GET_FRIENDS_FAIL,e.toString(),false,null);
                }
            }
        });
        thread.start();
    }

    /**
     * Answers synchronously from NPPrefCtl with the service name and the stored pair; no network
     * call is made.
     */
    @Override
    public void getAccessToken(Context applicationContext, NPSnsListener listener) {
        if( !initInstance() ) {
            if(listener != null) listener.onResult(NPResult.CODE_TWITTER_NOT_ENABLED, "twitter not enabled", null);
        }else{
            Bundle tokenData = new Bundle();
            tokenData.putString("KEY_SNS_NAME","twitter");
            tokenData.putString("KEY_ACCESSTOKEN", this.getAccessToken());
            tokenData.putString("KEY_SECRETTOKEN", this.getAccessTokenSecret());

            if(listener != null) listener.onResult(0,"twitter get token success", tokenData);
        }
    }

    /**
     * Answers from local state only: code 0 if enabled or if a stored pair can be applied now,
     * without asking Twitter whether the token is still valid.
     */
    @Override
    public void isConnect(Context applicationContext, NPSnsListener listener) {
        if (this.isEnabled() ){
            listener.onResult(0, "", null);
        }else {
            if(this.initInstance()){
                listener.onResult(0, "", null);
            }else {
                listener.onResult(NPResult.CODE_TWITTER_NOT_ENABLED, "not connected", null);
            }
        }
    }
}
