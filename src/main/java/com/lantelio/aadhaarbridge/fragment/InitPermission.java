/*
 * Entry screen of the flow. When its view is created it first refuses rooted devices with an alert
 * that ends the session with DEVICE_ROOTED_ERROR. Otherwise it shows a non-cancelable consent
 * dialog built from the ReqSDK client name and purpose. Agreeing replaces this fragment with
 * AadhaarInputScreen. Declining or cancelling reports CANCELED to the host activity.
 */
package com.lantelio.aadhaarbridge.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lantelio.aadhaarbridge.AadhaarBridge;
import com.lantelio.aadhaarbridge.BaseActivity;
import com.lantelio.aadhaarbridge.R;
import com.lantelio.aadhaarbridge.model.ReqSDK;
import com.lantelio.aadhaarbridge.model.ResSDK;
import com.lantelio.aadhaarbridge.util.RootUtil;

public final class InitPermission extends BaseFragment {
    private static final String TAG = "InitPermission";

    public static InitPermission newInstance(ReqSDK reqSDK) {
        return newFragmentWithArgs(InitPermission.class, reqSDK);
    }
    /**
     * Set in onAttach. The host must be an AadhaarBridge, or the cast throws ClassCastException.
     */
    private AadhaarBridge activity;
    private ReqSDK reqSDK;
    /**
     * Guards against showing the consent dialog twice when the view is recreated. The click
     * listener also dismisses through this field.
     */
    private AlertDialog dialog;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AadhaarBridge) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the request stored by newFragmentWithArgs under the shared argument key.
        reqSDK = getArguments().getParcelable("com.khosla.sdk.fragment.BaseFragment.argExtra");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.khosla_layout_init_premission, container, false);
        setHideKeyboardOnClick(view);
        // On a rooted device the consent dialog is never shown. Whichever alert button is pressed,
        // the session ends with the rooted-device error.
        if (RootUtil.isDeviceRooted()) {
            activity.showAlert(R.string.khosla_alert_title_quit,
                    R.string.khosla_alert_msg_quit,
                    R.string.khosla_alert_pb_ok,
                    R.string.khosla_alert_nb_empty,
                    new BaseActivity.DialogListener() {
                        @Override
                        public void onClick(int button) {
                            activity.processError(new ResSDK(ResSDK.ERROR.DEVICE_ROOTED_ERROR, ResSDK.ERROR_CODE.DEVICE_ROOTED_ERROR));
                        }
                    });
        } else if (dialog == null) {
            dialog = showInitPermission(new BaseActivity.DialogListener() {
                @Override
                public void onClick(int button) {
                    // The field is set from showInitPermission's return value before any click can
                    // arrive, so it is not null here.
                    dialog.dismiss();
                    // SUCCESS means agreed and moves to Aadhaar input. Anything else, including
                    // cancel, ends the session with SDK-107.
                    if (button == BaseActivity.DialogListener.SUCCESS) {
                        activity.loadFragment(AadhaarInputScreen.newInstance(reqSDK));
                    } else {
                        activity.processError(new ResSDK(ResSDK.ERROR.CANCELED, ResSDK.ERROR_CODE.CANCELED));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Returns null when the activity is finishing. The dialog field then stays null, so the next
     * onCreateView tries again.
     */
    private AlertDialog showInitPermission(final BaseActivity.DialogListener listener) {
        AlertDialog dialog = null;
        if (!getActivity().isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.KhoslaAlertStyle);
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.khosla_dialog_view, null, false);
            final TextView title = dialogView.findViewById(R.id.khosla_alert_title);
            final TextView msg = dialogView.findViewById(R.id.khosla_alert_message);
            final Button pButton = dialogView.findViewById(R.id.khosla_alert_pbutton);
            final Button nButton = dialogView.findViewById(R.id.khosla_alert_nbutton);

            pButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(BaseActivity.DialogListener.SUCCESS);
                }
            });
            nButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any value other than SUCCESS counts as a decline. 1 is used for the negative
                    // button and for cancel.
                    listener.onClick(1);
                }
            });
            title.setText(R.string.khosla_alert_title_do_you_agree);
            // Picks the eKYC or Auth consent wording by API. For any other API the message view
            // keeps whatever the dialog layout supplies.
            if (reqSDK.getApi() == ReqSDK.API.KYC) {
                setConsentText(getString(R.string.khosla_alert_msg_init_permission_eKYC),
                        reqSDK.getClientName(), reqSDK.getPurpose(), msg);
            } else if (reqSDK.getApi() == ReqSDK.API.AUTH) {
                setConsentText(getString(R.string.khosla_alert_msg_init_permission_Auth),
                        reqSDK.getClientName(), reqSDK.getPurpose(), msg);
            }
            pButton.setText(R.string.khosla_alert_pb_agree);
            nButton.setText(R.string.khosla_alert_nb_yes);
            builder.setView(dialogView);
            // Back and outside taps do not dismiss the dialog. Should a cancel still occur, the
            // listener below maps it to a decline.
            builder.setCancelable(false);
            dialog = builder.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onClick(1);
                }
            });
        }
        return dialog;
    }
}
