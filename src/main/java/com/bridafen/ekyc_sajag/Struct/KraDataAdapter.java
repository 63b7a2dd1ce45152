/*
 * Turns each StructNameValueData into one list row: getView fills the kraName and kraValue text
 * fields of the row layout given to the constructor with the item's name and value, and reuses a
 * recycled row when the list offers one.
 */
package com.bridafen.ekyc_sajag.Struct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridafen.ekyc_sajag.R;

import java.util.ArrayList;

/**
 * Lists the KRA data as name/value rows (layout krapopoutrow).
 */
public class KraDataAdapter extends ArrayAdapter<StructNameValueData> {

    private int rowLayout;

    public KraDataAdapter(Context context, int rowLayout, ArrayList<StructNameValueData> rows) {
        super(context, rowLayout, rows);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated, so a recycled row must come from the same rowLayout
        // and carry both text fields.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        StructNameValueData row = getItem(position);
        ((TextView) convertView.findViewById(R.id.kraName)).setText(row.getName());
        ((TextView) convertView.findViewById(R.id.kraValue)).setText(row.getValue());
        return convertView;
    }
}
