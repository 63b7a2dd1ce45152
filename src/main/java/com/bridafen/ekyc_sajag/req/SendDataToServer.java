/*
 * Posts a JSON body to the backend's ProcessRequest endpoint, tagged with a message code, and
 * returns the reply through callbacks. onPreExecute shows the optional dialog. doInBackground
 * posts the body and reads the reply only on HTTP 200. onPostExecute first calls reqSent, then
 * either closes the dialog and alerts or passes the body to process. Its static open, post, copy
 * and readAll helpers are shared with ReadTaskPost and DownLoadManager.
 */
package com.bridafen.ekyc_sajag.req;

import android.content.Context;
import android.os.AsyncTask;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.connection.Config;
import com.bridafen.ekyc_sajag.constants.Msg;
import com.bridafen.ekyc_sajag.www.CustomProgressDialog;
import com.bridafen.ekyc_sajag.www.NetProcess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one request body with its message code to the backend and hands the reply to
 * process(result, msgCode) on the UI thread.
 */
public class SendDataToServer extends AsyncTask<Object, Void, String> {

    private final Context context;
    private final NetProcess netProcess;
    private final ReqSent reqSent;
    private final int msgCode;
    private final byte[] body;
    /**
     * May be null for a request without a dialog. When given, it stays open after a successful
     * reply until the NetProcess closes it.
     */
    private final CustomProgressDialog progressDialog;

    public SendDataToServer(Context context, NetProcess netProcess, ReqSent reqSent, int msgCode, byte[] body, CustomProgressDialog progressDialog) {
        this.context = context;
        this.netProcess = netProcess;
        this.reqSent = reqSent;
        this.msgCode = msgCode;
        this.body = body;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.showProgressDialog(context);
        }
    }

    @Override
    protected String doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            // For example, msgCode 143 posts to Config.HTTP_URL followed by
            // ProcessRequest?msgcode=143.
            connection = post(Config.HTTP_URL + "ProcessRequest?msgcode=" + msgCode, "application/json; charset=utf-8", body);
            // Any status other than 200, including other 2xx codes, is treated like a failed
            // connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } catch (Exception ex) {
            GlobalClass.error(ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens the url with the timeouts every request to the backend uses.
     */
    public static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds to connect and 60 seconds for each read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        return connection;
    }

    /**
     * Posts the body to the url; the caller reads the reply and disconnects.
     */
    public static HttpURLConnection post(String url, String contentType, byte[] body) throws Exception {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        // Has to be set before getOutputStream for a request that carries a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        return connection;
    }

    /**
     * Copies the stream into out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws Exception {
        // Reads in 8 KB blocks until read returns -1, then closes both streams.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    public static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        // Decodes the whole body as UTF-8 whatever charset the reply declares.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    protected void onPostExecute(String result) {
        // Called first on success and failure alike, before the reply is handled.
        if (reqSent != null) {
            reqSent.reqSent(msgCode);
        }
        if (result == null) {
            // On failure the dialog is closed here, because process will not be called.
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            GlobalClass.showAlertDialog(context, Msg.ERR_SERVER_CONNECTION);
            return;
        }
        netProcess.process(result, msgCode);
    }
}
