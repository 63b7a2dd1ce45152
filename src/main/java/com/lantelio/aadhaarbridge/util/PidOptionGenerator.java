/*
 * Builds the PidOptions XML request string from a PidOptions bean and reads errors back from the
 * PidData XML response. generatePidOptions turns the bean's ra into finger or iris counts and,
 * unless skipped, fills wadh via getWadh, a Base64 SHA-256 of six bean fields joined in order.
 * isContainResp checks that a response holds both PidData and Resp elements, and getPidDataError
 * extracts errCode and errInfo from the first Resp. Every method is static and keeps no state
 * between calls.
 */
package com.lantelio.aadhaarbridge.util;

import android.util.Base64;

import com.lantelio.aadhaarbridge.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PidOptionGenerator {

    private static final String TAG="PidOptionGenerator";

    /**
     * Digests ip with SHA-256, then zeroes ip through Constants.clear, so the caller's array is
     * emptied afterwards. It returns the 32-byte digest as 44 Base64 bytes with no line breaks.
     */
    private static byte[] calculateHashWithBase64(byte[] ip) {
        Log.d("hash of {}", ip + "");

        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.w("", "", e);
        }
        byte[] digest = instance.digest(ip);
        Constants.clear(ip);
        return Base64.encode(digest, Base64.NO_WRAP);
    }


    /**
     * Following method generates PidOptions.
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    public static String generatePidOptions(PidOptions pidOptions, boolean isSkipWadh, boolean isProduction)
            throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory xmlDocumentBuilderFactory=DocumentBuilderFactory.newInstance();
        DocumentBuilder xmlDocBuilder=xmlDocumentBuilderFactory.newDocumentBuilder();
        Document xmlDocument=xmlDocBuilder.newDocument();
        Element rootElement=xmlDocument.createElement("PidOptions");
        rootElement.setAttribute("ver","1.0");

        Element optsElement=xmlDocument.createElement("Opts");
        // ra selects the modality: "F" gives fCount 1 and iCount 0, "I" gives the reverse, and any
        // other value leaves both at 0. A null ra throws NullPointerException here.
        optsElement.setAttribute("fCount",pidOptions.getRa().equals("F")?"1":"0");
        optsElement.setAttribute("fType","0");
        optsElement.setAttribute("iCount",pidOptions.getRa().equals("I")?"1":"0");
        optsElement.setAttribute("iType","0");
        optsElement.setAttribute("pCount","0");
        optsElement.setAttribute("pType","0");
        optsElement.setAttribute("format","0");
        optsElement.setAttribute("pidVer","2.0");
        optsElement.setAttribute("otp", "");
        // Copied verbatim; the bean default is "10000".
        optsElement.setAttribute("timeout",pidOptions.getTimeout());
        // With isSkipWadh the attribute is still written but empty; otherwise it carries the hash
        // from getWadh.
        optsElement.setAttribute("wadh", isSkipWadh ? "" : getWadh(pidOptions));
        optsElement.setAttribute("posh", "UNKNOWN");
        // Non-production requests are tagged "PP" instead of "P".
        optsElement.setAttribute("env", isProduction ? "P" : "PP");

        // Demo stays empty and CustOpts gets one Param with an empty name and value, so both
        // elements are present without content.
        Element demoElement=xmlDocument.createElement("Demo");
        Element custOptsElement=xmlDocument.createElement("CustOpts");
        Element paramElement=xmlDocument.createElement("Param");
        paramElement.setAttribute("name","");
        paramElement.setAttribute("value","");
        custOptsElement.appendChild(paramElement);


        rootElement.appendChild(optsElement);
        rootElement.appendChild(demoElement);
        rootElement.appendChild(custOptsElement);
        xmlDocument.appendChild(rootElement);
        System.out.println(xmlDocument.toString());



        //Output the XML
        //set up a transformer
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();

        // Output is indented and starts with an XML declaration naming version 1.0 and UTF-8.
        Properties props = new Properties();
        props.setProperty("indent", "yes");
        props.setProperty("method", "xml");
        props.setProperty("omit-xml-declaration", "no");
        props.setProperty("version", "1.0");
        props.setProperty("encoding", "UTF-8");
        trans.setOutputProperties(props);

        //create string from xml tree
        DOMSource source = new DOMSource(xmlDocument.getDocumentElement());
        OutputStream output = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(output);
        // Serialises from the root element into an in-memory byte buffer; toString then decodes
        // those bytes with the platform default charset.
        trans.transform(source, result);
        String strInputXML = output.toString();
        Log.e(TAG, "strInputXML is "+ strInputXML);

        // Flush and close cannot change the string already taken from the buffer. Any exception is
        // only printed, and the XML is still returned.
        try {
            output.flush();
            output.close();

        } catch (Exception c){

            c.printStackTrace();
        }

        return strInputXML;
    }

    /**
     * Joins ver, ra, rc, lr, de and pdf with no separator, then hashes the default-charset bytes.
     * With the defaults, ra "F" and pdf "N", the input is "2.1FYNNN"; a null field adds the text
     * "null".
     */
    private static String getWadh(PidOptions pidOptions){
        String wadhconcat="";
        wadhconcat = pidOptions.getVer() + pidOptions.getRa() + pidOptions.getRc()
                + pidOptions.getLr()+pidOptions.getDe()+pidOptions.getPdf();
        return new String(calculateHashWithBase64(wadhconcat.getBytes()));
    }


    /**
     * Following method checks if RD returned response contains "Resp" node
     */
    public static boolean isContainResp(String strInputXML)
    {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder builder;
        try {

            builder = builderFactory.newDocumentBuilder();
            // Malformed XML throws here and ends in the logged false return.
            Document xmlDocument = builder.parse(new InputSource(new StringReader(strInputXML)));
            // Tags are matched anywhere in the tree, so Resp need not sit directly under PidData.
            if ((xmlDocument.getElementsByTagName("PidData").getLength() > 0)
                    && (xmlDocument.getElementsByTagName("Resp").getLength() > 0))
            {
                return true;
            }

        } catch (SAXException e) {
            Log.w("", "", e);
        } catch (IOException e) {
            Log.w("", "", e);
        } catch (ParserConfigurationException e) {
            Log.w("", "", e);
        }
        return false;
    }

    /**
     * Following method parses Pid XMl Response.
     * Returns null when errCode is "0", otherwise the error code and info.
     */
    public static String[] getPidDataError(String strInputXML){
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {

            builder = builderFactory.newDocumentBuilder();
            //Parse the XML document using the DocumentBuilder from above
            Document xmlDocument = builder.parse(new InputSource(new StringReader(strInputXML)));
            if (xmlDocument.getElementsByTagName("PidData").getLength() > 0) {
                //select the Resp node
                NodeList resp = xmlDocument.getElementsByTagName("Resp");
                if (resp.getLength() > 0) {

                    // Only the first Resp is read; any later ones are ignored.
                    Node errCode = resp.item(0).getAttributes().getNamedItem("errCode");
                    Node errinfo = resp.item(0).getAttributes().getNamedItem("errInfo");

                    // A null return means success, so callers must test for null before indexing
                    // the result.
                    if(errCode!=null&&errCode.getNodeValue().equalsIgnoreCase("0")){
                        return null;
                    }

                    if(errCode!=null){
                        // For <Resp errCode="1"/> with no errInfo, the result is {"1", ""}.
                        return new String[] {errCode.getNodeValue(),errinfo != null ? errinfo.getNodeValue() : ""};
                    }

                }

            }

        } catch (SAXException e) {
            Log.w("", "", e);
        } catch (IOException e) {
            Log.w("", "", e);
        } catch (ParserConfigurationException e) {
            Log.w("", "", e);
        } catch (Exception e) {
            Log.w("", "", e);
        }
        // Reached when parsing fails, PidData or Resp is absent, or Resp has no errCode. "-" marks
        // that no code was found, which keeps it distinct from the null success result.
        return new String[] {"-","NO ERROR RESPONSE"};
    }

    /**
     * Mutable bean holding the wadh inputs plus the timeout. ver, rc, lr, de and timeout have
     * defaults, while ra and pdf stay null until set, and ra must be set before
     * generatePidOptions.
     */
    public static class PidOptions{

        private String ver = "2.1";
        /**
         * "F" or "I" picks the finger or iris count in Opts; the value also enters the wadh hash.
         */
        private String ra;
        private String rc = "Y";
        private String lr = "N";
        private String de = "N";
        /**
         * Appended last to the wadh input; left null, it contributes the text "null".
         */
        private String pdf;
        private String timeout = "10000";

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getRa() {
            return ra;
        }

        public void setRa(String ra) {
            this.ra = ra;
        }

        public String getRc() {
            return rc;
        }

        public void setRc(String rc) {
            this.rc = rc;
        }

        public String getLr() {
            return lr;
        }

        public void setLr(String lr) {
            this.lr = lr;
        }

        public String getDe() {
            return de;
        }

        public void setDe(String de) {
            this.de = de;
        }

        public String getPdf() {
            return pdf;
        }

        public void setPdf(String pdf) {
            this.pdf = pdf;
        }

        public String getTimeout() {
            return timeout;
        }

        public void setTimeout(String timeout) {
            this.timeout = timeout;
        }
    }
}
