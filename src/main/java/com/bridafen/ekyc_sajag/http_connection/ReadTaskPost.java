/*
 * Sends a form-encoded POST in the background and passes the reply body and HTTP status to a
 * NetProcess. The constructors only decide whether a progress dialog is shown, and a null message
 * means none. onPreExecute shows the dialog on the UI thread. doInBackground encodes the pairs
 * with getReqData and posts them through SendDataToServer.post. onPostExecute closes the dialog
 * and then either alerts on a failed connection or calls process. Unlike SendDataToServer, error
 * statuses still deliver their body, so the receiver has to check the status it is given.
 */
package com.bridafen.ekyc_sajag.http_connection;

import android.content.Context;
import android.os.AsyncTask;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.bridafen.ekyc_sajag.req.SendDataToServer;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;

import org.apache.http.NameValuePair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Form-posts name/value pairs to the URL it is executed with and hands the reply to
 * process(result, httpStatus) on the UI thread.
 */
public class ReadTaskPost extends AsyncTask<String, Void, String> {

    private final Context context;
    private final NetProcess netProcess;
    private final ArrayList<NameValuePair> nameValuePairs;
    private final String progressMsg;
    private CustomProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute, where AsyncTask makes the write
     * visible. process is only reached after getResponseCode succeeded, so it always sees a status
     * the server sent.
     */
    private int httpStatus;

    public ReadTaskPost(Context context, NetProcess netProcess, ArrayList<NameValuePair> nameValuePairs) {
        this(context, netProcess, nameValuePairs, Msg.PROGRESS_DIALOG_MSG);
    }

    public ReadTaskPost(Context context, NetProcess netProcess, ArrayList<NameValuePair> nameValuePairs, String progressMsg) {
        this.context = context;
        this.netProcess = netProcess;
        this.nameValuePairs = nameValuePairs;
        this.progressMsg = progressMsg;
    }

    public ReadTaskPost(Context context, NetProcess netProcess, ArrayList<NameValuePair> nameValuePairs, boolean showProgress) {
        this(context, netProcess, nameValuePairs, showProgress ? Msg.PROGRESS_DIALOG_MSG : null);
    }

    /**
     * showProgress 0 posts without a progress dialog.
     */
    public ReadTaskPost(Context context, NetProcess netProcess, ArrayList<NameValuePair> nameValuePairs, int showProgress) {
        this(context, netProcess, nameValuePairs, showProgress != 0);
    }

    /**
     * Joins the pairs as URL-encoded name=value items separated by '&', and a null value becomes
     * empty. For example, (a, "x y") and (b, null) give a=x+y&b=. Any exception stops the loop,
     * and the pairs built so far are returned.
     */
    public static String getReqData(ArrayList<NameValuePair> nameValuePairs) {
        StringBuilder data = new StringBuilder();
        try {
            for (NameValuePair pair : nameValuePairs) {
                if (data.length() > 0) {
                    data.append('&');
                }
                data.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (Exception ex) {
            GlobalClass.error(ex);
        }
        return data.toString();
    }

    @Override
    protected void onPreExecute() {
        if (progressMsg != null) {
            progressDialog = new CustomProgressDialog();
            progressDialog.showProgressDialog(context, progressMsg);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = SendDataToServer.post(urls[0], "application/x-www-form-urlencoded; charset=utf-8", getReqData(nameValuePairs).getBytes(StandardCharsets.UTF_8));
            httpStatus = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // gives an empty body.
            InputStream in = httpStatus < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : SendDataToServer.readAll(in);
        } catch (Exception ex) {
            GlobalClass.error(ex);
            // A null result tells onPostExecute that the connection itself failed.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.closeProgressDialog();
        }
        if (result == null) {
            GlobalClass.showAlertDialog(context, Msg.ERR_SERVER_CONNECTION);
            return;
        }
        netProcess.process(result, httpStatus);
    }
}
