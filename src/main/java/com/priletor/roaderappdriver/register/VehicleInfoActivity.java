/*
 * Collects a driver's vehicle details on a registration screen, combines them with personal
 * details from the launching Intent and device data held by MyApplication, and posts everything as
 * form parameters to the register endpoint. onCreate binds the views, reads those inputs and wires
 * the Next button and the three service checkboxes, while the vehicle-type spinner decides which
 * extra fields are visible. Next runs validate, which copies widget values into fields and stores
 * the vehicle type in preferences. onSignupSuccess then queues the request on the shared Volley
 * queue, and parseResponse either opens ProfileRegisterActivity or shows the server's reason. Back
 * and Up both return to PersonalInfoActivity.
 */
package com.priletor.roaderappdriver.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.priletor.roaderappdriver.MyApplication;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VehicleInfoActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
	private static final String TAG="VehicleInfoActivity";
    private Toolbar mToolbar;
    private EditText edtPlate,edtPSV,edtCompany,edtVehicleModel;
    /**
     * validate fills these form values, and getParams reads them only when Volley builds the
     * request body, so they must be set before the request is queued; statePosition keeps the last
     * spinner position as text.
     */
    private String statePosition,plate,PSV = null,company,status,vehicleType,taxiType,lorryType,vehicleModel;
    /**
     * ride, delivery and demand are "0"/"1" strings sent as normal_taxi, delivery_taxi and butler;
     * they start at "0" so an untouched checkbox is sent as unselected.
     */
    private String name,IC,Address,hp,email,ride = "0",delivery = "0",demand = "0",reason,taskURL;
    private Spinner vehicle_type,taxi_type,lorry_type;
    private CheckBox chkRide,chkDelivery,chkDemand;
    private Button btnNext;
    private Intent intent;
    private ProgressDialog progDialog;
	/**
	 * sendEnabled lets Next queue a request only while true; it becomes false once a request is queued
	 * and is set back to true by parseResponse or the request's error listener.
	 */
	private boolean sendEnabled=true,unusedFlag=true;
	private static final String VEHICLE_TYPE="VehicleType";
	private static final String MyPREFERENCES = "RoaderDriver";
	private TextView tvRide;
    private SharedPreferences sharedPreferences;
	private MyApplication myApp;
    private Double lat, longi;
	/**
	 * Copied once from MyApplication in onCreate and sent unchanged with every request.
	 */
	private String gcmID,androidVer,versionName,phoneModel,mainURL,sendURL,imei;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        setUpToolbar();
        InitView();
        // The cast throws ClassCastException unless the application object is a MyApplication.
        myApp = (MyApplication)getApplicationContext();
        imei = myApp.getImei();
        gcmID = myApp.getGcmId();
        lat = myApp.getLatitude();
        longi = myApp.getLongitude();
        mainURL = myApp.mainURL;
        androidVer = myApp.androidVersion;
        phoneModel = myApp.phoneModel;
        versionName = myApp.versionName;
        taskURL  = getResources().getString(R.string.task_register);
        // The full endpoint is the application's base URL followed by the register task path from
        // string resources.
        sendURL = mainURL + taskURL;

        intent = getIntent();
		// The keys must match those used by the screen that started this one; a missing extra
		// leaves the field null, and that null is later put into the request parameters.
		name = intent.getStringExtra("Full name");
        IC = intent.getStringExtra("IC");
        Address = intent.getStringExtra("Address");
        hp = intent.getStringExtra("HP");
        email = intent.getStringExtra("Email");
        Toast.makeText(this, name+"\n"+IC+"\n"+Address+"\n"+hp+"\n"+email, Toast.LENGTH_LONG).show();

        // setFilters replaces the whole filter array, so any filters set in the layout, such as a
        // length limit, are dropped and only upper-casing applies.
        edtPlate.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edtPSV.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edtCompany.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edtVehicleModel.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Next();
			}
		});

		chkRide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getBaseContext(), "onRide Selected", Toast.LENGTH_SHORT).show();
				// ride follows the checkbox on user clicks; onItemSelected also sets ride directly
				// because a programmatic setChecked does not trigger this click listener.
				if(chkRide.isChecked()) ride = "1";
				else ride = "0";
			}
		});
		chkDelivery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getBaseContext(), "onDelivery Selected", Toast.LENGTH_SHORT).show();
				if(chkDelivery.isChecked()) delivery = "1";
				else delivery = "0";
			}
		});
		chkDemand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getBaseContext(), "onDemand Selected", Toast.LENGTH_SHORT).show();
				if(chkDemand.isChecked()) demand = "1";
				else demand = "0";
			}
		});
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes R.array.vehicle_type: 1 shows the taxi spinner, the PSV field and the
		// ride option (pre-ticked), 3 shows only the lorry spinner, and any other position hides
		// all of them. Hiding chkRide also resets ride, so only a taxi is sent as a ride.
		switch(position){
			case 1:
				//Taxi selected
				taxi_type.setVisibility(View.VISIBLE);
				edtPSV.setVisibility(View.VISIBLE);
				tvRide.setVisibility(View.VISIBLE);
				chkRide.setVisibility(View.VISIBLE);
				chkRide.setChecked(true);
				ride = "1";
				lorry_type.setVisibility(View.GONE);
                statePosition = String.valueOf(position);
				break;
			case 3:
				//Lorry selected
				taxi_type.setVisibility(View.GONE);
				edtPSV.setVisibility(View.GONE);
				chkRide.setVisibility(View.GONE);
				tvRide.setVisibility(View.GONE);
				ride = "0";
				lorry_type.setVisibility(View.VISIBLE);
                statePosition = String.valueOf(position);
				break;
            default:
                taxi_type.setVisibility(View.GONE);
                edtPSV.setVisibility(View.GONE);
                lorry_type.setVisibility(View.GONE);
                chkRide.setVisibility(View.GONE);
                tvRide.setVisibility(View.GONE);
                ride = "0";
                statePosition = String.valueOf(position);
                break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

    /**
     * Does nothing when validation fails, because validate has already shown its own dialog;
     * otherwise it needs a network connection before sending.
     */
    private void Next()
    {
        Log.d(TAG, "Finish Info");

        if (!validate())
        {
        } else
        {
            // Check for internet connection
            if (myApp.isNetworkAvailable())
            {
	            // Guards against queuing a second request while one is in flight, for example when
	            // Next is tapped twice.
	            if (sendEnabled)
                {
                    onSignupSuccess();
                    // The request is asynchronous, so this summary appears right after queuing,
                    // before any server response.
                    Toast.makeText(this, name+"\n"+IC+"\n"+Address+"\n"+hp+"\n"+email+"\n"+plate+"\n"+vehicleType+"\n"+taxiType+"\n"+lorryType+"\n"+PSV+"\n"+vehicleModel+"\n"+company+"\n"+ride+"\n"+delivery+"\n"+demand+"\n", Toast.LENGTH_LONG).show();
                    sendEnabled= false;
                }
            } else
            {
				ErrDialog("No Internet Access", "Check your internet connection", "Ok");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in setUpToolbar reaches this case and restarts the previous screen
        // instead of popping the back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                intent = new Intent(VehicleInfoActivity.this, PersonalInfoActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
        }

        // The parent result is returned even after Up has been handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads every widget into fields, then checks them in a single else-if chain where the first
     * failing rule shows its dialog. Example: plate "AB" has length 2, so the plate dialog
     * appears, false is returned and no other rule runs. An empty PSV becomes "empty" and keeps
     * the result true, and because the chain stops there, the company rule is checked only when
     * PSV is filled in.
     */
    private Boolean validate()
    {
        boolean valid = true;
        plate = edtPlate.getText().toString().trim();
        // All three spinners are read even when hidden; a hidden spinner still has a selected
        // item, so taxi_type and lorry_size are always sent.
        vehicleType = vehicle_type.getSelectedItem().toString();
        taxiType = taxi_type.getSelectedItem().toString();
        lorryType = lorry_type.getSelectedItem().toString();
        PSV = edtPSV.getText().toString().trim();
        company = edtCompany.getText().toString().trim();
        vehicleModel = edtVehicleModel.getText().toString().trim();
        //Error Handling
        if (plate.isEmpty() || plate.length() < 3)
        {
			ErrDialog("Plate No", "At least 3 characters", "Ok");
            valid = false;
        } else if(vehicleType.contains("Select"))
        {
            ErrDialog("Vehicle Type", "Select your vehicle ", "Ok");
            valid = false;
        } else if (vehicleModel.isEmpty()){
			ErrDialog("Vehicle Model","Do not leave empty","Ok");
			valid = false;
		}
        else if (PSV.isEmpty())
        {
            PSV = "empty";
            valid = true;
        } else if(company.isEmpty())
        {
            ErrDialog("Company","Do not leave empty","Ok");
            valid = false;
        }
		// Runs after the checks, so the vehicle type is stored whether or not validation passed.
		SavePreferences(VEHICLE_TYPE, vehicleType);
        return valid;
    }

	@Override
	public void onBackPressed() {
		// Restarts PersonalInfoActivity and finishes this one rather than relying on the default
		// back behaviour.
		intent = new Intent(this,PersonalInfoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows a non-cancelable progress dialog that only parseResponse or the error listener
	 * dismisses, then queues a form POST whose body comes from getParams.
	 */
	private void onSignupSuccess() {
        //progress dialog
        progDialog = new ProgressDialog(this);
        progDialog.setMessage("Storing information..");
        progDialog.setCancelable(false);
        progDialog.show();

        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, sendURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Release the non-cancelable progress dialog and allow another attempt
                progDialog.dismiss();
                sendEnabled = true;
                ErrDialog("VehicleInfoActivity","Volley Error :"+error,null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Keys are the field names the register endpoint expects. String.valueOf on a null
                // Double gives the text "null", so missing coordinates are sent as "null" rather
                // than omitted.
                Map<String, String> params = new HashMap<String, String>();
                params.put("imei",imei);
                params.put("ic", IC);
                params.put("name", name);
                params.put("phone", hp);
                params.put("emel", email);
                params.put("address", Address);
                params.put("taxi_no", plate);
                params.put("vehicle_type", vehicleType);
                params.put("taxi_type", taxiType);
                params.put("spad_no", PSV);
                params.put("lorry_size", lorryType);
                params.put("taxi_car_type", vehicleModel);
                params.put("company", company);
                params.put("normal_taxi", ride);
                params.put("delivery_taxi", delivery);
                params.put("butler", demand);
                // Every registration is sent with the fixed status "verify".
                params.put("status", "verify");
                params.put("gcm_ID",gcmID);
                params.put("os_version",androidVer);
                params.put("app_version",versionName);
                params.put("model_phone",phoneModel);
                params.put("lat", ""+ String.valueOf(lat));
                params.put("long", ""+ String.valueOf(longi));
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Passes the network response through unchanged to the default string parsing.
                return super.parseNetworkResponse(response);
            }
        };

        // The default Volley timeout and retry settings apply.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy());
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Expects a JSON object with a "return" field. "success" in any letter case opens
     * ProfileRegisterActivity and finishes this screen. Any other value reads "reason" and shows
     * it in a dialog. Malformed JSON or a missing key throws, and the catch block reports it.
     */
    private void parseResponse(String response) {
        progDialog.dismiss();
        sendEnabled = true;
        if (response == null || response.length() == 0) {
            //empty response
            Toast.makeText(getApplicationContext(), "Error :" + response, Toast.LENGTH_LONG).show();
        } else {
            try {
                //Parse Volley response
                JSONObject jObjstats = new JSONObject(response);
                status = jObjstats.getString("return");
                //checking status
                if (!status.equalsIgnoreCase("success")) {
                    reason = jObjstats.getString("reason");
                    ErrDialog("Error",reason,null);
                }else if (status.equalsIgnoreCase("success")){
                    intent = new Intent(VehicleInfoActivity.this, ProfileRegisterActivity.class);
                    startActivity(intent);
                    finish();
                }else if (status.equalsIgnoreCase("error")){
                    ErrDialog("Error",reason,null);
                }
            } catch (Exception ex) {
                // Covers JSON parsing failures and missing keys, showing the exception text in a
                // dialog and the log.
                ErrDialog("VehicleInfoActivity","Volley Error :"+ex,null);
                Log.d(TAG,"Volley Error :"+ex);
            }
        }
    }

    /**
     * Must run after setContentView so the toolbar view exists; enabling the home arrow sends Up
     * clicks to onOptionsItemSelected.
     */
    private void setUpToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout is set.
     * Only vehicle_type gets the selection listener, so the taxi and lorry spinners only supply
     * values.
     */
    private void InitView(){
        tvRide = (TextView)   findViewById(R.id.tvRide);
        edtPlate = (EditText) findViewById(R.id.reg_Plate);
        edtPSV = (EditText)   findViewById(R.id.reg_PSV);
        edtCompany = (EditText) findViewById(R.id.reg_Company);
        edtVehicleModel = (EditText) findViewById(R.id.reg_vehicleModel);
        vehicle_type = (Spinner)  findViewById(R.id.vehicle_type);
        taxi_type = (Spinner)   findViewById(R.id.taxi_type);
        lorry_type = (Spinner)  findViewById(R.id.lorry_type);
        chkRide = (CheckBox)  findViewById(R.id.chkRide);
        chkDelivery = (CheckBox) findViewById(R.id.chkDelivery);
        chkDemand = (CheckBox) findViewById(R.id.chkOnDemand);
        btnNext = (Button)  findViewById(R.id.btn_next);


        // Spinner entries come from array resources, and the same row layout is used for the
        // closed spinner and its dropdown.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.vehicle_type,R.layout.my_spinner_textview);
        adapter.setDropDownViewResource(R.layout.my_spinner_textview);
        vehicle_type.setAdapter(adapter);
        vehicle_type.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.taxi_type,R.layout.my_spinner_textview);
        adapter2.setDropDownViewResource(R.layout.my_spinner_textview);
        taxi_type.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.lorry_type,R.layout.my_spinner_textview);
        adapter3.setDropDownViewResource(R.layout.my_spinner_textview);
        lorry_type.setAdapter(adapter3);

    }

    /**
     * Writes one string to the private "RoaderDriver" preferences file. commit writes
     * synchronously on the calling thread, and its success result is ignored.
     */
    private void SavePreferences(String key, String value) {
        // Save a single setting

        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Builds a themed, cancelable dialog; the button's listener is empty because an AlertDialog
     * button dismisses the dialog on its own.
     */
    private void ErrDialog(String title, String msg, String btn1){
        AlertDialog.Builder ErrBuilder = new AlertDialog.Builder(this, R.style.MyAppDialog);
        ErrBuilder.setTitle(title);
        ErrBuilder.setMessage(msg);
        ErrBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ErrBuilder.setCancelable(true);
        ErrBuilder.create().show();
    }
}
