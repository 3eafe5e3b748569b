/*
 * Exposes a few static helpers for native code: the app's data directory, a logcat dump to
 * external storage, and access to the anti-cheat client's user info and cookie. The activity's
 * constructor call stores the context they need.
 */
package com.quanolor.android;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.wellbia.xigncode.XigncodeClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MTCGUtility{
  private static Context context;
  private static MTCGUtility instance = null;
  
   public MTCGUtility(Context context) {
    // Each construction replaces both static fields, so the most recently built instance and its
    // context win.
    instance = this;    
     this.context = context;
  }
   
  public static Object getInstance() {
    return instance;
  }
  
  public String TestFunc(boolean x, byte y, char z, short w, int h, long j, float k, double l, String text) {
    Log.d("MTCG", String.format("TestFunc %b %d %c %d %d %d %f %f %s", x, y, z, w, h, j, k, l, text));
    return "ok";
  }
  
  public static void dumpLogcat(String filename) {
    try {
        File outputFile = new File(Environment.getExternalStorageDirectory() + "/" + filename);
        // exec starts logcat without waiting for it, so the file may still be empty when this
        // method returns.
        outputFile.createNewFile();

        // pass the path as a single argument so spaces in it cannot split into extra arguments
        String[] command = {"logcat", "-d", "-v", "time", "-f", outputFile.getAbsolutePath()};
        Runtime.getRuntime().exec(command);
    } catch (FileNotFoundException e) {
            e.printStackTrace();
    } catch (IOException e) {
            e.printStackTrace();
    }
  }
  
  public static String getDataDir() {
  	String str = "";
  	try {
  		// If no instance has set the context yet, the NullPointerException is caught and the empty
  		// string is returned.
  		str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
  	} catch(Exception e) {
  		e.printStackTrace();
  	}
    return str;
  }
  
  public static void setXigncodeUserInfo(String str) {
  	XigncodeClient zClient = XigncodeClient.getInstance();
    zClient.setUserInfo(str);
  }
  
  public static String getXigncodeCookie() {
  	XigncodeClient zClient = XigncodeClient.getInstance();
    return zClient.getCookie();
  }

}
