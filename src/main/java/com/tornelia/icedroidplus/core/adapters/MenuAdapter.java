/*
 * Shows each menu in the platform's one-line list item, with the menu's name in place of the
 * default text.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tornelia.icedroidplus.core.domain.GenericMenu;

import java.util.List;

/**
 * One row, the menu's name, per child of a store menu section.
 */
public class MenuAdapter extends ArrayAdapter<GenericMenu> {

    public MenuAdapter(Activity activity, List<GenericMenu> children) {
        super(activity, android.R.layout.simple_list_item_1, children);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The platform layout's root is a TextView, so the cast holds. ArrayAdapter would
        // otherwise show the item's toString, so the name is set over it.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).name);
        return row;
    }
}
