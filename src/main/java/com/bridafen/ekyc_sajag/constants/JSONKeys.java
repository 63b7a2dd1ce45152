/*
 * Holds the key names used in request and response JSON objects, so every place that builds or
 * reads a payload uses one shared spelling. The class has only static String fields and no
 * methods. Most fields are not final; the ones from CAT_COUNT onward are final. JSON member names
 * are case-sensitive, so each string must match the other side's text exactly, while the Java
 * field name can be renamed freely.
 */
package com.bridafen.ekyc_sajag.constants;

/**
 * Request-Response parameter names
 */
public class JSONKeys {

    /**
     * Fields declared without final, like this one, are ordinary static variables rather than
     * compile-time constants. They cannot serve as switch case labels, and an assignment anywhere
     * in the process changes the key for every later reader.
     */
    public static  String IS_DOWNLOAD = "isdownload";
    public static  String PDF_URL = "pdfurl";
    public static  String FORMCOMPLETE = "formcomplete";
    public static  String NEXT_FORM = "nextform";
    public static  String HOLDER = "holder";
    public static  String RESULT = "result";
    /**
     * Unlike most keys here, this one is mixed case ("pdfString"). Keys are matched character for
     * character, so a change of case changes the wire format.
     */
    public static  String PDF_STRING = "pdfString";


    /**
     * The wire text is the short "id", not something like "formid", so searching raw payloads for
     * the field name will not find it.
     */
    public static String FORMID = "id";
    public static String FORM_NAME = "formname";
    public static String FORM_LABEL = "formlabel";
    public static String FORM_SEQ = "sequence";
    public static String COMPANY_NAME = "companyname";
    public static String APP_VERSION = "appversion";
    public static String IMEI = "imei";

    public static String USERNAME = "username";
    public static String ROID = "roid";
    public static String PASSWORD = "password";
    public static String STATUS = "status";
    public static String MESSAGE = "message";
    /**
     * Sent as camel-case "leadNo". MsgConstants also declares a field named LEAD holding the
     * message code 103, so the class name must be written out wherever both are in use.
     */
    public static String LEAD = "leadNo";

    public static String CURRENTPASSWORD = "currentpass";
    public static String NEWPASSWORD = "newpass";
    public static String CONFIRMPASSWORD = "confirmpass";

    public static String MOBILE = "mobile";
    public static String RELATION = "relation";
    public static String MOB_RELATION = "mobrelation";
    public static String EMAIL = "email";
    public static String NAME = "name";
    public static String CITY = "city";
    public static String DISTRICT = "dist";
    public static String OTP = "otp";
    public static String DATA = "data";
    public static String DOB = "dob";
    public static String AADHAR = "aadhar";
    public static String AADHAR_DATA = "aadhardata";
    /**
     * This key differs from AADHAR_DATA only by the "_2" suffix, so a payload can carry both
     * "aadhardata" and "aadhardata_2" side by side.
     */
    public static String AADHAR_DATA_2 = "aadhardata_2";
    public static String IS_BIOMETRIC = "isbiometric";
    public static String NAME_ON_PAN = "nameonpan";
    public static String PAN_IN_BD = "paninbd";
    public static String PKGNAME = "pkg";
    public static String KYCMODE = "kycmode";


    /**
     * Takes NAME's value once, when the class initializes. NAME is declared earlier and is not
     * final, so a later reassignment of NAME is not seen here. NAME_P keeps the original "name".
     */
    public static String NAME_P = NAME;
    /**
     * EMAIL_P and MOBILE_P hold the same text as EMAIL and MOBILE. In one JSON object they address
     * the same member, so writing both keeps only the value written last.
     */
    public static String EMAIL_P = "email";
    public static String EMAIL_HOLDER = "emailholder";
    public static String MOBILE_P = "mobile";
    public static String MOBILE_HOLDER = "mobileholder";
    public static String FATHER = "father";
    public static String GENDER = "gender";
    public static String MARITALSTATUS = "maritalstatus";
    public static String RESIDENTIALSTATUS = "residentialstatus";
    public static String MOTHERNAME = "mothername";
    public static String NATIONALITY = "nationality";
    public static String COUNTRY = "country";
    public static String ISMANUAL = "ismanual"; //yes/no
    public static String DEFRES_STATUS = "defresstatus";
    public static String ADDRTYPE = "addrtype";
    public static String CORRADDR = "corraddr";
    public static String NOMINEE_ID = "nomineeid";
    public static String NOMINEE_PAN = "nompan";
    public static String PHONE_RES = "phoneres";
    public static String PHONE_OFF = "phoneoff";
    public static String PERM_ADDR = "permaddr";
    public static String COMM_ADDR = "commaddr";
    public static String RES_OWNERSHIP_TYPE = "resownershiptype";
    /**
     * The value is used exactly as spelled, "ispermaddrcorradrr", and the other side must send
     * that same text.
     */
    public static String ISPERMADDR_CORRADDR = "ispermaddrcorradrr";


    public static String PINCODE = "pincode";
    public static String STATE = "state";

    public static String FATCA_YN = "fatcayesno";
    public static String FATCA_DET = "fatca_det";
    public static String FATCA_TNC = "fatca_tnc";
    public static String BIRTH_PLACE = "birthplace";
    public static String BIRTH_COUNTRY = "birthcountry";
    public static String UIDAI_ADDR_TYPE = "uidaiaddrtype";


    /**
     * SEGMENT_NAMES, EXCHNAMES, SELECTIONS and DEFEXCHSELECTIONS each use their own string. The
     * short field name EXCHNAMES maps to just "exch".
     */
    public static String SEGMENT_NAMES = "segmentnames";
    public static String EXCHNAMES = "exch";
    public static String SELECTIONS = "exchselections";
    public static String DEFEXCHSELECTIONS = "defexchselections";
    public static String KYC_COPY_TYPE = "kyccopytype";

    public static String SELECTION_TAGS = "segmenttags"; //only for exchanges
    public static String CONTRACTNOTESMEDIUM = "contractnotesmedium"; //only for exchanges
    public static String PHYSICAL_CONT_NOTE_TXT = "physicalcontnotetext"; //only for exchanges
    public static String DEMAT_OPTIONS = "dematoptions";
    public static String SELECTED_DEMAT = "selecteddemat";
    public static String MANDATORY_EXCHS = "mandatoryexchs";


    public static String DPID = "dpid";
    public static String DPACTYPE = "acctype"; //CDSL or NSDL
    public static String DPTYPE = "dptype";
    public static String DPNAME = "dpname";
    public static String DPBENIF = "dpbenid";
    /**
     * DPBENIF maps to "dpbenid", and DPACC_EXISTS to "dpexists". The field names and strings
     * differ, so match on the string when reading raw traffic.
     */
    public static String DPACC_EXISTS = "dpexists";


    public static String DP_OPEN_ACC_WITH = "openaccwith";
    public static String DP_SCHEMES = "dpschemes";
    public static String DP_SCHEMES_PDF = "dpschemespdf";
    public static String DP_SCHEME_SELECTED = "dpschemeselected";
    public static String DP_DIS = "dpdis";
    public static String DP_OPEN_ACC_WITH_TXT = "openaccwithtxt";


    /**
     * The NSDL and CDSL id and name keys are distinct from the generic DPID ("dpid") and DPNAME
     * ("dpname"). One object can therefore hold a per-depository value and a generic value at the
     * same time.
     */
    public static String NSDL_DP_ID = "nsdldpid";
    public static String CDSL_DP_ID = "cdsldpid";
    public static String NSDL_DP_NAME = "nsdldpname";
    public static String CDSL_DP_NAME = "cdsldpname";


    public static String IFSC = "ifsc";
    public static String MICR = "micr";
    public static String BANKNAME = "bankname";
    public static String BANKBRANCH = "bankbranch";
    public static String BANKBRANCHADDR = "bankbranchaddr";
    public static String BANKACCNO = "accnumber";

    /**
     * This has the same text, "acctype", as DPACTYPE. In a single JSON object a bank account type
     * and a DP account type share one member, so setting one replaces the other.
     */
    public static String BANKACTYPE = "acctype";
    public static String DEFACT = "defact";
    public static String ADDBANKYN = "addbankyn";
    public static String BANKTYPE = "banktype"; //P or S
    public static String OCCUPATIONINT = "occupation";
    /**
     * OCCUPATIONStR ("occupationstr") and OCCUPATIONINT ("occupation") are separate keys that
     * differ only by the "str" suffix.
     */
    public static String OCCUPATIONStR = "occupationstr";

    public static String INCOMEINT = "income";

    public static String OCDETAILS = "ocdetails"; //need for occupation others
    public static String TRADINGEx = "trdexp"; //trading experience
    public static String PEPSTATUS = "pepstatus";
    public static String ACTION = "action";
    public static String ACTIONDET = "actiondet";
    public static String PEPSTR = "pepstr";
    public static String TAC = "tac"; //true/false, terms and conditions
    public static String TACURL = "tacurl"; //terms and conditions url


    //dropdowns
    public static String OCC_LIST = "occlist";
    /**
     * The dropdown keys share the "list" suffix (occlist, incomelist, peplist).
     * FUND_SETTLEMENT_PERIOD_LIST and INTRODUCER_LIST below follow a similar pattern.
     */
    public static String INCOME_LIST = "incomelist";

    public static String PEP_LIST = "peplist";


    //exposures
    public static String SEGMENT = "segment";
    public static String SUBSEGMENT = "subsegment";
    public static String VALUE_TITLE = "valuetitle";
    public static String VALUE = "value";


    //brokerage details
    public static String BROK_TYPE = "broktypes";


    /**
     * The rate keys follow one pattern: a lowercase prefix, then intra_perc1, intra_min1,
     * delivery_perc1, delivery_min1 or perlot. The prefixes used here are e, df, do, cf, co, mf
     * and mo. A new key should follow the same lowercase form so it lines up with its siblings.
     */
    public static String E_INTRA_PERC1 = "e_intra_perc1";
    public static String E_INTRA_MIN1 = "e_intra_min1";
    public static String E_DELIVERY_PERC1 = "e_delivery_perc1";
    public static String E_DELIVERY_MIN1 = "e_delivery_min1";

    public static String DF_INTRA_PERC1 = "df_intra_perc1";
    public static String DF_INTRA_MIN1 = "df_intra_min1";
    public static String DF_PERLOT = "df_perlot";

    public static String DO_PERLOT = "do_perlot";


    public static String CF_INTRA_PERC1 = "cf_intra_perc1";
    public static String CF_INTRA_MIN1 = "cf_intra_min1";
    public static String CF_PERLOT = "cf_perlot";

    public static String CO_PERLOT = "co_perlot";

    public static String MF_INTRA_PERC1 = "mf_intra_perc1";
    public static String MF_INTRA_MIN1 = "mf_intra_min1";
    public static String MF_PERLOT = "mf_perlot";

    public static String MO_PERLOT = "mo_perlot";

    //for MCX
    public static String M_PERC = "m_perc";
    public static String N_PERC = "n_perc";

    public static String MARGIN = "margin";


    /**
     * The key strings in this group mix underscores ("payment_mode", "chq_img") with run-together
     * words ("tradepref"), so each must be copied exactly rather than derived from the field name.
     */
    public static String PAYMENT_MODE = "payment_mode";
    public static String BANK_DET = "bank_det";
    public static String CHEQUE_IMG = "chq_img";
    public static String IMG_ID = "img_id";
    public static String IMG_NAME = "img_name";
    public static String TRADE_PREF = "tradepref";
    public static String BROK_SCHEMES = "schemes";
    public static String BROK_SCHEME_SELECTED = "brokschemeselected";
    /**
     * The field name contains INTRA, but the wire text is only "e_broktype". It matches the other
     * *_BROKTYPE keys, which also have no intra part.
     */
    public static String E_INTRA_BROKTYPE = "e_broktype";
    public static String DF_BROKTYPE = "df_broktype";
    public static String DO_BROKTYPE = "do_broktype";
    public static String CF_BROKTYPE = "cf_broktype";
    public static String CO_BROKTYPE = "co_broktype";
    public static String MF_BROKTYPE = "mf_broktype";
    public static String MO_BROKTYPE = "mo_broktype";
    public static String NF_BROKTYPE = "nf_broktype";

    public static String CODE = "code";
    public static String AUTOSQUAREOFF_YN = "autosquareoff";
    public static String ALERT_MODE = "alertmode";


    public static String INTRODUCER_LIST = "introducerlist";
    public static String INTRODUCER_SELECTED = "introducer";
    public static String FUND_SETTLEMENT_PERIOD_LIST = "fsperiodlist";
    public static String FUND_SETTLEMENT_PERIOD_SELECTED = "fsperiod";

    public static String TERMS_N_CONDITIONS = "tnc";
    public static String PAN = "pan";

    public static String ADD_NOMINEE_YN = "addnominee";
    /**
     * Refer to this key by the field name GAURDIAN_REQUIRED. The string sent is "guardian_req".
     */
    public static String GAURDIAN_REQUIRED = "guardian_req";
    public static String NOTE = "note";
    /**
     * NOMINEE_IDS ("nomineeids") is a different key from NOMINEE_ID ("nomineeid") above, so the
     * plural and singular forms must not be swapped.
     */
    public static String NOMINEE_IDS = "nomineeids"; //all nominee ids in json array format
    public static String DAJINGTYPE = "dajingtype"; // C or U
    /**
     * The generic value "maxcount" does not mention nominees, so any other count key must avoid
     * that string.
     */
    public static String MAX_NOMINEE_COUNT = "maxcount";
    public static String CONSENT = "consent";
    public static String CONSENTYN = "consentyn";

    public static  String AUA_SUBAUA = "auasubaua";
    public static String URL = "url";
    public static String ESIGN_URL = "esignurl";
    public static String ESIGN_REQ_URL = "esignrequrl";
    public static String ESIGN_VENDOR = "esignvendor";
    public static String SA_CODE = "sacode";
    public static String TIMESTAMP = "timestamp";
    public static String CERT_ID = "certid";
    public static String CLIENT_NAME = "clientname";
    public static String CLIENT_LOGO = "clientlogo";
    public static String ENV = "env";
    public static String SALT = "salt";
    public static String AADHAR_MODE = "mode"; // 01, 02
    public static String REQ_ID = "reqid";
    public static String ERR_CODE = "errorcode";
    public static String REQ_HASH = "reqhash";
    public static String RESP_HASH = "resphash";
    public static String UUID = "uuid";

    public static String KYC_URL = "kycurl";
    public static String OTPBIO = "otpbio";
    public static  String IS_OTP = "isotp";
    public static String USE_NSDL_ESIGN_APP = "nsdlesignapp";
    /**
     * SEQNO ("sqno") and FORM_SEQ ("sequence") are separate keys, so a payload can carry both.
     */
    public static String SEQNO = "sqno";


    //question sets
    public static String QUESTION = "question";
    public static String OPTION_INFO = "optioninfo"; //json array
    public static String DEFA_SELECT = "defaselect";

    public static String ALLOW_TEXTBOX = "allowtextbox";

    public static String OPTION_SELECTED = "optionselected";
    public static String OPTION_DETAIL = "optiondetail"; //json array

    public static String SHOW_BROK_TYPE = "showbroktypes";
    public static String SEND_FOR_APPROVAL = "approval";

    public static String ENABLE_DISABLE_TABS = "enabletabs";
    public static String APPROVAL_STATUS = "approvalstatus";

    public static String PHYSICAL_SIGN = "physicalsign";
    public static String EDITABLE = "editable";
    public static String FCM_TOKEN = "fcmtoken";

    /**
     * The wire text is "formstatus", which is distinct from STATUS ("status").
     */
    public static String STATUS_PERCENT = "formstatus";
    public static String DATE = "date";
    public static String ALLOW_BACK_NAVIGATION = "allowbacknavigation";

    public static  String BROK_CONTRACT_NOTE = "brokcontractnote";

    /**
     * From here on the keys are final constants, so the compiler copies their values into each
     * class that uses them. Changing one of these strings requires recompiling every caller,
     * unlike the non-final fields above.
     */
    public static final String CAT_COUNT = "catcount";

    public static final String CAT_ID = "catid";
    public static final String CAT_NAME = "catname";
    public static final String MANDATORY = "mandatory";

    public static final String PROOF_COUNT = "proofcount";
    public static final String PROOF_ID = "proofid";
    public static final String PROOF_NAME = "proofname";

    //DOCUMENTS
    public static final String DOC_NAME = "imagename";
    public static final String DOC_JSON_STRING="jsonstring";

    public static final String IMAGE = "image";
    public static final String IMG_COUNT = "imgcount";

    /**
     * The nm_ prefix keeps these keys apart from PERM_ADDR ("permaddr") and CORRADDR ("corraddr"),
     * so both forms can sit in one object.
     */
    public static final String PERM_ADDR_NM="nm_permaddr";
    public static final String CORR_ADDR_NM = "nm_corraddr";
    public static final String OTHER_ADDR = "otheraddr";


    //KRA
    public static final String FORM_NO= "formno";
    public static final String DC= "dc";
    public static final String SHARE_PER= "shareper";
    public static final String RESIDUAL_SEC= "ressec";

    //image cropping
    public static final String CROP = "crop";
    /**
     * HEIGHT, WIDTH and TAG are generic strings ("height", "width", "tag"), so they share members
     * with any other use of those names in the same object.
     */
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String TAG = "tag";



}
