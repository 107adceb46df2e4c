/*
 * Registers a logged-in user with a complete stored profile as an insurance seller, posting which
 * of six insurance kinds they sell and which companies they represent. onCreate uses the same gate
 * as the insurance request screen: no login sends the user to MainActivity, and a missing profile
 * field sends them to ProfileActivity. The add button's listener turns each switch into a "yes" or
 * "no" status field and refuses to continue when none is on. UpdateAgentRequest then requires at
 * least five characters of company text before posting the profile, the six statuses and the
 * company to the server. Replies are JSON with a boolean "error" and a "message", shown through
 * showMessage.
 */
package com.ellerel.upiqrcodegenerator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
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

public class InsuranceAgentActivity extends AppCompatActivity {

    FloatingActionButton fbadd;
    private ProgressBar pgsBar;
    EditText etcompany ;
    /**
     * One switch per insurance kind; each maps to one status field below and to one posted
     * parameter named after the same kind.
     */
    Switch lic,motor,health,travel,accident,fire;
    /**
     * Each holds "yes" or "no" after the add button's listener runs and is null before the first
     * tap; UpdateAgentRequest copies all six.
     */
    String licstatus,motorstatus,healthstatus,travelstatus,accidentstatus,firestatus;
    /**
     * Profile loaded in onCreate on the logged-in path; it supplies the nine profile parameters of
     * the request.
     */
    User cuser;


    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_agent);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null )
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Both branches end the method: the logged-in path either redirects to ProfileActivity or
        // wires up the add button, and the other path shows a toast, opens MainActivity and
        // finishes.
        if (SharedPrefManager.getInstance(this).isLoggedIn()==true) {

            cuser = SharedPrefManager.getInstance(this).getUser();
            String be_cust_name = cuser.getFirstName();
            String be_cust_mobile = cuser.getmobile();
            String be_cust_address =  cuser.getadd1();
            String be_cust_country =  cuser.getcountry();
            String be_cust_state =  cuser.getstate();
            String be_cust_city =  cuser.getCity();
            // The first empty required field opens ProfileActivity with an extra keyed by that
            // field, and this screen closes without setting up its switches.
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

            // Views are bound only after every profile check passes, so on any early return the
            // switch, button and text fields stay null.
            pgsBar = findViewById(R.id.pBar);
            lic = findViewById(R.id.slic);
            motor = findViewById(R.id.smotor);
            health = findViewById(R.id.shealth);
            travel = findViewById(R.id.stravel);
            accident = findViewById(R.id.saccident);
            fire = findViewById(R.id.sfire);
            fbadd = findViewById(R.id.fabadd);
            etcompany = findViewById(R.id.editCompany);
            fbadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkedCount counts the checked switches. Each switch also sets its status
                    // field to "yes" or "no", and every field must be set here before
                    // UpdateAgentRequest() reads them.
                    int checkedCount = 0;
                    if(lic.isChecked()){
                        licstatus = "yes";
                        checkedCount++;
                    }
                    else{
                        licstatus = "no";
                    }
                    if(motor.isChecked()){
                        motorstatus = "yes";
                        checkedCount++;
                    }
                    else{
                        motorstatus = "no";
                    }
                    if(health.isChecked()){
                        healthstatus = "yes";
                        checkedCount++;
                    }
                    else{
                        healthstatus = "no";
                    }
                    if(travel.isChecked()){
                        travelstatus = "yes";
                        checkedCount++;
                    }
                    else{
                        travelstatus = "no";
                    }
                    if(accident.isChecked()){
                        accidentstatus = "yes";
                        checkedCount++;
                    }
                    else{
                        accidentstatus = "no";
                    }
                    if(fire.isChecked()){
                        firestatus = "yes";
                        checkedCount++;
                    }
                    else{
                        firestatus = "no";
                    }
                    // With all six switches off, checkedCount stays 0 and the error dialog appears
                    // instead of a request; with two switches on, say lic and fire, it is 2 and
                    // the request goes ahead.
                    if(checkedCount>0) {

                        UpdateAgentRequest();
                    }
                    else{
                        showMessage("Error","Please Select Insurance Type you sell!");
                    }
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
     * just close it; validation errors and every request outcome in this class are reported
     * through it.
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
     * Snapshots the profile, the switch statuses and the company text into final locals for the
     * anonymous request to capture, then either rejects the company text or posts to
     * URLs.URL_INSURANCEAGENTBQR.
     */
    private void UpdateAgentRequest() {


        final String cperson = cuser.getFirstName();
        final String email = cuser.getEmail();
        final String mobile = cuser.getmobile();
        final String add1 = cuser.getadd1();
        final String add2 = cuser.getadd2();
        final String city = cuser.getCity();
        final String state = cuser.getstate();
        final String country = cuser.getcountry();
        final String pincode = cuser.getPincode();
        final String strlic = this.licstatus;
        final String strmotor = this.motorstatus;
        final String strhealth = this.healthstatus;
        final String strtravel = this.travelstatus;
        final String straccident = this.accidentstatus;
        final String strfire = this.firestatus;
        final String company = etcompany.getText().toString();
        // Company text shorter than five characters, for example "ABCD" with four, shows an error
        // and focuses the field; nothing is sent and the progress bar stays hidden, while "ABCDE"
        // passes.
        if (company.length()<5){
            showMessage("Error","Please Enter Insurance Companies you Represent!");
            etcompany.requestFocus();
        }
        else {
            pgsBar.setVisibility(View.VISIBLE);
            // A queue made just for this request; whichever callback fires stops it.
            final RequestQueue rqueue = Volley.newRequestQueue(this);
            rqueue.getCache().clear();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_INSURANCEAGENTBQR
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    rqueue.stop();
                    try {

                        // For example {"error":false,"message":"Saved"} shows "Saved" under
                        // Result, while error true shows the message under Error.
                        JSONObject obj = new JSONObject(response);
                        if (!obj.getBoolean("error")) {
                            pgsBar.setVisibility(View.GONE);
                            showMessage("Result", obj.getString("message"));

                        } else {
                            pgsBar.setVisibility(View.GONE);
                            showMessage("Error", obj.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A non-JSON body or a missing "error" or "message" key lands here, and
                        // the exception text is shown.
                        pgsBar.setVisibility(View.GONE);
                        showMessage("Error", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rqueue.stop();
                    pgsBar.setVisibility(View.GONE);
                    // Network and HTTP failures arrive here; the dialog body is whatever message
                    // the VolleyError carries.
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
                    params.put("lic", strlic);
                    params.put("motor", strmotor);
                    params.put("health", strhealth);
                    params.put("travel", strtravel);
                    params.put("accident", straccident);
                    params.put("fire", strfire);
                    params.put("company", company);
                    return params;
                }
            };
            rqueue.add(stringRequest);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection first shows a toast with the item's title, before the id is
        // checked.
        Toast.makeText(this,"Selected Item: " +item.getTitle(),Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            // Up returns to MainActivity, finishes this screen and consumes the event.
            case android.R.id.home:
                item.setTitle("Home");
                startActivity(new Intent(this,MainActivity.class));
                finish();
                return true;
            // The share item is consumed without any action.
            case R.id.share:
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
