/*
 * Keeps account and login state in one app-wide SharedPreferences file, reached through a lazily
 * built singleton. Values for a login in progress are kept under "temp_" keys, and
 * copyFromTempKeys copies them to the main keys. Every setter commits at once through one shared
 * editor, and getters fall back to -1 for login types, 0 for npsn and "" for strings. A few values
 * are stored through NXMPCrypto, and withdrawal data is kept only in memory.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.callalin.crypto.NXMPCrypto;

public class NPPrefCtl{
	/**
	 * The file name is "NPlay.<clientId>", or "NPlay" alone when clientId is null.
	 */
	private String NAME = "NPlay";
	/**
	 * All setters share this one editor, and each one calls commit, so the value is written before
	 * the setter returns.
	 */
	private SharedPreferences.Editor editor;
	private Context context;
	private static NPPrefCtl instance;
	private String clientId;
	private SharedPreferences pref;
	private String customerService;
	private String endingBanner;
	/**
	 * Held in memory only and never written to the preferences file, so it is gone once the
	 * process ends.
	 */
	public String withDrawalUserInfo = null;
	
	/**
	 * The constructor does not touch storage; the file is opened on the first get or set.
	 */
	public NPPrefCtl(Context pContext,String pClientId){
		context = pContext;
		clientId = pClientId;
		
	}
	
	private SharedPreferences getPref() {
		if (pref == null) {
			synchronized (NPPrefCtl.class) {
				// Opened in private mode; the result is cached in pref, and every accessor goes
				// through here.
				pref = context.getSharedPreferences(clientId != null ? NAME + "." + clientId : NAME, Context.MODE_PRIVATE);
			}
		}

		return pref;
	}
	
	/**
	 * The first call fixes the context and clientId, and later calls return that instance and
	 * ignore their arguments. The application context is stored, so the caller's activity is not
	 * held.
	 */
	public static  NPPrefCtl getInstance(Context context,String clientId){
		if (instance == null) {
			synchronized (NPPrefCtl.class) {
				if (instance == null)
					instance = new NPPrefCtl(context.getApplicationContext(), clientId);
			}
		}
		
		return instance;
	};
	
	/**
	 * Returns null until the two-argument getInstance has run.
	 */
	public static NPPrefCtl getInstance(){
		return instance;
	}

	private SharedPreferences.Editor getEditor() {
		if (editor == null) {
			synchronized (NPPrefCtl.class) {
				editor = getPref().edit();
			}
		}

		return editor;
	}
	
	public void removeAll() {
		// Clears every key in this file, both temp and main.
		getEditor().clear().commit();
	}
	

	 /**
	  * The temp_ keys hold values staged for a login that copyFromTempKeys has not yet promoted.
	  */
	 public void setTempLoginType(int pLoginType){
		 getEditor().putInt("temp_loginType", pLoginType).commit();
	 }
	 public int getTempLoginType(){
		return getPref().getInt("temp_loginType", -1);
	 }
	 public void setTempNPToken(String pNpToken){
		 getEditor().putString("temp_npToken", pNpToken).commit();
	 }
	 public String getTempNPToken(){
		return getPref().getString("temp_npToken", "");
	 }
	 public void setTempNPSN(long pNpsn){
		 getEditor().putLong("temp_npsn", pNpsn).commit();
	 }
	 public long getTempNPSN(){
		return getPref().getLong("temp_npsn", 0);
	 }
	 public void setTempMasterKey(String pMasterKey){
		 getEditor().putString("temp_masterKey", pMasterKey).commit();
	 }
	 public String getTempMasterKey(){
		return getPref().getString("temp_masterKey", "");
	 }
	 public String getTempEmailAccountID() {
		 return getPref().getString("temp_email_account_id", "");
	 }
	 public void setTempEmailAccountID(String pEmailAccount){
		 getEditor().putString("temp_email_account_id", pEmailAccount).commit();
	 }
	 
	 public void setNPSN(long pNpsn){
		 getEditor().putLong("npsn", pNpsn).commit();
	 }
	 public long getNPSN(){
		return getPref().getLong("npsn", 0);
	 }
	 public void setMasterKey(String pMasterKey){
		 getEditor().putString("masterKey", pMasterKey).commit();
	 };
	 public String getMasterKey(){
		return getPref().getString("masterKey", "");
	 }
	 	 
	 public void setNPToken(String pNpToken){
		 getEditor().putString("npToken", pNpToken).commit();
	 }
	 public String getNPToken(){
		return getPref().getString("npToken", "");
	 }
	 public void setLoginType(int pLoginType){
		 getEditor().putInt("loginType", pLoginType).commit();
	 }
	 public int getLoginType(){
		return getPref().getInt("loginType", -1);
	 }
	 public String getDaumNickname() {
		 return getPref().getString("daum_nickname", "");
	 }
	 public void setDaumNickname(String pDaumNickname){
		 getEditor().putString("daum_nickname", pDaumNickname).commit();
	 }
	 
	 public String getEmailAccountID() {
		 return getPref().getString("email_account_id", "");
	 }
	 public void setEmailAccountID(String pEmailAccount){
		 getEditor().putString("email_account_id", pEmailAccount).commit();
	 }

	/**
	 * Turns temp_npsn into its 19-digit zero-padded form. For 12345 that is "0000000000000012345".
	 * It then drops the first 3 digits for a 16-character string and the first 4 for a
	 * 15-character byte array, and passes both to AES128Encrypt. If that throws, the result is
	 * null.
	 */
	public byte[] getTempNPSNKey() {
		long npsn = getPref().getLong("temp_npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		byte[] realKey = null;
		try {
			realKey = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realKey;
	 }

	/**
	 * Same derivation as getTempNPSNKey, but from the main "npsn" key.
	 */
	public byte[] getNPSNKey() {
		long npsn = getPref().getLong("npsn", 0);
		String tmpkey = String.format("%019d", npsn).substring(4);
		byte[] realKey = null;
		try {
			realKey = NXMPCrypto.AES128Encrypt(String.format("%019d", npsn).substring(3), tmpkey.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realKey;
	}

	/**
	 * Each setter commits on its own, so the copy is a series of writes rather than one.
	 */
	public void copyFromTempKeys() {
		setNPSN(getTempNPSN());
		setNPToken(getTempNPToken());
		setMasterKey(getTempMasterKey());
		setLoginType(getTempLoginType());
		// login type 4: email account
		if(getLoginType() == 4)
			setEmailAccountID(getTempEmailAccountID());
	}	 
	 
	public void setFBID(String pId) {
		getEditor().putString("fbid", pId).commit();
	};
	public String getFBID() {
		return getPref().getString("fbid", "");
	};
	
	public void setGPlusID(String pId) {
		getEditor().putString("gplusid", pId).commit();
	};
	public String getGPlusID() {
		return getPref().getString("gplusid", "");
	};
	
	public void setGPlusToken(String pToken) {
		getEditor().putString("gplustoken", pToken).commit();
	};
	public String getGPlusToken() {
		return getPref().getString("gplustoken", "");
	};
	 /**
	  * The id is encrypted with a fixed passphrase and stored as hex. A null pId throws inside the
	  * try, so nothing is stored.
	  */
	 public void setLastNexonComID(String pId){
		try {
			getEditor().putString("lastNXComID", NXMPCrypto.AES128EncryptToHex("NexonUser", pId.getBytes())).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Reverses setLastNexonComID: hex to bytes, AES128DecryptToHex, hex to bytes, then a String.
	  * A missing key or a failed decryption gives "".
	  */
	 public String getLastNexonComID() {
		 String ret = getPref().getString("lastNXComID", "");
		 if ("".equals(ret))
			 return "";
		 try {
			 return new String(NXMPCrypto.HexStringToBytes(NXMPCrypto.AES128DecryptToHex("NexonUser",NXMPCrypto.HexStringToBytes(ret))));
		 } catch (Exception e) {
			 e.printStackTrace();
			 return "";
		 }
	 }
	 
	 
	 /**
	  * One entry per banner number, stored under "banner_<n>" as a yyyyMMdd string.
	  */
	 public String getNotShowDateForBanner(int pBannerNo) {
		 return getPref().getString("banner_"+pBannerNo, "");
	 }
	 
	 public void setNotShowDateForBanner(int pBannerNo, String yyyyMMdd) {
		 getEditor().putString("banner_"+pBannerNo, yyyyMMdd).commit();
	 }
	
	 public void setWithDrawalUserInfo(String pHexData) {
		 withDrawalUserInfo = pHexData;
	 }
	 public String getWithDrawalUserInfo() {
		 return withDrawalUserInfo;
	 }
	 //twitter
	 public void setTwitterToken(String pToken){
		 getEditor().putString("twitter_token", pToken).commit();
	 }
	 public String getTwitterToken(){
		 return getPref().getString("twitter_token", "");
	 }
	 public void setTwitterSecretToken(String pToken){
		 getEditor().putString("twitter_secret_token", pToken).commit();
	 }
	 public String getTwitterSecretToken(){
		 return getPref().getString("twitter_secret_token", "");
	 }
	 public void setTwitterRequestToken(String pToken){
		 getEditor().putString("twitter_request_token", pToken).commit();
	 }
	 public String getTwitterRequestToken(){
		 return getPref().getString("twitter_request_token", "");
	 }
	 public void setTwitterRequestSecretToken(String pToken){
		 getEditor().putString("twitter_request_secret_token", pToken).commit();
	 }
	 public String getTwitterRequestSecretToken(){
		 return getPref().getString("twitter_request_secret_token", "");
	 }
	 /**
	  * The consumer key and secret share this file and the same commit-per-call path as the other
	  * tokens.
	  */
	 public void setTwitterConsumerKey(String pToken){
		 getEditor().putString("twitter_consumer_key", pToken).commit();
	 }
	 public String getTwitterConsumerKey(){
		 return getPref().getString("twitter_consumer_key", "");
	 }
	 	 public void setTwitterConsumerSecret(String pToken){
		 getEditor().putString("twitter_consumer_secret", pToken).commit();
	 }
	 public String getTwitterConsumerSecret(){
		 return getPref().getString("twitter_consumer_secret", "");
	 }
	 public void setTwitterCallbackURL(String pToken){
		 getEditor().putString("twitter_callback_url", pToken).commit();
	 }
	 /**
	  * Like the other getters here, this returns "" when the key was never set or removeAll has
	  * run.
	  */
	 public String getTwitterCallbackURL() {
		 return getPref().getString("twitter_callback_url", "");
	 }
}
