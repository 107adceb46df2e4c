/*
 * Shows a form that collects two QR colors and the logged-in user's payee details, checks them,
 * and posts them to a server that answers with the name of a generated file. onCreate fills the
 * payee, address, mobile and VPA fields from the stored user and locks them, while the two color
 * fields open a picker whose choice is written back as hex text. The add button checks the fields
 * in order and stops at the first failure, then genqr sends the form as POST parameters through
 * Volley. A successful JSON reply opens ElleRelGeneratorActivity with the returned name; an error
 * flag, unreadable JSON or a network failure shows an alert instead.
 */
package com.ellerel.upiqrcodegenerator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import yuku.ambilwarna.AmbilWarnaDialog;

public class UPIQRFormActivity extends AppCompatActivity{
    EditText et1, et2, etpayee, etadd1, etadd2, etmobile, etvpa;
    FloatingActionButton fbadd;
    User muser;
    String userid;

    /**
     * Last color picked in the dialog. It seeds the next picker and is the value displayColor
     * writes into the chosen field. It starts as yellow before any pick.
     */
    int color = Color.YELLOW;
    private ProgressBar pgsBar;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upiqrform);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pgsBar = findViewById(R.id.pBar);

        et1 = findViewById(R.id.editText1);
        et2 = findViewById(R.id.editText2);
        etpayee = findViewById(R.id.editpayee);
        etadd1 = findViewById(R.id.editadd1);
        etadd2 = findViewById(R.id.editadd2);
        etmobile = findViewById(R.id.editmobile);
        etvpa = findViewById(R.id.editvpa);
        fbadd = findViewById(R.id.FabAdd);

        // Defaults are 8-digit #AARRGGBB text, which Color.parseColor accepts and which genqr
        // later slices from index 3 to 9.
        et1.setText("#FFE0E0B1");
        et1.setBackgroundColor(Color.parseColor(et1.getText().toString()));
        et2.setText("#FF646417");
        et2.setBackgroundColor(Color.parseColor(et2.getText().toString()));
        et1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorDialog(false, "e1");
            }
        });
        et2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorDialog(false, "e2");
            }
        });

        // When no VPA is stored, or nobody is logged in, the activity finishes and opens
        // MainActivity. finish does not stop this method, so in the first case the fields below
        // are still filled and the click listener is still set.
        if (SharedPrefManager.getInstance(this).isLoggedIn()){
            muser = SharedPrefManager.getInstance(this).getUser();
            if (muser.getVPA().length() == 0){
                Toast.makeText(this, "Please Update your VPA/ UPI ID", Toast.LENGTH_LONG).show();
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            etpayee.setText(muser.getFirstName() + " " + muser.getLastName());
            etadd1.setText(muser.getadd1());
            etadd2.setText(muser.getadd2());
            etmobile.setText(muser.getmobile());
            etvpa.setText(muser.getVPA());
            // Fields copied from the stored profile are disabled, so they cannot be edited on this
            // screen.
            etpayee.setEnabled(false);
            etadd1.setEnabled(false);
            etadd2.setEnabled(false);
            etvpa.setEnabled(false);
            etmobile.setEnabled(false);
            userid = String.valueOf(muser.getId());
        }else{
            Toast.makeText(this, "Please Log in to the APP", Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }
        fbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and return at the first failure, so at most one field
                // gets a new error per click; each passing field has its error cleared. The color
                // fields only need to be non-empty here.
                if(et1.getText().toString().length() < 1){
                    et1.setError("Please Select Background Color");
                    et1.requestFocus();
                    return;
                }
                et1.setError(null);
                et1.clearFocus();

                if(et2.getText().toString().length() < 1){
                    et2.setError("Please Select Foreground Color");
                    et2.requestFocus();
                    return;
                }
                et2.setError(null);
                et2.clearFocus();

                if(etpayee.getText().toString().length() < 4){
                    etpayee.setError("Please Enter Payee Name");
                    etpayee.requestFocus();
                    return;
                }
                etpayee.setError(null);
                etpayee.clearFocus();

                if(etadd1.getText().toString().length() < 1){
                    etadd1.setError("Please Enter Address Line-1");
                    etadd1.requestFocus();
                    return;
                }
                etadd1.setError(null);
                etadd1.clearFocus();

                if(etmobile.getText().toString().length() < 1){
                    etmobile.setError("Please Enter Mobile Number");
                    etmobile.requestFocus();
                    return;
                }
                etmobile.setError(null);
                etmobile.clearFocus();

                // The VPA needs at least 7 characters and an @. For example "ab@upi" has 6 and is
                // rejected, while "abc@upi" passes both checks.
                if(etvpa.getText().toString().length() < 7){
                    etvpa.setError("Please Enter Correct VPA ID");
                    etvpa.requestFocus();
                    return;
                }
                if(etvpa.getText().toString().contains("@") == false){
                    etvpa.setError("Please Enter Correct VPA");
                    etvpa.requestFocus();
                    return;
                }
                etvpa.setError(null);
                etvpa.clearFocus();

                genqr();
            }
        });

    }

    /**
     * supportAlpha goes to the picker, and both callers pass false. en names the target field
     * ("e1" for background, "e2" for foreground). It reaches displayColor only when OK is pressed,
     * so cancel leaves both color and the fields unchanged.
     */
    void openColorDialog(Boolean supportAlpha, final String en){
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, color, supportAlpha,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_SHORT).show();
                        // The field is qualified because the callback's own color parameter
                        // shadows it.
                        UPIQRFormActivity.this.color = color;
                        displayColor(en);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        Toast.makeText(getApplicationContext(), "cancel", Toast.LENGTH_SHORT).show();
                    }

                });
        ambilWarnaDialog.show();
    }
    void displayColor(String seledit){
        if(seledit.equals("e1")){
            et1.setBackgroundColor(color);
            // %X prints the ARGB int in uppercase hex without padding. For example, opaque red
            // 0xFFFF0000 becomes "#FFFF0000", which is nine characters for genqr to slice.
            et1.setText(String.format("#%X", color));
            Toast.makeText(getApplicationContext(), "Background Color " + et1.getBackground(), Toast.LENGTH_SHORT).show();
        }
        if(seledit.equals("e2")){
            et2.setBackgroundColor(color);
            et2.setText(String.format("#%X", color));
            // The cast holds because setBackgroundColor has just set a ColorDrawable. The toast
            // shows the int as signed decimal, so opaque red appears as -65536.
            int colorId = ((ColorDrawable) et2.getBackground()).getColor();
            Toast.makeText(getApplicationContext(), "Foreground Color "+colorId, Toast.LENGTH_SHORT).show();
        }
    }
    private void genqr() {
        // The bar stays visible until one of the two callbacks hides it.
        pgsBar.setVisibility(View.VISIBLE);
        // Takes the six RRGGBB characters after "#AA", so "#FFE0E0B1" gives "E0E0B1". Text shorter
        // than 9 characters throws here.
        final String backcolor = et1.getText().toString().substring(3,9);

        // This uses the same slice as the background, so "#FF646417" gives "646417".
        final String frontcolor = et2.getText().toString().substring(3,9);
        final String payee = etpayee.getText().toString();
        final String add1 = etadd1.getText().toString();
        final String add2  = etadd2.getText().toString();
        final String mobile = etmobile.getText().toString();
        final String vpa = etvpa.getText().toString();
        // Values are captured as final locals because Volley calls getParams later, when it builds
        // the request body, and reads these copies rather than the live fields.
        final String userid = String.valueOf(muser.getId());
        // A new queue is made for each request, and both callbacks stop it once the single reply
        // arrives. Its cache is cleared before the request is added.
        RequestQueue rqueue = Volley.newRequestQueue(UPIQRFormActivity.this);
        rqueue.getCache().clear();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_UPIQRCODEGENERATORBQR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rqueue.stop();
                        pgsBar.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The reply must be JSON with an "error" boolean. On false, "flname"
                            // is passed on as "fileurl", with qrtype "ellerel", to the generator
                            // screen. A missing key throws JSONException, which the catch below
                            // turns into an alert.
                            if (!obj.getBoolean("error")) {
                                String message = obj.getString("message");
                                String fn = obj.getString("flname");
                                Intent intent = new Intent(UPIQRFormActivity.this, ElleRelGeneratorActivity.class);
                                intent.putExtra("fileurl", fn);
                                intent.putExtra("qrtype", "ellerel");
                                startActivity(intent);
                            } else {
                                showMessage("Error", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage("Error", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        rqueue.stop();
                        pgsBar.setVisibility(View.GONE);
                        showMessage("error", error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // StringRequest sends these as form-encoded POST fields. The colors go as six hex
                // digits without "#", and userid is the stored user's numeric id as text.
                Map<String, String> params = new HashMap<>();
                params.put("bc", backcolor);
                params.put("fc", frontcolor);
                params.put("payee", payee);
                params.put("add1", add1);
                params.put("add2", add2);
                params.put("mobile", mobile);
                params.put("vpa", vpa);
                params.put("userid", userid);
                return params;
            }
        };
        //Adding the string request to the queue
        rqueue.add(stringRequest);
    }
    /**
     * Builds an alert with one OK button that only dismisses it. Because it is cancelable, back or
     * a tap outside also closes it.
     */
    public void showMessage(String title,String Message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(Message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        builder.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /* On option item selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toast shows the item's title before its id is matched, so the home case renames the
        // item only after the toast.
        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case R.id.share:
                return true;
            // The up arrow enabled in onCreate arrives as android.R.id.home; it opens MainActivity
            // and finishes this screen. The share item is consumed without any action.
            case android.R.id.home:
                item.setTitle("Home");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
