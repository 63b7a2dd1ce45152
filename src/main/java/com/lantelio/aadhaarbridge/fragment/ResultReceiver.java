/*
 * Shows the final consent screen of a verification flow and, once the user ticks the consent box
 * and presses proceed, sends the stored request to a verify endpoint. The ReqSDK read from the
 * fragment arguments in onCreate drives the screen: its API value picks the title, the consent
 * wording and whether verifyAuth or verifyEkyc is called. Its OTP status picks between submitting
 * an OTP with its transaction id and sending biometric PID data. Both network paths report back
 * through the hosting AadhaarBridge activity, which onAttach stores by casting the context, so the
 * fragment only works inside that activity. A client logo, if one is given, is decoded off the
 * main thread by DownloadImageTask at a reduced sample size.
 */
package com.lantelio.aadhaarbridge.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.R;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.model.request.ReqVerify;
import com.lantelio.aadhaarbridge.model.response.ResVerify;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class ResultReceiver extends BaseFragment {

    private static final String TAG = "ResultReceiver";
    /**
     * Set in onAttach; every network call, progress dialog, alert and result below goes through
     * it, so it is null until the fragment is attached.
     */
    private AadhaarBridge activity;

    private TextView khosla_result_title;
    private ImageView khosla_logo_1;
    private Button khosla_bt_proceed;
    private CheckBox checkbox;
    /**
     * Request read from the arguments in onCreate; it carries the uuid, transaction id, OTP,
     * Aadhaar id, PID data and the display fields used by both verify paths.
     */
    private ReqSDK reqSDK;

    /**
     * Returns the power-of-two sample size for BitmapFactory that keeps the decoded image at least
     * reqWidth by reqHeight. Example: 1200x400 with a 300x100 target gives halves 600 and 200;
     * size 2 passes (300>=300, 100>=100) and doubles to 4, then 150<300 stops the loop, so 4 is
     * returned and the image decodes at 300x100.
     */
    private int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Downsampling happens only when a dimension exceeds the target; outHeight and outWidth
        // must already be filled by a bounds-only decode, otherwise they are zero and 1 is
        // returned.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Stores req in the fragment arguments through the BaseFragment helper; onCreate reads it
     * back, so the fragment must be built this way.
     */
    public static ResultReceiver newInstance(ReqSDK req) {
        return newFragmentWithArgs(ResultReceiver.class, req);
    }

    /**
     * Verifies the OTP already saved in reqSDK against its transaction id. The connectivity check
     * comes first, so no progress dialog is shown when offline.
     */
    private void submitOTP(final ReqSDK reqSDK) {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
        } else {
            activity.showProgress(R.string.khosla_progress_submit_otp);

            ReqVerify reqVerify = new ReqVerify();
            reqVerify.setUuid(reqSDK.getUuid());
            reqVerify.setTxnId(reqSDK.getTxnId());
            reqVerify.setOtp(reqSDK.getOtpPass());

            // AUTH requests go to verifyAuth; every other API value goes to verifyEkyc.
            Call<ResVerify> resVerifyCall = (reqSDK.getApi() == ReqSDK.API.AUTH) ? activity.networkClient.verifyAuth(reqVerify) : activity.networkClient.verifyEkyc(reqVerify);
            resVerifyCall.enqueue(new Callback<ResVerify>() {
                @Override
                public void onResponse(final Call<ResVerify> call, Response<ResVerify> response) {
                    // Progress is hidden before branching, so neither a success nor an error
                    // leaves the dialog on screen.
                    activity.hideProgress();
                    ResVerify resTemp = response.body();

                    Log.d(TAG, "resTemp: " + (resTemp != null ? resTemp.getHash() : null));

                    // A null body, as with an HTTP error status, turns the HTTP message and status
                    // code into the error.
                    if (resTemp == null) {
                        activity.processError(new ResSDK(response.message(), response.code() + ""));
                    } else if (resTemp.isSuccess()) {
                        // Only a body whose isSuccess is true is handed back with the original
                        // request. A false result becomes a ResSDK carrying its error code, ids
                        // and hash.
                        activity.sendMessage(reqSDK, resTemp);
                    } else
                        activity.processError(new ResSDK("Error on OTP-Verification", resTemp.getErrorCode(), resTemp.getAadhaarId(), resTemp.getUuid(), resTemp.getRequestId(), resTemp.isSuccess(), resTemp.getHash()));
                }

                @Override
                public void onFailure(Call<ResVerify> call, Throwable e) {
                    activity.hideProgress();
                    // Transport failures with no response at all pass the throwable straight to
                    // processError.
                    activity.processError(e);
                }
            });
        }
    }


    /**
     * Sends the Aadhaar id and biometric PID data instead of an OTP and transaction id; the
     * connectivity check, endpoint choice and result handling follow submitOTP, differing only in
     * the error text.
     */
    private void verifyBio(final ReqSDK reqSDK) {
        if (!activity.isInternetConnected()) {
            activity.processError(activity.getNetworkError());
        } else {
            activity.showProgress(R.string.khosla_progress_verifybio);

            ReqVerify reqVerify = new ReqVerify();
            reqVerify.setUuid(reqSDK.getUuid());
            reqVerify.setAadhaarId(reqSDK.getAadhaar());
            reqVerify.setPidData(reqSDK.getPidData());

            Call<ResVerify> resVerifyCall = (reqSDK.getApi() == ReqSDK.API.AUTH) ? activity.networkClient.verifyAuth(reqVerify) : activity.networkClient.verifyEkyc(reqVerify);
            resVerifyCall.enqueue(new Callback<ResVerify>() {
                @Override
                public void onResponse(final Call<ResVerify> call, Response<ResVerify> response) {
                    activity.hideProgress();
                    ResVerify resTemp = response.body();
                    if (resTemp == null) {
                        activity.processError(new ResSDK(response.message(), response.code() + ""));
                    } else if (resTemp.isSuccess()) {
                        activity.sendMessage(reqSDK, resTemp);
                    } else {
                        activity.processError(new ResSDK("Error on Biometric-verification ", resTemp.getErrorCode(), resTemp.getAadhaarId(), resTemp.getUuid(), resTemp.getRequestId(), resTemp.isSuccess(), resTemp.getHash()));
                    }
                }

                @Override
                public void onFailure(Call<ResVerify> call, Throwable e) {
                    activity.hideProgress();
                    activity.processError(e);
                }
            });
        }
    }


    /**
     * Decodes one image source in the background and sets the result into the given ImageView on
     * the main thread. As an inner class it uses the fragment's calculateInSampleSize.
     */
    class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private final ContentResolver resolver;

        public DownloadImageTask(ImageView bmImage, ContentResolver resolver) {
            this.imageView = bmImage;
            this.resolver = resolver;
        }

        /**
         * Decodes in two passes: a bounds-only decode reads the size, then a full decode uses the
         * computed sample size. The stream is opened again because the first decode consumes it.
         * Any exception is logged and null is returned, since the bounds-only pass leaves bitmap
         * null.
         */
        protected Bitmap decodeBitmap(String... params) {
            String url = params[0];
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // Strings beginning with "android" are opened through the ContentResolver;
                // anything else is fetched as a URL.
                if (url.startsWith("android")) {
                    in = resolver.openInputStream(Uri.parse(url));
                } else {
                    in = new URL(url).openStream();
                }

                /* Do not decode bitmap. Just reads image size. */
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

                /* Get the required size from the image and
                    load scaled bitmap
                */
                options.inSampleSize = calculateInSampleSize(options, 300, 100);
                // Must be reset, or the second decode would again return only the bounds and no
                // bitmap.
                options.inJustDecodeBounds = false;

                if (url.startsWith("android"))
                    in = resolver.openInputStream(Uri.parse(url));
                else
                    in = new URL(url).openStream();

                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                com.lantelio.aadhaarbridge.log.Log.e("Error", "", e);
                e.printStackTrace();
            } finally {
                // Closes whichever stream is still open, including one left open when an exception
                // hits during the second open or decode.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Runs on the main thread through onPostExecute; a null result clears the image.
         */
        protected void showBitmap(Bitmap result) {
            imageView.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        ImageView imageView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException if the host is not an AadhaarBridge.
        this.activity = (AadhaarBridge) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one newFragmentWithArgs writes; getArguments is null if the
        // fragment was not built through newInstance.
        this.reqSDK = this.getArguments().getParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.khosla_layout_result, container, false);

        checkbox = view.findViewById(R.id.checkbox);

        khosla_logo_1 = view.findViewById(R.id.khosla_logo_1);

        khosla_bt_proceed = view.findViewById(R.id.khosla_bt_proceed);
        // Proceed is blocked with an alert until consent is ticked; then OTP status YES takes the
        // OTP path and any other status takes the biometric path.
        khosla_bt_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkbox.isChecked()) {
                    activity.showAlert(R.string.khosla_alert_title_error, R.string.khosla_alert_msg_result_check, R.string.khosla_alert_pb_ok, R.string.khosla_alert_nb_empty, null);
                } else if (reqSDK.getOtp() == ReqSDK.STATUS.YES) {
                    submitOTP(reqSDK);
                } else {
                    verifyBio(reqSDK);
                }
            }
        });


        khosla_result_title = view.findViewById(R.id.khosla_txt_result);

        if (this.reqSDK.getApi() == ReqSDK.API.AUTH)
            khosla_result_title.setText(R.string.khosla_result_msg1_auth);
        else
            khosla_result_title.setText(R.string.khosla_result_msg1);


        // Only a non-empty logo string starts a download; getClientLogo must not return null here.
        if (this.reqSDK.getClientLogo().length() > 0) {
            new DownloadImageTask(khosla_logo_1, this.getActivity().getContentResolver()).execute(this.reqSDK.getClientLogo());
        }

        // AUTH requests get the auth consent wording and all others the general one, each filled
        // with the client name and purpose.
        if (this.reqSDK.getApi() == ReqSDK.API.AUTH)
            setConsentText(getString(R.string.khosla_check_terms_auth_result), this.reqSDK.getClientName(), this.reqSDK.getPurpose(), this.checkbox);
        else
            setConsentText(getString(R.string.khosla_check_terms_result), this.reqSDK.getClientName(), this.reqSDK.getPurpose(), this.checkbox);


        setHideKeyboardOnClick(view);
        return view;
    }
}
