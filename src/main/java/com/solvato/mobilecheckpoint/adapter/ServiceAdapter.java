package com.solvato.mobilecheckpoint.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The service list's adapter: one name per row, in the row layout's text view.
 */
public class ServiceAdapter extends ArrayAdapter<String> {

    public ServiceAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
