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
            connection = (HttpURLConnection) new URL(Config.REQUEST_URL + "?msgcode=" + msgCode).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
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

    public static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    protected void onPostExecute(String result) {
        if (reqSent != null) {
            reqSent.reqSent(msgCode);
        }
        if (result == null) {
            if (progressDialog != null) {
                progressDialog.closeProgressDialog();
            }
            GlobalClass.showAlertDialog(context, Msg.ERR_SERVER_CONNECTION);
            return;
        }
        netProcess.process(result, msgCode);
    }
}
