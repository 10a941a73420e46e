/*
 * Helper that is created once, on first request, and keeps the Context from that first call. It
 * shows toasts, checks connectivity in two ways, configures and shows a spinner dialog, detaches
 * view drawables, loads fonts and bitmaps from assets, and builds paths on external storage. The
 * paths all go under a folder named by the app_name string resource, and any missing directories
 * are created on the way.
 */
package com.beldatra.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beldatra.zikrehussain.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Utilities {

    /**
     * Set on the first getInstance call and never cleared, so it keeps that first context for as
     * long as the class is loaded.
     */
    public static Utilities instance = null;
    private Context context;
    public static String tag = "Rehan";

    private Utilities(Context context) {
        this.context = context;
    }

    /**
     * The context argument matters only on the first call. If activity A calls first and activity
     * B calls later, B gets the instance that still holds A.
     */
    public static Utilities getInstance(Context context) {
        if (instance == null) {
            instance = new Utilities(context);
        }
        return instance;
    }

    /**
     * The duration is passed unchanged to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * Checks only the Wi-Fi and mobile entries; a device without one of them has no entry for it,
     * and the other decides.
     */
    public boolean isNetworkAvailable() {
        // Any exception thrown while reading the connectivity service is logged and reported as no
        // network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Walks every network entry and returns true at the first one in state CONNECTED, logging its
     * type name. A null manager, a null array or no connected entry all give false.
     */
    public boolean isConnectingToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            Log.v(tag, "" + info[i].getTypeName());
                            return true;
                        }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * The caller creates and owns the dialog and must dismiss it. Because it is not cancelable,
     * the back key won't close it.
     */
    public void ShowProgressDialog(ProgressDialog progressDialog, String msg) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Children are visited before removeAllViews runs. Emptying the group first would make
     * getChildCount return 0, and its children's backgrounds would keep their callbacks.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void setFont(TextView txt) {
        // Creates a new Typeface from the assets folder on every call.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "font/Bleeding_Cowboys.ttf");
        txt.setTypeface(myTypeface);
    }

    /**
     * If the asset can't be opened, stream stays null and decoding still runs. The result can be
     * null when the asset is missing or can't be decoded, so callers must handle a null bitmap.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetMgr = context.getAssets();
        InputStream stream = null;
        try {
            stream = assetMgr.open(strName);
        } catch (IOException e) {
            e.printStackTrace();

        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            // The null check covers the case where open failed.
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds external storage + "/" + app_name + "/" + StreamName. For StreamName "x" the result
     * is ".../<app_name>/x". The path is returned whether or not mkdirs succeeds.
     */
    public String getFolderName(String StreamName) {

        String path = android.os.Environment.getExternalStorageDirectory() + "/"
                + context.getResources().getString(R.string.app_name) + "/" + StreamName;
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        return path;
    }

    /**
     * Uses the same path scheme as getFolderName. mkdirs treats the whole path, last segment
     * included, as a directory.
     */
    public String getFilePath(String extra) {
        String path = android.os.Environment.getExternalStorageDirectory() + "/"
                + context.getResources().getString(R.string.app_name) + "/" + extra;
        File file1 = new File(path);
        if (!file1.exists())
            file1.mkdirs();
        return path;
    }
}
