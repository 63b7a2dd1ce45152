/*
 * Downloads a file in the background into the app's files directory and opens it as a PDF.
 * startDownload runs the task on the thread pool. doInBackground opens the url with the shared
 * timeouts, saves the body when the status is 200, and returns the file or null. onPostExecute
 * closes the optional dialog and alerts on null. Otherwise it hands the file to a viewer through a
 * FileProvider content URI.
 */
package com.bridafen.ekyc_sajag.www;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.webkit.URLUtil;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.bridafen.ekyc_sajag.req.SendDataToServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a document (a form PDF) into the app's files and opens it with the app that shows
 * PDFs.
 */
public class DownLoadManager extends AsyncTask<Void, Void, File> {

    private final Context context;
    private final String url;
    private final boolean showProgress;
    private CustomProgressDialog progressDialog;

    public DownLoadManager(Context context, String url, boolean showProgress) {
        this.context = context;
        this.url = url;
        this.showProgress = showProgress;
    }

    public void startDownload() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new CustomProgressDialog();
            progressDialog.showProgressDialog(context, "Downloading...");
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = SendDataToServer.open(url.trim());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The name is guessed from the url with PDF as the fallback type, so a url ending in
            // form.pdf saves form.pdf; an existing file of that name is overwritten.
            File file = new File(GlobalClass.filesDir(context), URLUtil.guessFileName(url.trim(), null, "application/pdf"));
            SendDataToServer.copy(connection.getInputStream(), new FileOutputStream(file));
            return file;
        } catch (Exception ex) {
            GlobalClass.error(ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }
        if (file == null) {
            GlobalClass.showAlertDialog(context, Msg.ERR_SERVER_CONNECTION);
            return;
        }
        try {
            // The authority has to match a FileProvider declared with packageName plus .provider
            // whose paths cover the file; otherwise this throws and the error is only logged.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Lets the viewer app read the content URI through this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Reached when no installed app handles application/pdf.
            GlobalClass.showAlertDialog(context, "No application found to open the PDF");
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
    }
}
