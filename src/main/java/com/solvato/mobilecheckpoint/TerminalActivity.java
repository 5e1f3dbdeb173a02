/*
 * Registers the device as a terminal at a chosen installation, or skips straight to
 * ServiceActivity when an installation id is already stored. Otherwise it posts a search for
 * writable installations and fills a single-choice list with their names. OK sends a GET with the
 * chosen installation's id, the URL-encoded terminal name and a fresh random GUID. Both requests
 * report to this same listener, and the isRegistration flag tells the callbacks which reply has
 * arrived.
 */
package com.solvato.mobilecheckpoint;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.network.GetMethods;
import com.solvato.mobilecheckpoint.network.PostMethods;
import com.solvato.mobilecheckpoint.network.SingltonClass;
import com.solvato.mobilecheckpoint.object.Installation;
import com.solvato.mobilecheckpoint.object.InstallationArray;
import com.solvato.mobilecheckpoint.object.ServicePoint;
import com.solvato.mobilecheckpoint.utils.Constants;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalActivity extends ParentActivity implements AuthVolleyMethods.RestListener {
    SharedPreferences mPrefs;
    EditText mTerminalEditText;
    ListView mInstallationList;
    InstallationArray mInstallationArray;
    /**
     * Set to true just before the registration GET and to false for the installation search. It is
     * also cleared after a registration reply or any error.
     */
    boolean isRegistration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_terminate);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Button ok_button = findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                registerMobileTerminal();
            }
        });
        mTerminalEditText = findViewById(R.id.name_edit);
        mInstallationList = findViewById(R.id.list);
        // -1 is the "not registered" default; any stored id of 0 or above counts as registered.
        if(mPrefs.getInt(Constants.INSTALLATION_ID, -1) > -1){
            startActivity(new Intent(this, ServiceActivity.class));
            finish();
        } else {
            // Loads the first page with an empty search term.
            getInstallation("", 0);
        }
    }

    public void initInstallationList(){
        // Names are copied in data order, so a list position is also the index into
        // mInstallationArray.data that registerMobileTerminal reads.
        String[] items = new String[mInstallationArray.data.size()];
        for(int i = 0; i < mInstallationArray.data.size();i++) items[i] = mInstallationArray.data.get(i).name;
        mInstallationList.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_single_choice, android.R.id.text1, items));
        mInstallationList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void registerMobileTerminal(){
        if(mTerminalEditText.getText().length() == 0){
            showErrorDialog(getString(R.string.terminal_must_name));
        } else {
            // In single-choice mode this is negative when no row is checked, which the next check
            // rejects.
            int pos = mInstallationList.getCheckedItemPosition();
            if(pos < 0){
                hideProgress();
                showErrorDialog("Ошибка! Не выбрано место.");
                return;
            }
            Installation installation = mInstallationArray.data.get(pos);
            StringBuilder builder = new StringBuilder();
            try {
                String prefix = mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "");

                // Builds prefix + method + "?installationId=…&name=…". The name is URL-encoded as
                // UTF-8, so "Gate 1" becomes "Gate+1".
                builder.append(prefix + Constants.REGISTRATE_TERMINAL_METHOD)
                        .append("?installationId=")
                        .append(installation.id)
                        .append("&name=")
                        .append(URLEncoder.encode(mTerminalEditText.getText().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
            // A new GUID is generated on every attempt, so a retry sends a different one.
            builder.append("&guid=")
                    .append(UUID.randomUUID());
            isRegistration = true;
            new GetMethods().getMethodVolley(this, builder.toString(), this);
        }
    }

    public void getInstallation(String searchParam, int offset){
        try {
            isRegistration = false;
            showProgress("");
            SingltonClass.getInstance(this);
            JSONObject jsonBody = new JSONObject();
            JSONObject filterBody = new JSONObject();
            JSONObject pageBody = new JSONObject();
            // The request body is
            // {"filter":{"canWrite":true,"search":…},"page":{"skip":offset,"take":100}}, so each
            // call asks for at most 100 installations, and an offset of 100 asks for the second
            // page.
            filterBody.put("canWrite", true);
            filterBody.put("search", searchParam);
            pageBody.put("skip", offset);
            pageBody.put("take", 100);
            jsonBody.put("filter", filterBody);
            jsonBody.put("page", pageBody);
            new PostMethods().postMethodVolley(this,
                    mPrefs.getString(Constants.SERVERADDRESS_SETTTINGS, "") + Constants.INSTALL_SELECT_METHOD,
                    jsonBody, this);
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgress();
            showErrorDialog(e.getLocalizedMessage());
        }
    }

    @Override
    public void successResponse(JSONObject response) {
        hideProgress();
        // The flag is read before it is reset, so each reply is routed by the request that was
        // last sent.
        if(isRegistration){
            isRegistration = false;
            ServicePoint servicePoint = new Gson().fromJson(response.toString(), ServicePoint.class);
            if(servicePoint != null){
                // Storing INSTALLATION_ID makes the next onCreate skip this screen and go straight
                // to ServiceActivity.
                mPrefs.edit().putInt(Constants.INSTALLATION_ID, servicePoint.installationId)
                        .putInt(Constants.SERVICEPOINT_ID, servicePoint.id)
                        .putBoolean(Constants.SERVICEPOINT_AUTO_DIRECTION, servicePoint.autoDetectDirection)
                        .putString(Constants.SERVICEPOINT_NAME, servicePoint.name)
                        .commit();
                startActivity(new Intent(this, ServiceActivity.class));
                finish();
            }
        } else {
            // Any non-registration reply is parsed as an installation page and replaces the whole
            // list.
            mInstallationArray = new Gson().fromJson(response.toString(), InstallationArray.class);
            initInstallationList();
        }
    }

    @Override
    public void successResponse(JSONArray response) {

    }

    @Override
    public void errorResponse(String message) {
        // Clearing the flag means the next successful reply is treated as an installation list.
        isRegistration = false;
        hideProgress();
        showErrorDialog(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
