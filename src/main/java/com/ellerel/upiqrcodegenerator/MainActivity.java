package com.ellerel.upiqrcodegenerator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A user who is not logged in gets the login form; a logged-in user gets a button for
 * each of the four screens.
 */
public class MainActivity extends AppCompatActivity {
    EditText etemail, etpassword;
    private ProgressBar pgsBar;

    @Override
    protected void onResume() {
        super.onResume();
        showScreen();
    }

    private void showScreen() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            addScreenButton(layout, "Profile", ProfileActivity.class);
            addScreenButton(layout, "UPI QR Code", UPIQRFormActivity.class);
            addScreenButton(layout, "Insurance", InsuranceActivity.class);
            addScreenButton(layout, "Insurance Agent", InsuranceAgentActivity.class);
        } else {
            etemail = new EditText(this);
            etemail.setHint("Email");
            etemail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            layout.addView(etemail);
            etpassword = new EditText(this);
            etpassword.setHint("Password");
            etpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(etpassword);
            Button btnlogin = new Button(this);
            btnlogin.setText("Login");
            btnlogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userLogin();
                }
            });
            layout.addView(btnlogin);
        }
        pgsBar = new ProgressBar(this);
        pgsBar.setVisibility(View.GONE);
        layout.addView(pgsBar);
        setContentView(layout);
    }

    private void addScreenButton(LinearLayout layout, String title, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
        layout.addView(button);
    }

    private void userLogin() {
        final String email = etemail.getText().toString().trim();
        final String password = etpassword.getText().toString().trim();

        pgsBar.setVisibility(View.VISIBLE);
        final RequestQueue rqueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLs.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        rqueue.stop();
                        pgsBar.setVisibility(View.GONE);
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                // The reply holds no password: the one just typed is stored, for
                                // the profile update to send.
                                JSONObject userJson = obj.getJSONObject("user");
                                Map<String, String> fields = new HashMap<>();
                                for (String field : User.FIELDS) {
                                    fields.put(field, userJson.optString(field));
                                }
                                fields.put("password", password);
                                SharedPrefManager.getInstance(getApplicationContext())
                                        .userLogin(new User(userJson.getInt("id"), fields));
                                showScreen();
                            } else {
                                showMessage("Error", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            showMessage("Error", e.getMessage());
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
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        rqueue.add(stringRequest);
    }

    public void showMessage(String title, String message) {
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
}
