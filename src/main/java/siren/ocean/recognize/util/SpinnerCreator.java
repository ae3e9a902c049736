/*
 * Wraps a Spinner found in an activity with chainable setters: setData fills it from a list via an
 * ArrayAdapter, setSelection picks a position, and setCallback reports each chosen item back typed
 * as V.
 */
package siren.ocean.recognize.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import siren.ocean.R;

public class SpinnerCreator<V> {
    private final Activity activity;
    private final Spinner spinner;

    public SpinnerCreator(Activity activity, int resID) {
        this.activity = activity;
        this.spinner = activity.findViewById(resID);
    }

    public SpinnerCreator<V> setCallback(final Callback<V> callback) {
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast is unchecked and relies on the adapter being the one setData built from
                // a List<V>.
                V v = (V) spinner.getAdapter().getItem(position);
                callback.onItemSelected(v);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return this;
    }

    public SpinnerCreator<V> setData(List<V> data) {
        ArrayAdapter<V> a = new ArrayAdapter<V>(this.activity,
                R.layout.support_simple_spinner_dropdown_item,
                android.R.id.text1,
                data);

        this.spinner.setAdapter(a);
        return this;
    }

    /**
     * The index refers to the list given to setData, so setData should come first.
     */
    public SpinnerCreator<V> setSelection(int index) {
        this.spinner.setSelection(index);
        return this;
    }


    public interface Callback<V> {
        public void onItemSelected(V selected);
    }
}
