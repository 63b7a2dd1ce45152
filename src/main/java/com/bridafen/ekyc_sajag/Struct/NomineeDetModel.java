/*
 * Holds the widget references and a few plain strings that make up one nominee entry on a form.
 * These cover the name, relation, birth date, identity, share, contact and address inputs, the
 * address-type radio controls, a title, a remove button and the container views. It has no logic
 * of its own. Each setter stores the given reference and each getter returns that same object, so
 * callers read and write input text through the returned widgets. The widget fields, nomineeId and
 * nomPAN stay null until set, while the three address strings start as "".
 */
package com.bridafen.ekyc_sajag.Struct;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Nothing here links or checks the widgets. A caller must set every field it later reads, because
 * an unset getter returns null.
 */
public class NomineeDetModel {

    /**
     * Both spinners are held only by reference, so their selection is read from the returned
     * Spinner and is never copied into this object.
     */
    private Spinner namePrefix, residualSecSpn;
    /**
     * The share percentage is kept as an EditText like the other inputs, so any number in it must
     * be parsed by the caller from the widget's text.
     */
    private EditText firstName, middleName, lastName, relationship, dob, aadhar, sharePer;
    private EditText contactNo, emailId;
    private EditText panNo;
    /**
     * These address input widgets are separate from the three address strings below, and filling
     * one set does not change the other.
     */
    private EditText addrLine1, addrLine2, addrLine3, pinCode, city, state, district, country;
    /**
     * The three radio buttons are stored apart from addrTypeRG, so a caller can test or check one
     * directly without searching the group.
     */
    private RadioButton permAddrRB, corrAddrRB, otherAddrRB;
    /**
     * These start as "" rather than null, so a caller that reads them before any set still gets a
     * usable String.
     */
    private String corrAddr = "", permAddr = "", otherAddr = "";
    private RadioGroup addrTypeRG;

    /**
     * nomPAN is a plain String held apart from the panNo EditText. setNomPAN never touches the
     * widget text, and setPanNo never changes this string.
     */
    private String nomineeId, nomPAN;
    private TextView nomineeTitle;
    private Button removeBtn;
    /**
     * The three container views are stored as plain View, so a caller that needs a layout-specific
     * type must cast the returned object.
     */
    private View otherDetLayout;
    private View parentView;
    private View nomineeInfoView;

    public String getNomineeId() {
        return nomineeId;
    }

    public void setNomineeId(String nomineeId) {
        this.nomineeId = nomineeId;
    }

    public TextView getNomineeTitle() {
        return nomineeTitle;
    }

    public void setNomineeTitle(TextView nomineeTitle) {
        this.nomineeTitle = nomineeTitle;
    }

    public Button getRemoveBtn() {
        return removeBtn;
    }

    public void setRemoveBtn(Button removeBtn) {
        this.removeBtn = removeBtn;
    }

    public Spinner getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(Spinner namePrefix) {
        this.namePrefix = namePrefix;
    }

    public EditText getFirstName() {
        return firstName;
    }

    public void setFirstName(EditText firstName) {
        this.firstName = firstName;
    }

    public EditText getMiddleName() {
        return middleName;
    }

    public void setMiddleName(EditText middleName) {
        this.middleName = middleName;
    }

    public EditText getLastName() {
        return lastName;
    }

    public void setLastName(EditText lastName) {
        this.lastName = lastName;
    }

    public EditText getRelationship() {
        return relationship;
    }

    public void setRelationship(EditText relationship) {
        this.relationship = relationship;
    }

    public EditText getDob() {
        return dob;
    }

    public void setDob(EditText dob) {
        this.dob = dob;
    }

    public EditText getAadhar() {
        return aadhar;
    }

    public void setAadhar(EditText aadhar) {
        this.aadhar = aadhar;
    }

    public EditText getPanNo() {
        return panNo;
    }

    public void setPanNo(EditText panNo) {
        this.panNo = panNo;
    }

    public EditText getSharePer() {
        return sharePer;
    }

    public void setSharePer(EditText sharePer) {
        this.sharePer = sharePer;
    }

    public EditText getContactNo() {
        return contactNo;
    }

    public void setContactNo(EditText contactNo) {
        this.contactNo = contactNo;
    }

    public EditText getEmailId() {
        return emailId;
    }

    public void setEmailId(EditText emailId) {
        this.emailId = emailId;
    }

    /**
     * Returns the addrTypeRG field. This field is set and read only through setAddrType and
     * getAddrType.
     */
    public RadioGroup getAddrType() {
        return addrTypeRG;
    }

    public void setAddrType(RadioGroup addrType) {
        this.addrTypeRG = addrType;
    }

    public EditText getAddrLine1() {
        return addrLine1;
    }

    public void setAddrLine1(EditText addrLine1) {
        this.addrLine1 = addrLine1;
    }

    public EditText getAddrLine2() {
        return addrLine2;
    }

    public void setAddrLine2(EditText addrLine2) {
        this.addrLine2 = addrLine2;
    }

    public EditText getAddrLine3() {
        return addrLine3;
    }

    public void setAddrLine3(EditText addrLine3) {
        this.addrLine3 = addrLine3;
    }

    public EditText getPinCode() {
        return pinCode;
    }

    public void setPinCode(EditText pinCode) {
        this.pinCode = pinCode;
    }

    public EditText getCity() {
        return city;
    }

    public void setCity(EditText city) {
        this.city = city;
    }

    public EditText getState() {
        return state;
    }

    public void setState(EditText state) {
        this.state = state;
    }

    public EditText getDistrict() {
        return district;
    }

    public void setDistrict(EditText district) {
        this.district = district;
    }

    public EditText getCountry() {
        return country;
    }

    public void setCountry(EditText country) {
        this.country = country;
    }

    public RadioButton getCorrAddrRB() {
        return corrAddrRB;
    }

    public void setCorrAddrRB(RadioButton corrAddrRB) {
        this.corrAddrRB = corrAddrRB;
    }

    public RadioButton getPermAddrRB() {
        return permAddrRB;
    }

    public void setPermAddrRB(RadioButton permAddrRB) {
        this.permAddrRB = permAddrRB;
    }

    public RadioButton getOtherAddrRB() {
        return otherAddrRB;
    }

    public void setOtherAddrRB(RadioButton otherAddrRB) {
        this.otherAddrRB = otherAddrRB;
    }

    public String getCorrAddr() {
        return corrAddr;
    }

    public void setCorrAddr(String corrAddr) {
        this.corrAddr = corrAddr;
    }

    public String getPermAddr() {
        return permAddr;
    }

    public void setPermAddr(String permAddr) {
        this.permAddr = permAddr;
    }

    public String getOtherAddr() {
        return otherAddr;
    }

    public void setOtherAddr(String otherAddr) {
        this.otherAddr = otherAddr;
    }

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public View getNomineeInfoView() {
        return nomineeInfoView;
    }

    public void setNomineeInfoView(View nomineeInfoView) {
        this.nomineeInfoView = nomineeInfoView;
    }

    public Spinner getResidualSecSpn() {
        return residualSecSpn;
    }

    public void setResidualSecSpn(Spinner residualSecSpn) {
        this.residualSecSpn = residualSecSpn;
    }

    public String getNomPAN() {
        return nomPAN;
    }

    public void setNomPAN(String nomPAN) {
        this.nomPAN = nomPAN;
    }

    public View getOtherDetLayout() {
        return otherDetLayout;
    }

    public void setOtherDetLayout(View otherDetLayout) {
        this.otherDetLayout = otherDetLayout;
    }
}
