/*
 * Runs the multi-step account-opening flow: each form is a fragment swapped into one container,
 * and a row of tabs built from ObjectHolder.formInfoList lets the user move between forms. Launch
 * extras choose the first form and set public static flags for the additional bank, the guardian
 * requirement and completion. displayFragment maps a form id to its fragment and then calls
 * setSelectedForm, which restyles the tabs and locks any tab whose sequence is above
 * GlobalClass.latestFormFilled. Tab clicks pass through onClick, which opens only forms up to that
 * limit. displayFormInfo must run before the first displayFragment, because setSelectedForm finds
 * tabs through menuItemsHM.
 */
package com.bridafen.ekyc_sajag.kyc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.Forms.AdditionalBankDetails;
import com.bridafen.ekyc_sajag.Forms.CorrespondingAddress;
import com.bridafen.ekyc_sajag.Forms.DPDetails;
import com.bridafen.ekyc_sajag.Forms.Esigner;
import com.bridafen.ekyc_sajag.Forms.GaurdianDetails;
import com.bridafen.ekyc_sajag.Forms.Introducer;
import com.bridafen.ekyc_sajag.Forms.NomineeDetails_Multiple;
import com.bridafen.ekyc_sajag.Forms.PermanentAddress;
import com.bridafen.ekyc_sajag.Forms.PersonalDetails;
import com.bridafen.ekyc_sajag.Forms.PrimaryBankDetails;
import com.bridafen.ekyc_sajag.Forms.RegulatoryDisclosure;
import com.bridafen.ekyc_sajag.Forms.Review;
import com.bridafen.ekyc_sajag.Forms.StandardQuestions;
import com.bridafen.ekyc_sajag.Forms.TradingPreferences;
import com.bridafen.ekyc_sajag.Forms.UploadMultipleDocs;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails_New;
import com.bridafen.ekyc_sajag.Forms.brokerage.BrokerageDetails_Prithvi;
import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.R;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.constants.FormStatus;
import com.bridafen.ekyc_sajag.constants.Forms;
import com.bridafen.ekyc_sajag.constants.JSONKeys;
import com.bridafen.ekyc_sajag.enums.Consts;
import com.bridafen.ekyc_sajag.interfaces.ActivityResult;
import com.bridafen.ekyc_sajag.interfaces.OnTouchEvent;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private FragmentManager fragmentManager;
    /**
     * Form id most recently passed to displayFragment.
     */
    private int formNo=0;
    private ImageView arrow,logout;
    /**
     * True while the tab menu is collapsed and the down arrow is shown; false while it is
     * expanded.
     */
    private boolean isChecked=false;
    private TextView Roid;
    private LinearLayout menuLayout;
    private ImageView notificationBtn;

    /**
     * Set from the FORMCOMPLETE extra. A value of 1 opens the review form and disables every tab
     * text; a value of 2 makes every tab unclickable in setSelectedForm.
     */
    public static int formComplete;


    HashMap<String, Integer> listData = new HashMap<>();
    /**
     * Whatever listener is stored here last receives every onActivityResult this activity gets.
     */
    public static ActivityResult activityResult;

    /**
     * Static slot for a touch listener; this activity's own onTouchEvent does not call it.
     */
    public static OnTouchEvent onTouchEvent;

    /**
     * Compared with Consts.ADDITIONAL_BANK_NO.value in setSelectedForm to block the tab with form
     * id 9.
     */
    public static int additionalBank_yn = 0;

    /**
     * Form id to inflated tab layout. displayFormInfo fills it and setSelectedForm reads it.
     */
    HashMap<Integer, View> menuItemsHM = new HashMap<>();

    public static int isPermAdrrcorrAddr = 0;

    /**
     * A value of 0 means no guardian is needed, so the form 6 tab is blocked once the user has
     * moved past form 5.
     */
    public static int guardianReq = 0;

    /**
     * Taken from ALLOW_BACK_NAVIGATION; decides whether back closes the activity or shows a
     * dialog.
     */
    private boolean allowBackPress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        arrow = findViewById(R.id.arrow);
        logout = findViewById(R.id.logout);
        notificationBtn = findViewById(R.id.notificationBtn);
        Roid = findViewById(R.id.ROID);
        menuLayout = findViewById(R.id.form_menuLayout);
        Roid.setText(GlobalClass.ROId);

        GlobalClass.mainContext = this;

        listData.put("ss", R.drawable.abc_ab_share_pack_mtrl_alpha);

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setArrowLogic();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLogoutLogic();
            }
        });

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
            }
        });

        // Defaults to form 1 when no NEXT_FORM extra is given.
        int currentForm = getIntent().getIntExtra(JSONKeys.NEXT_FORM, 1);
        // Only forms before the current one count as filled. For example, if the current form's
        // sequence is 5, this starts at 4, and setSelectedForm raises it to 5 once the form is
        // shown.
        GlobalClass.latestFormFilled = GlobalClass.getSequence(currentForm)-1;

        additionalBank_yn  = getIntent().getIntExtra(JSONKeys.ADDBANKYN, 0);

        guardianReq  = getIntent().getIntExtra(JSONKeys.GAURDIAN_REQUIRED, 0);

        formComplete = getIntent().getIntExtra(JSONKeys.FORMCOMPLETE, 0);

        allowBackPress = getIntent().getBooleanExtra(JSONKeys.ALLOW_BACK_NAVIGATION, false);

        // Tabs must exist before displayFragment, because setSelectedForm looks them up in
        // menuItemsHM.
        displayFormInfo();

        Forms.initFormStatus();

        // A completed application opens straight on the review form
        if(formComplete == 1){
            displayFragment(14);
        } else{
            displayFragment(currentForm);
        }
    }

    private void setLogoutLogic() {

        GlobalClass.showAlertDialogWithLogoutButton(MainActivity.this);

    }

    /**
     * Toggles the tab strip. The first tap hides it, because isChecked starts false.
     */
    private void setArrowLogic() {
        if(isChecked){
            arrow.setImageResource(R.drawable.uparrow);
            menuLayout.setVisibility(View.VISIBLE);
            isChecked = false;
        }else if(!isChecked){
            arrow.setImageResource(R.drawable.downarrow);
            menuLayout.setVisibility(View.GONE);
            isChecked = true;
        }
    }

    /**
     * Adds one tab per entry of formInfoList, in list order. Spaces in a name become line breaks,
     * so each word sits on its own line. If an exception is thrown partway, only the tabs added
     * before it stay.
     */
    private void displayFormInfo(){
        try {
            for (int i = 0; i < ObjectHolder.formInfoList.size(); i++){
                LinearLayout lv = (LinearLayout) getLayoutInflater().inflate(R.layout.form_menu_item, null);
                TextView tv = lv.findViewById(R.id.menutxtv);

                tv.setText(ObjectHolder.formInfoList.get(i).getName().replace(" ","\n"));
                menuLayout.addView(lv);
                menuItemsHM.put(ObjectHolder.formInfoList.get(i).getId(), lv);
                // The tag carries the StructFormInfo that onClick and enableDisableTabs read back.
                tv.setTag(ObjectHolder.formInfoList.get(i));
                tv.setOnClickListener(this);
                if(formComplete == 1){
                    tv.setEnabled(false);
                }
            }
        } catch (Exception ex){
            GlobalClass.error(ex);
        }

    }

    /**
     * Turns every tab's text on or off, except the form 14 tab, which keeps its current state. A
     * child without a tagged menutxtv throws; the loop then stops and the error is reported.
     */
    public void enableDisableTabs(boolean enable){
        try {
            menuLayout.setEnabled(enable);
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                TextView tv = menuLayout.getChildAt(i).findViewById(R.id.menutxtv);
                StructFormInfo structFormInfo = (StructFormInfo) tv.getTag();

                if(structFormInfo.getId() != 14){
                    tv.setEnabled(enable);
                }
            }
        } catch (Exception ex){
            GlobalClass.error(ex);
        }
    }

    @Override
    public void onBackPressed()
    {
        try {
            // Back either closes the activity or shows GlobalClass's dialog. super is never
            // called, so the fragment back stack is not popped by the back key.
            if (allowBackPress) {
                finish();
            } else {
                GlobalClass.showAlertDialogWithNegativeButton(MainActivity.this);
            }
        } catch (Exception ex){
            GlobalClass.onError("", ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Maps a form id to its fragment. Ids 1 to 16 are the main forms, and 131 and 132 are other
     * brokerage forms. An id outside these leaves fragment null, so nothing is replaced and the
     * tabs are not restyled.
     */
    public void displayFragment(int position) {
        try {
            fragmentManager = getSupportFragmentManager();
            Fragment fragment = null;
            boolean fragmentPopped = false;
                formNo = position;
                switch (position) {

                    case 1:
                        fragment = PersonalDetails.newInstance(position);
                        break;
                    case 2:
                        fragment = CorrespondingAddress.newInstance(position);
                        break;
                    case 3:
                        fragment = PermanentAddress.newInstance(position);
                        break;
                    case 4:
                        fragment = TradingPreferences.newInstance(position);
                        break;
                    case 5:
                        fragment = NomineeDetails_Multiple.newInstance(position);
                        break;
                    case 6:
                        fragment = GaurdianDetails.newInstance(position);
                        break;
                    case 7:
                        fragment = DPDetails.newInstance(position);
                        break;
                    case 8:
                        fragment = PrimaryBankDetails.newInstance(position);
                        break;
                    case 9:
                        fragment = AdditionalBankDetails.newInstance(position);
                        break;
                    case 10:
                        fragment = RegulatoryDisclosure.newInstance(position);
                        break;
                    case 11:
                        fragment = Introducer.newInstance(position);
                        break;
                    case 12:
                        fragment = UploadMultipleDocs.newInstance(position);
                        break;
                    case 13:
                        fragment = BrokerageDetails.newInstance(position);
                        break;

                    case 14:
                        fragment = Review.newInstance(position);
                        break;

                    case 15:
                        fragment = Esigner.newInstance(position);
                        break;

                    case 16:
                        fragment = StandardQuestions.newInstance(position);
                        break;

                    case 131:
                        fragment = BrokerageDetails_Prithvi.newInstance(position);
                        break;

                    case 132:
                        fragment = BrokerageDetails_New.newInstance(position);
                        break;
                }
            if (fragment != null) {

                    // fragmentPopped is never set to true here, so every call replaces the
                    // container.
                    if (!fragmentPopped) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.replace(R.id.container, fragment, "tag");

                        // The back-stack entry is named after the form id, and each display adds a
                        // new entry.
                        fragmentTransaction.addToBackStack("" + position);
                        fragmentTransaction.commit();
                    }
                // Converts the id to its sequence, because setSelectedForm compares tabs by
                // sequence.
                setSelectedForm(GlobalClass.getSequence(position));
            }
        } catch (Exception ex){
            GlobalClass.onError("", ex);
        }
    }

    /**
     * For each tab that has a view, this sets its highlight and whether it can be clicked. It also
     * raises latestFormFilled to formSeq. The raise happens on the first entry with a view, so
     * only that entry is checked against the previous limit.
     */
    private void setSelectedForm(int formSeq){
        try{


            for(StructFormInfo sfi : ObjectHolder.formInfoList) {
                View view = menuItemsHM.get(sfi.getId());
                if (view != null) {
                    TextView menuTV = view.findViewById(R.id.menutxtv);
                    if (sfi.getSequence() == formSeq) {
                        menuTV.setBackground(getResources().getDrawable(R.drawable.menu_button_selected));
                    } else {
                        menuTV.setBackground(getResources().getDrawable(R.drawable.menubutton));
                    }
                    // && binds tighter than ||. A tab is blocked if it is form 9 with no
                    // additional bank, or if it is the guardian form, no guardian is needed and
                    // the user is already past form 5.
                    if (sfi.getId() == 9 && additionalBank_yn == Consts.ADDITIONAL_BANK_NO.value ||
                            (sfi.getSequence() == GlobalClass.getSequence(6) && guardianReq == 0 && GlobalClass.latestFormFilled > GlobalClass.getSequence(5))){
                        menuTV.setClickable(false);
                        menuTV.setBackground(getResources().getDrawable(R.drawable.red_border));
                    } else {
                        menuTV.setClickable(true);
                    }
                    // Runs after the clickable choice above, so a tab beyond the filled limit
                    // stays unclickable even if it was not blocked.
                    if (sfi.getSequence() > GlobalClass.latestFormFilled) {
                        menuTV.setClickable(false);
                    }
                    if (formSeq > GlobalClass.latestFormFilled) {
                        GlobalClass.latestFormFilled = formSeq;
                    }

                    // Completion state 2 overrides every earlier rule and locks all tabs.
                    if(formComplete == 2){
                        menuTV.setClickable(false);
                    }
                }

            }
        } catch (Exception ex){
            GlobalClass.onError("", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            FormStatus formStatus = Forms.formStatusesAL.get(position);
            int formNum = formStatus.getFormNumber();
            if ((formStatus.getFormStatus() == FormStatus.FORM_COMPLETED) && formStatus.isFormVisible()) {
                displayFragment(formNum);
            }
        } catch (Exception ex){
            GlobalClass.onError("", ex);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a StructFormInfo tag are ignored. A form opens only if its sequence is at
        // or below latestFormFilled.
        StructFormInfo formInfo = (StructFormInfo) v.getTag();
        if(formInfo != null) {
            if(formInfo.getSequence() <= GlobalClass.latestFormFilled) {
                displayFragment(formInfo.getId());
            }
        }
    }

    /**
     * getCount and getView both read Forms.formStatusesAL, so the rows follow that shared list,
     * not the adapter's own contents.
     */
    public class CustomAdapter extends ArrayAdapter {
        private String[] items;
        private Integer[] icons;

        public void setCurrentItem(int position)
        {
            selectedPosition = position;
        }
        private int selectedPosition;
        Context mContext;
        public CustomAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.mContext=context;
        }

        @Override
        public int getCount() {
            return Forms.formStatusesAL.size();
        }

        /*
        @param - position
        @return view
        Inflate the view in the ListView
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // View with custom layout is inflated only once
            try {
                ViewHolder viewHolder;
                // The row layout is inflated only for new rows. Recycled rows reuse the ViewHolder
                // stored in their tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext())
                            .inflate(R.layout.drawerlayout, parent, false);
                    viewHolder.drawerlayout_layout = convertView
                            .findViewById(R.id.drawer_item_layout);
                    viewHolder.txtName = convertView
                            .findViewById(R.id.formName);
                    viewHolder.txtStatus = convertView
                            .findViewById(R.id.formStatus);
                    convertView.setTag(viewHolder);
                } else {
                    // Cached View is used here
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                FormStatus formStatus = Forms.formStatusesAL.get(position);
                viewHolder.txtName.setText(formStatus.getFormName());
                setFormStatus(viewHolder.drawerlayout_layout, viewHolder.txtName, formStatus);
            } catch (Exception ex){
                GlobalClass.onError("", ex);
            }

                return convertView;
        }

        private class ViewHolder {
            LinearLayout drawerlayout_layout;
            TextView txtName;
            TextView txtStatus;
        }
    }

    /**
     * setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17, hence the annotation. Later
     * steps override earlier ones: blue background, then a red dot or a tick, then the selected
     * background, then the disabled background with a red cross for hidden forms.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setFormStatus(LinearLayout drawerlayout_layout,
                               TextView txtName,
                               FormStatus formStatus){
        try {
            drawerlayout_layout.setBackgroundResource(R.drawable.button_blue);
            if(formStatus.getFormStatus() == FormStatus.FORM_PENDING){
                txtName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.red_dot), null);
            } else {
                txtName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.tick), null);
            }

            if(formStatus.isFormSelected()){
                drawerlayout_layout.setBackgroundResource(R.drawable.drawer_button_enable);
            }

            if(!formStatus.isFormVisible()){
                drawerlayout_layout.setBackgroundResource(R.drawable.button_disable);
                txtName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.crossred), null);
            }

        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("", e);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no listener set, the result is dropped.
        if(activityResult != null){
            activityResult.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that no view handled.
        return true;
    }
}
