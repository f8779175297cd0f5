/*
 * Builds the section's views once, in onCreateView, from its arguments and from an adapter and
 * click listener set on it. Rows go straight into a LinearLayout instead of a list view, so every
 * row is created at once and none is recycled.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tornelia.icedroidplus.core.R;

/**
 * A store menu section: its header, its time range when there is one, and one row per child.
 * Arguments: "header", "enabled" (a disabled section is dimmed) and "timeRange".
 */
public class MenuSectionFragment extends Fragment {
    /**
     * Without an adapter the section shows no rows.
     */
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener;

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_section_fragment, container, false);
        // Throws if the fragment was created without arguments.
        Bundle arguments = requireArguments();
        ((TextView) view.findViewById(R.id.menusection_header)).setText(arguments.getString("header"));
        String timeRange = arguments.getString("timeRange");
        // The time range view keeps its layout state unless a range is given.
        if (timeRange != null) {
            TextView timeRangeView = view.findViewById(R.id.menusection_time_range);
            timeRangeView.setText(timeRange);
            timeRangeView.setVisibility(View.VISIBLE);
        }
        // Enabled defaults to true; a disabled section is drawn at 40% opacity, and only its
        // opacity changes.
        view.setAlpha(arguments.getBoolean("enabled", true) ? 1f : 0.4f);

        LinearLayout items = view.findViewById(R.id.menusection_items);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            // No view is passed for reuse, so each row is built fresh.
            View row = adapter.getView(position, null, items);
            if (onItemClickListener != null) {
                // The parent AdapterView is passed as null because the rows sit in a plain
                // LinearLayout.
                row.setOnClickListener(v -> onItemClickListener.onItemClick(null, v, position, adapter.getItemId(position)));
            }
            items.addView(row);
        }
        return view;
    }
}
