/*
 * Hosts a WebView for account pages, and subclasses must assign webView before calling
 * showWebView. showWebView sets up the view, shows a progress dialog and loads a URL. The page
 * callbacks show and hide the end and arrow buttons, and hide the view after a load error. When
 * webViewType is 1, each finished page gets scripts that return account data as JSON. Images reach
 * the page in two ways: openFileChooser hands the picked Uri to the page's callback, while the
 * JavaScript open() call starts a gallery pick whose image is shrunk, Base64-encoded as JPEG and
 * written into the page element named by the popup id.
 */
package kr.co.callalin.npaccount;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callalin.npaccount.NPStringResource;
import com.callalin.npaccount.R;
import com.callalin.npaccount.view.NPProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import kr.co.callalin.util.NXLog;
import kr.co.callalin.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NPCommonWebActivity extends Activity {

	public WebView webView;
	public File mTempFile;
	public Button endBtn;
	public Button arrowBtn;
	public NPProgressDialog progressDialog;
	public WebViewClient webClient;
	public NPAccount npAccount;
	private boolean webViewErrorFlag; // Error 발생 시 웹뷰를 보이지않게 하기위한 Flag

	/**
	 * The pending callback from openFileChooser, kept until onActivityResult answers it. It is set
	 * to null after each answer, so every callback gets one value.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int FILECHOOSER_RESULTCODE = 1;
	private final static int FILECHOOSER_KITKAT = 10002;
	/**
	 * Element id passed in by JavaScript open(). It is kept until the gallery result arrives, and
	 * uploadImage writes the image into that element.
	 */
	private String tagId;

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and leaves the activity only when there is no page
		// to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results are sorted by code: a cancel sends null to the pending callback,
		// FILECHOOSER_RESULTCODE sends the picked Uri, FILECHOOSER_KITKAT goes to uploadImage, and
		// any other request code sends null.
		if (resultCode == RESULT_CANCELED) {
			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		} else if (resultCode == RESULT_OK) {
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage)
					return;
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else if (requestCode == FILECHOOSER_KITKAT) {

				// The gallery path does not use mUploadMessage; the image goes into the page
				// through uploadImage instead.
				uploadImage(data == null || resultCode != RESULT_OK ? null
						: data.getData());
			} else {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
		} else {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	public void showWebView(final int webViewType, String url, Button endBtn, Button arrowBtn) {
		this.endBtn = endBtn;
		this.arrowBtn = arrowBtn;

		// initWebView runs on every call, so calling showWebView again adds the clients and the
		// "Android" interface again. webViewType is captured here for use in onPageFinished.
		initWebView(webViewType);

		// The dialog opens before loading, and onPageFinished shows endBtn again only if it finds
		// the dialog still open.
		progressDialog.show();
		NXLog.debug(url);
		webView.loadUrl(url);

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// progressDialog and npAccount must exist before showWebView or getMetaInfo runs; webView
		// is not created here.
		progressDialog = new NPProgressDialog(this);
		npAccount = NPAccount.getInstance();

	}

	private void initWebView(final int webViewType) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach this object as window.Android, whose open(popupId) leads to
		// callGallery.
		webView.addJavascriptInterface(new WebViewJavaScriptInterface(this),"Android");
		webView.setWebChromeClient(new WebChromeClient(){
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				NPCommonWebActivity.this.startActivityForResult(
					Intent.createChooser(i, "Select Image"),FILECHOOSER_RESULTCODE);

			}
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}
			public void openFileChooser(ValueCallback uploadMsg,String acceptType, String capture){
				openFileChooser(uploadMsg, "");
			}
		});

		webView.setWebViewClient(new WebViewClient() {


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Both buttons are hidden for as long as a page is loading. The dialog is shown
				// only if the activity is not finishing, so none is attached to a closing window.
				endBtn.setVisibility(View.GONE);
				if (NPCommonWebActivity.this.arrowBtn != null)
					NPCommonWebActivity.this.arrowBtn.setVisibility(View.GONE);
				if(!isFinishing())
					progressDialog.show();

			}

			@Override
			public void onPageFinished(WebView view, String url) {


				// For type 1, each finished page gets a global npaInfo object whose three
				// functions return JSON literals. These are built on the native side when the page
				// finishes, so they hold the values from that moment.
				if(webViewType == 1){
					// javaScript interface setting
					String npaInfoScript = "javascript:npaInfo = { getInfoData: function() { return "+getMetaInfo() +"; },getAcceptLanguage: function() { return "+getLanguage() +"; },getEmailAddr: function() {return "+getEmailAddress() +"; } }";
					view.loadUrl(npaInfoScript);


					// Only where the Android release string starts with "4." does the page also
					// get toyClientJS.popImage, which calls window.Android.open.
					if (Build.VERSION.RELEASE.startsWith("4.")) {
						String toyClientJS = "javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }";
						view.loadUrl(toyClientJS);
					}
				}
				// The buttons come back only when this callback finds the dialog open, and
				// arrowBtn only when the WebView has history to go back to.
				if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    NPCommonWebActivity.this.endBtn.setVisibility(View.VISIBLE);
                    if (view.canGoBack() && NPCommonWebActivity.this.arrowBtn != null )
                        NPCommonWebActivity.this.arrowBtn.setVisibility(View.VISIBLE);
                }
				// webViewErrorFlag is only ever set to true, so after one error, later pages that
				// load without error still stay hidden.
				if(!webViewErrorFlag)
					view.setVisibility(View.VISIBLE);
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("WebViewERROR", "errorCode "+errorCode+" description "+description+" url "+failingUrl);
				webViewErrorFlag = true;
				view.setVisibility(View.GONE);
				// If a text exists for errorCode, a toast is shown and the activity stays open. If
				// not, an alert titled with the description appears, and its button finishes the
				// activity.
				String chromeErrorText = NPStringResource.getWebViewClientErrorText(NPCommonWebActivity.this, errorCode);
				if (StringUtil.isNotNull(chromeErrorText)) {
					Toast.makeText(getApplicationContext(), chromeErrorText, Toast.LENGTH_SHORT).show();
				} else{
					 new AlertDialog.Builder(NPCommonWebActivity.this)
						.setTitle(description)
						.setPositiveButton(NPStringResource.getText(NPCommonWebActivity.this, R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NPCommonWebActivity.this.finish();
							}
						})
						.create().show();
				}
						
			}

		});
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

	}

	/* javascript interface meta info */
	private String getMetaInfo() {
		// A null or empty "meta" extra becomes an empty gameMetaInfo object. If meta is not valid
		// JSON, the exception is caught and the JSON comes back without gameMetaInfo.
		String meta = getIntent().getStringExtra("meta");
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("language",npAccount.getLanguage().getLanguageCode());
			jsonData.put("country",npAccount.getCountry().getCountryCode());
			jsonData.put("os", "Android "+Build.VERSION.RELEASE);
			jsonData.put("device", Build.MODEL);
			jsonData.put("sdk","1.1.2");
			if (meta == null || meta.equals("")) {
				jsonData.put("gameMetaInfo", new JSONObject());
			} else {
				JSONObject gameMetaInfoJson = new JSONObject(meta);
				jsonData.put("gameMetaInfo", gameMetaInfoJson);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}
	
	/* javascript interface email info */
	private String getEmailAddress() {
		JSONObject jsonData = new JSONObject();
		try {
			// login type 4: email account
			if(npAccount.getLoginType() == 4){
				// The no-argument getInstance returns whatever the two-argument form stored. Any
				// exception, including a null there, leaves the object empty, so the script gets
				// "{}".
				jsonData.put("emailAddr", NPPrefCtl.getInstance().getEmailAccountID());
			} else {
				jsonData.put("emailAddr", "");
			}
		} catch (Exception e) {
		}
		return jsonData.toString();
	}
	

	/* javascript interface lang info */
	private String getLanguage() {
		// Gives the same language and country pair that getMetaInfo puts at its top level, as a
		// separate JSON object for getAcceptLanguage.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("language",npAccount.getLanguage().getLanguageCode());
			jsonData.put("country",npAccount.getCountry().getCountryCode());  

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}



	/* javascript interface call native function */
	public class WebViewJavaScriptInterface {

		public WebViewJavaScriptInterface(Activity activity) {
		}

		@JavascriptInterface
		public void open(String popupId) {
			// Passes the page's element id on, so the picked image can be written back into that
			// element.
			callGallery(popupId);
		}
	}

	/* Call Android Native Gallery */

	public void callGallery(String popupId){

		// Stored before the picker starts; a second open before the result arrives replaces the
		// target element.
		tagId = popupId;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");


		// The pick comes back under FILECHOOSER_KITKAT, which sends it to uploadImage instead of a
		// WebView callback.
		startActivityForResult(Intent.createChooser(intent, "Select Image"), FILECHOOSER_KITKAT);
	}

	private void uploadImage(Uri uri) {

		// The path lookup runs on the calling thread; only decoding, resizing and encoding run in
		// doInBackground.
		final File file = uriToFile(uri);
		new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				// fileToString returns "" when the file cannot be decoded, so the page then gets
				// an empty image value.
				String base64EncodedImage = fileToString(file);

				StringBuilder imageInput = new StringBuilder();
				// The script replaces the contents of the tagId element with two hidden inputs,
				// fills in the Base64 data and the file name, then calls the page's addImage.
				// JSONObject.quote makes each value a quoted, escaped string literal.
				imageInput.append("javascript:$(document.getElementById(" + JSONObject.quote(tagId) + ")).html(" +
						"\"<input id='image' name='image_base64' type='text' style='display:none !important;' />" +
						" <input id='image-name' name='image_name' type='text' style='display:none !important;' />\");");
				imageInput.append("$('#image').attr('value', " + JSONObject.quote(base64EncodedImage) + ");");
				imageInput.append("$('#image-name').attr('value', " + JSONObject.quote(file.getName()) + ");");

				imageInput.append("addImage($('#image-name'));");
				
				return imageInput.toString();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, where the script is loaded into the
				// WebView.
				webView.loadUrl(result);
			}
		}.execute();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT) private File uriToFile(Uri uri){

		String filePath = "";
		// A path that contains ':' is treated as a document Uri. For a document id such as
		// "image:42", the part after ':' ("42") is matched against MediaStore _ID, and the DATA
		// column is read.
		if(uri.getPath().contains(":")) {
			// document id has the form "type:id"
			String wholeID = DocumentsContract.getDocumentId(uri);
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };     
			String sel = MediaStore.Images.Media._ID + "=?";

			Cursor cursor = getContentResolver().
					query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							column, sel, new String[]{ id }, null);

			int columnIndex = cursor.getColumnIndex(column[0]);

			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();
		} else {
			String[] imageColumns = {MediaStore.Images.Media.DATA };
			String scheme = uri.getScheme();

			// Content Uris are asked for their DATA column directly, and any other scheme uses the
			// Uri path as it is.
			if (scheme.equalsIgnoreCase("content")) {
				Cursor imageCursor = getContentResolver().query(uri, imageColumns, null, null, null);
				if (imageCursor.moveToFirst()) {
					filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				imageCursor.close();
			} else {
				filePath = uri.getPath();
			}
		}
		// If no row matched, filePath stays "" and the File has an empty path, which fileToString
		// then fails to decode.
		return new File(filePath);
	}

	public String fileToString(File file) {

		String fileString = "";

		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath()); 
		if (bitmap == null)
			return fileString;

		int iWidth = bitmap.getWidth();
		int iHeight = bitmap.getHeight();
		int newWidth = iWidth;
		int newHeight = iHeight;
		float rate = 0.0f;

		// The longer side is brought down to 720 px, keeping the aspect ratio. For example,
		// 1440x1080 gives rate 0.5 and 720x540. A square image takes the else branch, so 1000x1000
		// gives rate 0.72 and 720x720. Images at or under 720 keep their size.
		int MAX_IMAGE_SIZE = 720;
		if(iWidth > iHeight ) {
			if (MAX_IMAGE_SIZE < iWidth) {
				rate = MAX_IMAGE_SIZE / (float) iWidth;
				newHeight = (int) (iHeight * rate);
				newWidth = MAX_IMAGE_SIZE;
		    }
		}else {
			if (MAX_IMAGE_SIZE < iHeight) {
				rate = MAX_IMAGE_SIZE/ (float)iHeight;
				newWidth = (int) (iWidth * rate);
				newHeight = MAX_IMAGE_SIZE;
		    }
		}
		Bitmap resize = Bitmap.createScaledBitmap( bitmap, newWidth, newHeight, true ); 

		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream(); 
		try {
			// The JPEG is written at quality 100, and NO_WRAP keeps the Base64 on one line so it
			// can sit inside a JavaScript string.
			resize.compress(Bitmap.CompressFormat.JPEG, 100, byteOutStream); 
			byte fileArray[] = byteOutStream.toByteArray(); 
			fileString = Base64.encodeToString(fileArray, Base64.NO_WRAP); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return fileString;
	}

	public abstract String loadingMessage();
}
