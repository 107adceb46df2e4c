package com.ellerel.upiqrcodegenerator;

import java.util.Map;

/**
 * The logged-in user's profile, as the login returns it and SharedPrefManager stores it. A field
 * that is missing or empty reads as empty text.
 */
public class User {
    /** The profile fields, named as the server sends and receives them. */
    static final String[] FIELDS = {"firstname", "lastname", "email", "password", "mobile", "bizname",
            "add1", "add2", "country", "state", "city", "pincode", "bizphone", "gstno", "accountno",
            "ifsccode", "website", "vpa", "secretkey", "apikey"};

    private final int id;
    private final Map<String, String> fields;

    public User(int id, Map<String, String> fields) {
        this.id = id;
        this.fields = fields;
    }

    String get(String field) {
        String value = fields.get(field);
        return value == null ? "" : value;
    }

    public int getId() { return id; }
    public String getFirstName() { return get("firstname"); }
    public String getLastName() { return get("lastname"); }
    public String getEmail() { return get("email"); }
    public String getpassword() { return get("password"); }
    public String getmobile() { return get("mobile"); }
    public String getbizname() { return get("bizname"); }
    public String getadd1() { return get("add1"); }
    public String getadd2() { return get("add2"); }
    public String getcountry() { return get("country"); }
    public String getstate() { return get("state"); }
    public String getCity() { return get("city"); }
    public String getPincode() { return get("pincode"); }
    public String getbizphone() { return get("bizphone"); }
    public String getgstno() { return get("gstno"); }
    public String getaccountno() { return get("accountno"); }
    public String getifsccode() { return get("ifsccode"); }
    public String getwebsite() { return get("website"); }
    public String getVPA() { return get("vpa"); }
    public String getSecKey() { return get("secretkey"); }
    public String getApiKey() { return get("apikey"); }
}
