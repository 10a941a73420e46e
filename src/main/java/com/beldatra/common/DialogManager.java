/*
 * An activity that extends StreamListActivity and adds only a context field, a preference key for
 * a download id, and a static DownloadManager.
 */
package com.beldatra.common;

import android.app.DownloadManager;
import android.content.Context;

import com.beldatra.zikrehussain.StreamListActivity;

public class DialogManager extends StreamListActivity {

    Context activity;

    final String strPref_Download_ID = "PREF_DOWNLOAD_ID";
    public static DownloadManager downloadManager;

}
