/*
 * Only forwards to ArrayAdapter's list constructor, so filtering, view creation and change
 * notification behave exactly as in ArrayAdapter.
 */
package net.selleren.megaverbes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter over the very list it is given, so a list refilled in place is what it shows.
 */
public class HRArrayAdapter<T> extends ArrayAdapter<T> {

    public HRArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
