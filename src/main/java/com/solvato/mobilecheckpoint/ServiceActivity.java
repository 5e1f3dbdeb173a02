/*
 * Fetches the services of the stored service point and either opens ReaderActivity directly, when
 * exactly one service comes back, or lists them for the user to choose. getServices shows progress
 * and starts the request. successResponse(JSONArray) parses the reply with Gson into mServices,
 * which initServiceList and the click handler index by position. Choosing a service stores its id
 * in preferences and passes its name and type to ReaderActivity.
 */
package com.solvato.mobilecheckpoint;

import static com.solvato.mobilecheckpoint.utils.Constants.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solvato.mobilecheckpoint.adapter.ServiceAdapter;
import com.solvato.mobilecheckpoint.network.AuthVolleyMethods;
import com.solvato.mobilecheckpoint.network.GetMethods;
import com.solvato.mobilecheckpoint.object.Service;
import com.solvato.mobilecheckpoint.utils.ParentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActivity extends ParentActivity implements AuthVolleyMethods.RestListener {

	ArrayList<Service> mServices;
	ListView mServiceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);

		mServiceList = findViewById(R.id.list);

		getServices();
	}

	// Fills the list with the service names
	public void initServiceList() {

		// The names array matches mServices in order, so a clicked list position selects the same
		// Service.
		String[] serviceArray = new String[mServices.size()];

		for (int i = 0; i < mServices.size(); i++) {

			Service s = mServices.get(i);

			serviceArray[i] = s.name;
		}

		ListAdapter adapter = new ServiceAdapter(this, R.layout.item_service, R.id.text1, serviceArray);

		mServiceList.setAdapter(adapter);

		mServiceList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mServiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Service s = mServices.get(position);

				chooseService(s);
			}
		});
	}

	public void chooseService(Service s) {

		// commit() writes synchronously, so the stored id is in place before ReaderActivity
		// starts.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(SERVICE_ID, s.id).commit();

		Intent intent = new Intent(ServiceActivity.this, ReaderActivity.class);
		intent.putExtra(SERVICE_NAME, s.name);
		intent.putExtra(SERVICE_TYPE, s.serviceType);
		startActivity(intent);
	}

	public void getServices() {

		this.showProgress("");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String serverAddress = prefs.getString(SERVERADDRESS_SETTTINGS, "");

		serverAddress += SERVICE_LIST_METHOD;

		// The request URL is the server address, then SERVICE_LIST_METHOD, then "?id=" and this
		// id, which is -1 when none is stored.
		int servicePointId = prefs.getInt(SERVICEPOINT_ID, -1);
		
		GetMethods getMethod = new GetMethods();

		getMethod.getMethodVolley(this, serverAddress + "?id=" + servicePointId, this);
	}

	@Override
	public void successResponse(JSONArray response) {

		hideProgress();
		
		if (response != null) {
			Gson gson = new Gson();

			Service[] serviceList = gson.fromJson(response.toString(), Service[].class);

			mServices = new ArrayList<Service>(Arrays.asList(serviceList));
			
			// With one service the list is skipped and this activity finishes, so Back from the
			// reader does not return here. An empty array builds an empty list, and a null
			// response only hides the progress.
			if (mServices.size() == 1){
				
				Service s = mServices.get(0);
				
				chooseService(s);
				
				finish();
				
			}else{
				
				initServiceList();
			}

		}
	}

	/**
	 * Object responses are ignored; only the array form carries the service list.
	 */
	@Override
	public void successResponse(JSONObject response) {
	}

	@Override
	public void errorResponse(final String message) {

		hideProgress();
		
		this.showErrorDialog(message);
	}

}
