/*
 * Feeds a grid from a JSON array of words, one TextView row per entry. Entries equal to "none" are
 * inflated but set to GONE, so they take a slot without showing. A tap on a visible row passes its
 * text to the ViewClickListener, which MainActivity uses to start a search. The adapter keeps the
 * array it was given and reads it at each call.
 */
package net.selleren.megaverbes;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class WordsAdapter extends BaseAdapter {

    private Context context;
    private ViewClickListener mViewClickListener;
    private JSONArray jArray;

    /**
     * MainActivity sets this callback. It must be set before any row is tapped, because the click
     * handler calls it without a null check.
     */
    public interface ViewClickListener {
        void onWordClicked(String name);
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    public WordsAdapter(Context context, JSONArray jArray) {
        this.context = context;
        this.jArray = jArray;
    }

    public int getCount() {
        return jArray.length();
    }

    /**
     * An out-of-range position or a failed read yields the placeholder "Sample" instead of an
     * exception.
     */
    public String getItem(int position) {
        String word;
        try {
            word = jArray.getString(position);
        } catch (Exception e) {
            word = "Sample";
        }
        return word;
    }

    public long getItemId(int position) {
        return position;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gridView;

        // les entrées "none" sont masquées
        try {
            if (!jArray.getString(position).equals("none")) {
                LayoutInflater inflater = LayoutInflater.from(context);
                TextView rowView = (TextView) inflater.inflate(R.layout.row_item_word, null);
                gridView = rowView;

                try {
                    rowView.setText(jArray.getString(position));

                    rowView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Reads the text back from the tapped view, so the listener receives
                            // exactly what is shown.
                            String content = ((TextView) v).getText().toString();
                            mViewClickListener.onWordClicked(content);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                TextView rowView = (TextView) inflater.inflate(R.layout.row_item_word, null);
                rowView.setVisibility(View.GONE);
                gridView = rowView;
            }
        } catch (JSONException e) {
            // A position that cannot be read yields a hidden row, so the grid never receives a
            // null view.
            e.printStackTrace();
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView rowView = (TextView) inflater.inflate(R.layout.row_item_word, null);
            rowView.setVisibility(View.GONE);
            gridView = rowView;
        }
        return gridView;
    }
}
