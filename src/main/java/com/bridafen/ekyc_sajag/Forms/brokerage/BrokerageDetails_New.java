package com.bridafen.ekyc_sajag.Forms.brokerage;

import com.bridafen.ekyc_sajag.constants.MsgConstants;

/**
 * The brokerage form on the newer codes: 1311 loads it, 1321 saves it.
 */
public class BrokerageDetails_New extends BrokerageDetails {

    public static BrokerageDetails_New newInstance(int sectionNumber) {
        return withSection(new BrokerageDetails_New(), sectionNumber);
    }

    @Override
    protected int fetchCode() {
        return MsgConstants.FETCH_BROKERAGE_DET_NEW;
    }

    @Override
    protected int saveCode() {
        return MsgConstants.SAVE_BROKERADE_DET_NEW;
    }
}
