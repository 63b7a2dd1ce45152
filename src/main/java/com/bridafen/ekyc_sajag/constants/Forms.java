package com.bridafen.ekyc_sajag.constants;

import com.bridafen.ekyc_sajag.GlobalClass;
import com.bridafen.ekyc_sajag.Struct.StructFormInfo;
import com.bridafen.ekyc_sajag.www.ObjectHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The forms of the application with their status, for the form drawer.
 */
public class Forms {

    public static List<FormStatus> formStatusesAL = new ArrayList<FormStatus>();

    /**
     * One entry per form of the sign-in's form list; those up to the latest filled are completed.
     */
    public static void initFormStatus() {
        formStatusesAL.clear();
        for (StructFormInfo formInfo : ObjectHolder.formInfoList) {
            int status = formInfo.getSequence() <= GlobalClass.latestFormFilled ? FormStatus.FORM_COMPLETED : FormStatus.FORM_PENDING;
            formStatusesAL.add(new FormStatus(formInfo.getId(), formInfo.getName(), status, true, false));
        }
    }
}
