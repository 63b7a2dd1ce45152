package com.bridafen.ekyc_sajag.Forms.brokerage;

/**
 * The brokerage form as form 131: the same codes (131, 132) and fields; the save names form 131.
 */
public class BrokerageDetails_Prithvi extends BrokerageDetails {

    public static BrokerageDetails_Prithvi newInstance(int sectionNumber) {
        return withSection(new BrokerageDetails_Prithvi(), sectionNumber);
    }
}
