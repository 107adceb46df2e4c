/*
 * Guards an insurance request screen behind a logged-in user whose stored profile is complete,
 * then posts the user's chosen insurance type with that profile to a server. onCreate loads the
 * user from SharedPrefManager. Anyone not logged in is sent to MainActivity, and anyone with a
 * missing profile field is sent to ProfileActivity. The send button's listener copies the checked
 * radio button's text into instype, which UpdateInsuranceRequest reads alongside cuser to build
 * the form body. Replies are parsed as JSON with a boolean "error" and a "message". Every outcome
 * (success, server error, parse failure or network failure) hides the progress bar and ends in a
 * showMessage dialog.
 */
package com.ellerel.upiqrcodegenerator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends AppCompatActivity {

    private FloatingActionButton fbsend;
    private ProgressBar pgsBar;
    private RadioGroup radioInsuranceGroup;
    private RadioButton radioInsButton;
    /**
     * Label of the radio button checked at the most recent send tap; the listener sets it
     * immediately before calling UpdateInsuranceRequest, which copies it into the posted instype
     * field.
     */
    private String instype;
    /**
     * Profile loaded in onCreate, only on the logged-in path; every posted field except instype
     * comes from it.
     */
    private User cuser;
    /**
     * Progress dialog used only by getdatafromserver, replaced by a new instance on each call.
     */
    ProgressDialog dialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Both branches end the method: the logged-in path either redirects to ProfileActivity or
        // wires up the send button, and the other path shows a toast, opens MainActivity and
        // finishes.
        if (SharedPrefManager.getInstance(this).isLoggedIn()==true) {

            cuser = SharedPrefManager.getInstance(this).getUser();
            String be_cust_name = cuser.getFirstName();
            String be_cust_mobile = cuser.getmobile();
            String be_cust_address =  cuser.getadd1();
            String be_cust_country =  cuser.getcountry();
            String be_cust_state =  cuser.getstate();
            String be_cust_city =  cuser.getCity();
            // The first empty required profile field opens ProfileActivity with an extra whose key
            // names that field, and this screen closes without setting up its views.
            if(be_cust_name.length() == 0)
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("Name Error","Please Enter Your Name");
                startActivity(mIntentName);
                finish();
                return;
            }
            // Mobile also fails when longer than ten characters, so only 1 to 10 characters pass;
            // an 11-character number redirects just like an empty one.
            if(be_cust_mobile.length() == 0 || (be_cust_mobile.length() > 10))
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("Mobile Error","Please Enter Your Mobile No.");
                startActivity(mIntentName);
                finish();
                return;
            }
            if(be_cust_address.length() == 0)
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("Address Error","Please Enter Your Address.");
                startActivity(mIntentName);
                finish();
                return;
            }
            if(be_cust_country.length() == 0)
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("Country Error","Please Select Your Country Name.");
                startActivity(mIntentName);
                finish();
                return;
            }
            if(be_cust_state.length() == 0)
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("State Error","Please Select Your Country Name.");
                startActivity(mIntentName);
                finish();
                return;
            }
            if(be_cust_city.length() == 0)
            {
                Intent mIntentName = new Intent(this,ProfileActivity.class );
                mIntentName.putExtra("City Error","Please Select Your City Name.");
                startActivity(mIntentName);
                finish();
                return;
            }

            // Views are bound only after every profile check passes, so on any early return pgsBar
            // and the other view fields stay null.
            pgsBar = findViewById(R.id.pBar);
            radioInsuranceGroup = findViewById(R.id.radiogroup1);
            fbsend = findViewById(R.id.fabsend);
            fbsend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checked button's id is looked up among the activity's views, and that
                    // button's text is both toasted and kept as instype for the request.
                    int selectedID = radioInsuranceGroup.getCheckedRadioButtonId();
                    radioInsButton = findViewById(selectedID);
                    Toast.makeText(InsuranceActivity.this,radioInsButton.getText(),Toast.LENGTH_SHORT).show();
                    instype = radioInsButton.getText().toString();
                    UpdateInsuranceRequest();
                }
            });
        }
        else
            {
            Toast.makeText(this,"Please login to the APP",Toast.LENGTH_LONG).show();
            startActivity(new Intent(this,MainActivity.class));
            finish();
            }
    }
    /**
     * Shows a cancelable alert whose OK handler does nothing, so OK, back or an outside tap all
     * just close it; every request outcome in this class is reported through it.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                }).show();
    }

    /**
     * Reads the profile and instype into final locals so the anonymous request subclass can
     * capture them, shows the progress bar, and posts to URLs.URL_INSURANCEBQR on a queue created
     * just for this call.
     */
    private void UpdateInsuranceRequest() {


        final String cperson = cuser.getFirstName();
        final String email = cuser.getEmail();
        final String mobile = cuser.getmobile();
        final String add1 = cuser.getadd1();
        final String add2 = cuser.getadd2();
        final String city = cuser.getCity();
        final String state = cuser.getstate();
        final String country = cuser.getcountry();
        final String pincode = cuser.getPincode();
        final String Itype = this.instype;

        pgsBar.setVisibility(View.VISIBLE);
        final RequestQueue rqueue = Volley.newRequestQueue(this);
        rqueue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_INSURANCEBQR
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each callback first stops this call's own queue, which holds only this one
                // request.
                rqueue.stop();
                try {

                    JSONObject obj = new JSONObject(response);
                    // For example {"error":false,"message":"Saved"} shows "Saved" under Result,
                    // while error true shows the message under Error; a non-JSON body or a missing
                    // key throws JSONException and the exception text is shown instead.
                    if (!obj.getBoolean("error")) {
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Result", obj.getString("message"));

                    } else {
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Error", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    pgsBar.setVisibility(View.GONE);
                    showMessage("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rqueue.stop();
                pgsBar.setVisibility(View.GONE);
                // Network and HTTP failures arrive here; the dialog body is whatever message the
                // VolleyError carries.
                showMessage("Error", error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cperson", cperson);
                params.put("email", email);
                params.put("mobile", mobile);
                params.put("add1", add1);
                params.put("add2", add2);
                params.put("city", city);
                params.put("state", state);
                params.put("country", country);
                params.put("pincode", pincode);
                params.put("instype", Itype);

                return params;
            }
        };
        // Each call builds its own request queue, stopped once the answer or the error arrives.
        rqueue.add(stringRequest);
    }
    /**
     * Sends a GET to the given URL (a StringRequest built from a URL alone uses GET) and reports
     * the JSON reply the same way, using a ProgressDialog instead of the progress bar.
     */
    public void getdatafromserver(String surl){
        dialog = new ProgressDialog(this);
        dialog.show();
        StringRequest stringRequest = new StringRequest(surl
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        dialog.hide();
                        showMessage("Result", obj.getString("message"));

                    } else {
                        dialog.hide();
                        showMessage("Error", obj.getString("message"));
                    }
                } catch (JSONException e) {
                    dialog.hide();
                    showMessage("Error", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                showMessage("Error", error.getMessage());
            }
        });
        Volley.newRequestQueue(this).add(stringRequest);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection first shows a toast with the item's title, before the id is
        // checked.
        Toast.makeText(this,"Selected Item: " +item.getTitle(),Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case android.R.id.home:
                item.setTitle("Home");
                startActivity(new Intent(this,MainActivity.class));
                finish();
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
