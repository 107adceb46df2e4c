/*
 * Builds the backend endpoint URLs as constants, each a base script path followed by an apicall
 * query value, so URL_LOGIN ends in "/android/bqrapi.php?apicall=login". Account, QR, insurance,
 * loan and contact calls use bqrapi.php.
 */
package com.ellerel.upiqrcodegenerator;

public class URLs {
    /** The system property "backend.url" (such as http://127.0.0.1:8080) takes the host's place. */
    private static final String HOST = System.getProperty("backend.url", "https://www.backend-service.example");
    /**
     * Both bases are computed when the class first loads, so the backend.url property must be set
     * before any URL constant is read; changing it later has no effect.
     */
    private static final String ROOT_URL = HOST + "/android/registrationapi.php?apicall=";
    private static final String BQR_URL = HOST + "/android/bqrapi.php?apicall=";
    public static final String URL_REGISTER = BQR_URL + "signup";
    public static final String URL_LOGIN = BQR_URL + "login";
    public static final String URL_UPIQRCODEGENERATORBQR = BQR_URL + "upiqrcodegeneratorBQR";
    public static final String URL_QRCODEGENERATORBQR = BQR_URL + "qrcodegeneratorBQR";
    public static final String URL_INSURANCEBQR = BQR_URL + "addinsuranceBQR";
    public static final String URL_INSURANCEAGENTBQR = BQR_URL + "addinsuranceagentBQR";
    public static final String URL_LOANBQR = BQR_URL + "addloanBQR";
    public static final String URL_LOANAGENTBQR = BQR_URL + "addloanagentBQR";
    public static final String URL_FORGETPASSWORD = BQR_URL + "forgetpassword";
    public static final String URL_CHANGEPASSWORD = BQR_URL + "passupdate";
    public static final String URL_UPDATEPROFILE = BQR_URL + "updateprofile";
    public static final String URL_RESETPASSWORD = BQR_URL + "resetpassword";
    public static final String URL_CONTACTUSBQR = BQR_URL + "contactusBQR";
    // The lists of places come from registrationapi.php.
    public static final String URL_COUNTRYLIST = ROOT_URL + "countrylist";
    public static final String URL_STATELIST = ROOT_URL + "statelist";
    public static final String URL_CITYLIST = ROOT_URL + "citylist";
}
