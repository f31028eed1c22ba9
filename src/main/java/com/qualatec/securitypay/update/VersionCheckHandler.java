/*
 * Handles the update server's reply to checkLatestVersion. A successful body is decoded with the
 * request's key, parsed as JSON and copied into the shared VersionInfo. When loaded, a server
 * version code above the installed one opens the update dialog; otherwise code 5 is posted. An
 * info that is not loaded, or a transport failure, posts code 3.
 */
package com.qualatec.securitypay.update;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualatec.common.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckHandler extends AsyncHttpResponseHandler {
    private UpdateManager	manager;

    VersionCheckHandler(UpdateManager theManager) {
        this.manager = theManager;
    }

    @Override
    public final void onSuccess(String versionInfo) {
        Log.i("UpdateManager", "get latest version info success.");
        // / parse JSon format version info content, and set to
        // / VersionInfo
        try {
            String decodedInfo = Base64Util
                    .decode("YOUR_UPDATE_KEY",
                            versionInfo);

            Log.i("Version", "version:" + decodedInfo);
            JSONObject object = new JSONObject(decodedInfo);
            // getString throws JSONException for an absent key, so these discarded reads still
            // require each field. VersionInfo fields set before the failing key keep their new
            // values.
            object.getString("channelId");
            object.getString("applicationId");
            VersionInfo.getInstance().latestVersionCode = object.getString("versionCode");
            object.getString("versionName");
            /**
             * forced update true or false as follows.
             */
            VersionInfo.getInstance().forcedUpdate = object.getString("forcedUpdate");
            object.getString("downloadType");
            VersionInfo.getInstance().downloadUrl = object.getString("downloadUrl");
            VersionInfo.getInstance().description = object.getString("description");
            VersionInfo.getInstance().windowType = object.getString("windowType");
            // loaded is set only after every field is read. Because the singleton is never reset,
            // a later partial parse leaves it true if an earlier reply had set it.
            VersionInfo.getInstance().loaded = true;
        } catch (JSONException e) {
            Log.e("Version", "parse version info error.");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: server versionCode "12" with installed 11 opens the dialog, while "11" posts
        // code 5. A non-numeric code throws NumberFormatException here, outside the try block.
        if (VersionInfo.getInstance().loaded) {
            if (Integer.valueOf(VersionInfo.getInstance().getLatestVersionCode()).intValue() > this.manager.versionCode) {
                // / new version need to download to update.
                // take actions to update.
                this.manager.showUpdateDialog();
            } else {
                Log.i("UpdateManager", "current version is the latest.");
                this.manager.postMessage(5, "current version is the latest");
            }
        } else {
            this.manager.postMessage(3, "get version info error. ");
        }
    }

    @Override
    public final void onFailure(Throwable error, String content) {
        error.printStackTrace();
        // error.getMessage() may be null, and it is posted as the text of code 3.
        this.manager.postMessage(3, error.getMessage());
    }

    @Override
    public final void onFinish() {
    }
}
