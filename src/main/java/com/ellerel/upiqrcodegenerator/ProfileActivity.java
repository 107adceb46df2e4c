/*
 * Shows the logged-in user's stored profile in editable fields, lets them pick country, state and
 * city from lists fetched from a server, and posts the edited profile back. onCreate fills the
 * fields from the SharedPrefManager user and starts the country list download. Focusing a place
 * field opens a single-choice dialog. Picking a country fetches its states, and picking a state
 * fetches its cities. getdatafromserver and parseJsonData share the reqtype and dialog fields, so
 * a response is parsed as whichever list type was requested last. The save button validates the
 * form and calls updateProfile, which posts every field; on success the activity finishes and
 * SharedPrefManager's logout is called.
 */
package com.ellerel.upiqrcodegenerator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {


    TextView tv1;
    /**
     * Progress dialog that each getdatafromserver call replaces; parseJsonData or the error
     * listener dismisses whichever one is current.
     */
    ProgressDialog dialog;
    EditText etfirstname, etlastname, etadd1, etadd2, etemail, etpincode;
    EditText etmobile, etbizname, etbizphone, etgstno, etbankacno, etifsccode,etwebsite;
    EditText etupiid, etapikey, etseckey, etcountry, etstate, etcity;

    Button btndone, btncancel;

    /**
     * Written by getdatafromserver and read by parseJsonData to choose which list to rebuild. If
     * two fetches overlap, both responses are parsed as the type of the later request.
     */
    String reqtype;
    /**
     * Set only in the logged-in branch of onCreate; updateProfile reads its password, so saving
     * relies on that branch having run.
     */
    User muser;
    FloatingActionButton fbsave;
    /**
     * Built in parseJsonData, but showDialog reads the plain lists below rather than these
     * adapters.
     */
    ArrayAdapter countryadapter, stateadapter, cityadapter;
    /**
     * Start empty, so a dialog opened before any response arrives shows no entries. Each
     * successful parse replaces the matching list instead of appending to it.
     */
    ArrayList<String> countryarray = new ArrayList<String>(), statearray = new ArrayList<String>(),
            cityarray = new ArrayList<String>();
    String url,cusername,cpassword;
    private ProgressBar pgsBar;
    /**
     * The activity itself, kept so the dialog builder inside anonymous listeners can reach it.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Extras are checked further down for error keys that mark which fields to flag.
        Bundle b = getIntent().getExtras();
        pgsBar = findViewById(R.id.pBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etfirstname = findViewById(R.id.editTextfirstname);
        etlastname = findViewById(R.id.editTextlastname);
        etemail = findViewById(R.id.editTextEmail);
        etadd1 = findViewById(R.id.editTextadd1);
        etadd2 = findViewById(R.id.editTextadd2);
        etcountry = findViewById(R.id.editTextcountry);
        etstate = findViewById(R.id.editTextstate);
        etcity = findViewById(R.id.editTextdistrict);
        etpincode = findViewById(R.id.editTextpincode);
        etmobile = findViewById(R.id.editTextmobile);
        etupiid = findViewById(R.id.editTextupiid);
        etapikey = findViewById(R.id.editTextapikey);
        etseckey = findViewById(R.id.editTextseckey);
        etbizname = findViewById(R.id.editTextbizname);
        etbizphone = findViewById(R.id.editTextbizphone);
        etgstno = findViewById(R.id.editTextgstno);
        etbankacno = findViewById(R.id.editTextbankac);
        etifsccode = findViewById(R.id.editTextifsccode);
        etwebsite = findViewById(R.id.editTextwebsite);

        //If user is logged in we fill the form with the stored profile

        if (SharedPrefManager.getInstance(this).isLoggedIn()) {


            muser = SharedPrefManager.getInstance(this).getUser();

            etfirstname.setText(muser.getFirstName());
            etlastname.setText(muser.getLastName());
            etmobile.setText(muser.getmobile());
            etemail.setText(muser.getEmail());
            etadd1.setText(muser.getadd1());
            etadd2.setText(muser.getadd2());
            etstate.setText(muser.getstate());
            etcity.setText(muser.getCity());
            etcountry.setText(muser.getcountry());
            etpincode.setText(muser.getPincode());
            etupiid.setText(muser.getVPA());
            etapikey.setText(muser.getApiKey());
            etseckey.setText(muser.getSecKey());
            etbizname.setText(muser.getbizname());
            etbizphone.setText(muser.getbizphone());
            etgstno.setText(muser.getgstno());
            etbankacno.setText(muser.getaccountno());
            etifsccode.setText(muser.getifsccode());
            etwebsite.setText(muser.getwebsite());

            // The secret key is locked once a non-empty one is stored. The API key, names, mobile
            // and email are always locked in this branch, so only their stored values are sent
            // when the profile is saved.
            if (muser.getSecKey().length() > 0) {
                etseckey.setEnabled(false);
            }
            etapikey.setEnabled(false);
            etfirstname.setEnabled(false);
            etlastname.setEnabled(false);
            etmobile.setEnabled(false);
            etemail.setEnabled(false);

        } else {
            // Not logged in: the screen closes and MainActivity starts, but onCreate keeps
            // running, so the listeners below are still set and the country fetch still starts.
            Toast.makeText(this, "Please login to the App", Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        // Loads countries right away so the country dialog has entries when the field first gets
        // focus.
        getdatafromserver(URLs.URL_COUNTRYLIST,"countrylist");

        // Fires only when focus changes. Tapping the country field again while it already has
        // focus does not reopen the dialog.
        etcountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    showDialog("countryList");

                }
            }
        });

        etstate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    showDialog("stateList");

                }
            }
        });

        etcity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    showDialog("cityList");

                }
            }
        });


        // Each key is tested only for presence, and each match sets an error and requests focus.
        // Because the checks run in order, the last matched field keeps focus. For example, with
        // both "Name Error" and "City Error" present, the city field ends up focused.
        if (b != null) {
            if (b.containsKey("Name Error")) {

                etfirstname.setError("Please Enter First Name");
                etfirstname.requestFocus();
            }
            if (b.containsKey("Name Last Name Error")) {

                etlastname.setError("Please Enter Last Name");
                etlastname.requestFocus();
            }
            if (b.containsKey("Mobile Error")) {

                etmobile.setError("Please Enter Your 10 digit Mobile Number");
                etmobile.requestFocus();
            }
            if (b.containsKey("Address Error")) {

                etadd1.setError("Please Enter Your Address Line 1");
                etadd1.requestFocus();
            }
            if (b.containsKey("Country Error")) {

                etcountry.setError("Please Enter Your Country Name");
                etcountry.requestFocus();
            }
            if (b.containsKey("State Error")) {

                etstate.setError("Please Enter Your State Name");
                etstate.requestFocus();
            }
            if (b.containsKey("City Error")) {

                etcity.setError("Please Enter Your City Name");
                etcity.requestFocus();
            }


        }

        // Quick presence checks in the order first name, last name, mobile, email, stopping at the
        // first empty one. updateProfile repeats them on trimmed text and adds further checks.
        findViewById(R.id.fabsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(etfirstname.getText().toString())) {
                    etfirstname.setError("Please enter First Name");
                    etfirstname.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(etlastname.getText().toString())) {
                    etlastname.setError("Please enter Last Name");
                    etlastname.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(etmobile.getText().toString())) {
                    etmobile.setError("Please enter mobile number");
                    etmobile.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(etemail.getText().toString())) {
                    etemail.setError("Please enter your email");
                    etemail.requestFocus();
                    return;
                }

                updateProfile();

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Shows the title of any selected item, including home and share.
        Toast.makeText(this, "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();

        switch (item.getItemId()) {
            // The up arrow opens MainActivity and closes this screen.
            case android.R.id.home:
                item.setTitle("Home");
                startActivity(new Intent(ProfileActivity.this, MainActivity.class));
                finish();
                return true;
            // Share is consumed here with no further action.
            case R.id.share:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the loading message and reqtype from requestType. An unrecognised type leaves reqtype
     * as it was but still shows the dialog. Each call uses its own queue, which is stopped once
     * its one request completes.
     */
    public void getdatafromserver(String url, String requestType) {
        dialog = new ProgressDialog(this);
        if (requestType.equals("countrylist")) {
            dialog.setMessage("Loading Countries.....");
            reqtype = "countrylist";
        }
        if (requestType.equals("statelist")) {
            dialog.setMessage("Loading State/ Provinces.....");
            reqtype = "statelist";
        }
        if (requestType.equals("citylist")) {
            dialog.setMessage("Loading Cities.....");
            reqtype = "citylist";
        }
        dialog.show();
        final RequestQueue rqueue = Volley.newRequestQueue(this);
        // Clearing Volley's cache makes the list come from the network, not from a stored earlier
        // response.
        rqueue.getCache().clear();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rqueue.stop();
                        parseJsonData(response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rqueue.stop();
                        // The error path dismisses the dialog here because parseJsonData, which
                        // normally does it, is not called.
                        dialog.dismiss();
                        showMessage("Error", error.getMessage());

                    }
                });

        rqueue.add(stringRequest);


    }

    /**
     * Expects a JSON array of objects keyed by countryname, statename or cityname. For example,
     * [{"statename":"A"},{"statename":"B"}] with reqtype statelist gives statearray [A, B]. On a
     * JSONException the new list keeps the entries added before the failure, and its adapter is
     * not rebuilt.
     */
    public void parseJsonData(String response) {


        try {
            JSONArray placearray = new JSONArray(response);

            // A fresh list stops a repeated load from adding duplicate entries to the old one.
            if (reqtype.equals("countrylist")) {
                countryarray = new ArrayList<String>();
            }
            if (reqtype.equals("statelist")) {
                statearray = new ArrayList<String>();
            }
            if (reqtype.equals("citylist")) {
                cityarray = new ArrayList<String>();
            }

            for (int i = 0; i < placearray.length(); i++) {
                JSONObject obj = placearray.getJSONObject(i);
                if (reqtype.equals("countrylist")) {
                    countryarray.add(obj.getString("countryname"));
                }
                if (reqtype.equals("statelist")) {
                    statearray.add(obj.getString("statename"));
                }
                if (reqtype.equals("citylist")) {
                    cityarray.add(obj.getString("cityname"));
                }


            }

            if (reqtype.equals("countrylist")) {
                countryadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryarray);

            }
            if (reqtype.equals("statelist")) {
                stateadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, statearray);

            }
            if (reqtype.equals("citylist")) {
                cityadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityarray);

            }

        } catch (JSONException e) {
            showMessage("Error", e.getMessage());
        }
        // Outside the try block so the progress dialog closes after both a successful parse and a
        // parse error.
        dialog.dismiss();

    }
    /**
     * Simple cancelable alert; its OK button only closes it.
     */
    public void showMessage(String title,String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }
    /**
     * Copies the list named by placeType into an array for the dialog. toArray already fills the
     * array, and the loop then sets each slot again from the list. An unknown placeType leaves the
     * empty array and no title.
     */
    private void showDialog(String placeType) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        String[] aryPlaces = {};

        switch (placeType) {
            case "countryList":
                dialog.setTitle("Select Country");
                String[] aryCountries = new String[countryarray.size()];
                aryPlaces = countryarray.toArray(aryCountries);
                for (int i = 0; i < aryPlaces.length; i++) {
                    aryPlaces[i] = countryarray.get(i);
                }
                break;
            case "stateList":
                dialog.setTitle("Select State");
                String[] aryStates = new String[statearray.size()];
                aryPlaces = statearray.toArray(aryStates);
                for (int i = 0; i < aryPlaces.length; i++) {
                    aryPlaces[i] = statearray.get(i);
                }
                break;
            case "cityList":
                dialog.setTitle("Select City");
                String[] aryCities = new String[cityarray.size()];
                aryPlaces = cityarray.toArray(aryCities);
                for (int i = 0; i < aryPlaces.length; i++) {
                    aryPlaces[i] = cityarray.get(i);
                }
                break;
        }

        // -1 means nothing is preselected. "which" indexes the same list the items were copied
        // from.
        dialog.setSingleChoiceItems(aryPlaces, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (placeType) {
                            case "countryList":
                                Toast.makeText(ProfileActivity.this, "You have selected " + countryarray.get(which), Toast.LENGTH_SHORT).show();
                                etcountry.setText(countryarray.get(which));
                                // Choosing a country stores its name and fetches states, with the
                                // name URL-encoded; a space, for example, becomes %20. The state
                                // and city fields are not cleared here.
                                getdatafromserver(URLs.URL_STATELIST+"&country="+Uri.encode(etcountry.getText().toString()),"statelist");
                                break;

                            case "stateList":
                                Toast.makeText(ProfileActivity.this, "You have selected " + statearray.get(which), Toast.LENGTH_SHORT).show();
                                etstate.setText(statearray.get(which));
                                // The city request sends both the country and state field texts,
                                // so it uses whatever the country field holds at this point.
                                getdatafromserver(URLs.URL_CITYLIST+"&country="+Uri.encode(etcountry.getText().toString())+"&state="+Uri.encode(etstate.getText().toString()),"citylist");
                                break;

                            case "cityList":
                                Toast.makeText(ProfileActivity.this, "You have selected " + cityarray.get(which), Toast.LENGTH_SHORT).show();
                                etcity.setText(cityarray.get(which));
                                break;

                        }

                    }
                }
        );

        // Selections take effect as soon as an item is tapped, so both Done and Cancel only close
        // the dialog and neither undoes a choice.
        dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Reads every field as trimmed text, runs the checks in order and stops at the first failure.
     * It then posts all values as form parameters.
     */
    private void updateProfile() {

        final String firstname = etfirstname.getText().toString().trim();
        final String lastname = etlastname.getText().toString().trim();
        final String email = etemail.getText().toString().trim();
        // The password comes from the stored user, not from a form field.
        final String password = muser.getpassword();
        final String mobile = etmobile.getText().toString().trim();
        final String bizname= etbizname.getText().toString().trim();
        final String add1 = etadd1.getText().toString().trim();
        final String add2 = etadd2.getText().toString().trim();
        final String country = etcountry.getText().toString().trim();
        final String state = etstate.getText().toString().trim();
        final String city = etcity.getText().toString().trim();
        final String pincode = etpincode.getText().toString().trim();
        final String bizphone = etbizphone.getText().toString().trim();
        final String gstno = etgstno.getText().toString().trim();
        final String accountno = etbankacno.getText().toString().trim();
        final String ifsccode = etifsccode.getText().toString().trim();
        final String website = etwebsite.getText().toString().trim();
        final String vpa = etupiid.getText().toString().trim();
        final String secretkey = etseckey.getText().toString().trim();
        final String apikey = etapikey.getText().toString().trim();

        // The API key and password checks come before the field checks, so a missing registration
        // or login is reported before any empty field.
        if (TextUtils.isEmpty(apikey)) {
            showMessage("Error","Please Register to update Profile!");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showMessage("Error","Please Login to APP!");
            return;
        }
        if (TextUtils.isEmpty(firstname)) {
            etfirstname.setError("Please enter First Name");
            etfirstname.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(lastname)) {
            etlastname.setError("Please enter Last Name");
            etlastname.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            etemail.setError("Please enter your email");
            etemail.requestFocus();
            return;
        }
        // Uses Android's built-in email pattern, so a non-empty but malformed email is rejected
        // here.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etemail.setError("Enter a valid email");
            etemail.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            etmobile.setError("Enter Mobile No.");
            etmobile.requestFocus();
            return;
        }
        // Needs a VPA or an account number. An account number also requires an IFSC code, while a
        // VPA alone passes.
        if(TextUtils.isEmpty(vpa) && TextUtils.isEmpty(accountno)){
            showMessage("Error","Either Fill VPA/UPI ID or Banck Account No.!");
            return;
        }
        else
        {
            if(!TextUtils.isEmpty(accountno)) {
                if (TextUtils.isEmpty(ifsccode)) {
                    showMessage("Error", "Please Enter IFSC Code!");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(secretkey)) {
            etseckey.setError("Enter Secret Key");
            etseckey.requestFocus();
            return;
        }

        // The progress bar stays visible until the success, server-error, parse-error or
        // network-error path hides it.
        pgsBar.setVisibility(View.VISIBLE);
        // A new queue is used for each save and stopped in both callbacks once the single request
        // finishes.
        final RequestQueue rqueue = Volley.newRequestQueue(this);
        rqueue.getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPDATEPROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rqueue.stop();
                        try {
                            JSONObject obj = new JSONObject(response);

                            // The server marks success with "error" set to false and returns its
                            // text in "message" in both cases.
                            if (!obj.getBoolean("error")) {

                                pgsBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                // On success the screen closes and the stored session is cleared
                                // through SharedPrefManager's logout.
                                finish();
                                SharedPrefManager.getInstance(getApplicationContext()).logout();

                            } else {
                                pgsBar.setVisibility(View.GONE);
                                showMessage("Error", obj.getString("message"));
                            }

                        } catch (JSONException e) {

                            pgsBar.setVisibility(View.GONE);
                            showMessage("Error", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rqueue.stop();
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Error", error.getMessage());
                    }
                }) {
            // Volley sends these as the POST form body. Each field is sent even when empty, under
            // the key names the server reads.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("firstname", firstname);
                params.put("lastname", lastname);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                params.put("bizname",bizname);
                params.put("add1",add1);
                params.put("add2",add2);
                params.put("country",country);
                params.put("state",state);
                params.put("city",city);
                params.put("pincode",pincode);
                params.put("bizphone",bizphone);
                params.put("gstno",gstno);
                params.put("accountno",accountno);
                params.put("ifsccode",ifsccode);
                params.put("website",website);
                params.put("vpa",vpa);
                params.put("secretkey",secretkey);
                params.put("apikey",apikey);

                return params;
            }

        };

        rqueue.add(stringRequest);
    }
}
