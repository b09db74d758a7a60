/*
 * Wires a settings view with two spinners, date stamp format and date stamp year, and saves each
 * selection to JOS_BARLW_Settings as soon as it is made. setupSettings is static and takes any
 * parent view and done listener, so the same wiring works for any layout that has the done,
 * date_stamp_format and date_stamp_year views. In this fragment, done triggers the activity's back
 * handling.
 */
package com.valvilio.camera1900retrocameravintagecamerafilter.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.valvilio.camera1900retrocameravintagecamerafilter.JOS_BARLW_Settings;
import com.valvilio.camera1900retrocameravintagecamerafilter.R;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseActivity;
import com.valvilio.camera1900retrocameravintagecamerafilter.base.JOS_BARLW_absBaseManagingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class JOS_BARLW_SettingsFragment extends JOS_BARLW_absBaseManagingFragment implements View.OnClickListener {


    private View mainView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.jos_barlw_fragment_settings, container, false);
        setup();
        return mainView;
    }

    private void setup() {
        // Passes the fragment itself as the done listener, so the done click lands in onClick
        // below.
        setupSettings(mainView, activity, this);
    }

    public static void setupSettings(View parent, final JOS_BARLW_absBaseActivity activity, View.OnClickListener doneListener) {

        parent.findViewById(R.id.done).setOnClickListener(doneListener);

        // Stored format values; a spinner position indexes this array, not the displayed labels.
        final String[] dateStampFormatValues = JOS_BARLW_Settings.DATE_STAMP_FORMATS;

        Spinner dateSpinner = parent.findViewById(R.id.date_stamp_format);

        // The three labels must keep the order of DATE_STAMP_FORMATS, because position i saves
        // dateStampFormatValues[i].
        dateSpinner.setAdapter(getSpinnerAdapter(activity, new String[]{
                activity.getString(R.string.yy_mm_dd),
                activity.getString(R.string.mm_dd_yy),
                activity.getString(R.string.dd_mm_yy)
        }));

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                JOS_BARLW_Settings.saveDateStampFormat(dateStampFormatValues[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // indexOf gives -1 when the saved format is not among the values.
        dateSpinner.setSelection(Arrays.asList(dateStampFormatValues).indexOf(JOS_BARLW_Settings.getDateStampFormat()));

        Spinner yearSpinner = parent.findViewById(R.id.date_stamp_year);

        final List<String> customYearsList = new ArrayList<>();
        // Position 0 is the "current" entry; it is saved as 0 rather than as a year.
        customYearsList.add(activity.getString(R.string.current));

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        // The list holds the years from last year down to 1980 inclusive, after the current entry,
        // for year - 1980 + 1 entries in total; the current year appears only as position 0.
        for (int currentYear = year-1; currentYear >= 1980; currentYear--) {
            customYearsList.add(Integer.toString(currentYear));
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.jos_barlw_simple_spinner_item, customYearsList);
        // The drop-down layout here is simple_spinner_item, unlike the
        // simple_spinner_dropdown_item used by getSpinnerAdapter.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        yearSpinner.setAdapter(spinnerArrayAdapter);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 saves i, which is 0 at that point; any other position parses its
                // label back into a year number.
                JOS_BARLW_Settings.saveDateStampYear(i == 0 ? i : Integer.valueOf(customYearsList.get(i)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Integer dateStampYear = JOS_BARLW_Settings.getDateStampYear();
        // A stored 0 selects "current"; a year outside the list makes indexOf return -1.
        yearSpinner.setSelection(dateStampYear != 0 ? customYearsList.indexOf("" + dateStampYear) : 0);
    }

    /**
     * Builds a string spinner adapter with the app's item layout and the platform drop-down
     * layout.
     */
    public static SpinnerAdapter getSpinnerAdapter(Context context, String[] items) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.jos_barlw_simple_spinner_item, items);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return spinnerArrayAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done:
                activity.onBackPressed();
                break;
        }
    }
}
