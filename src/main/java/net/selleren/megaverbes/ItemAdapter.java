/*
 * Backs one mode page's ListView with a flat list in which each tense name is followed by its
 * rows. getView picks the layout per item by runtime type: row_item_conjugaison for a Conjugaison,
 * row_item_temp for anything else. Example from the enter test: Indicatif Présent with one row,
 * then Passé composé with one row, makes four items, with headers at 0 and 2 and the compound row
 * at 3.
 */
package net.selleren.megaverbes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of one mode's page: a String item is a tense header, a Conjugaison item a conjugated row.
 */
public class ItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Object> items;

    public ItemAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Position doubles as id, so ids shift if the list changes; hasStableIds stays at
        // BaseAdapter's false.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter reports a single view type, so ListView may hand back a header as
        // convertView for a row; inflating anew on every call keeps the wrong layout from being
        // filled.
        LayoutInflater inflater = LayoutInflater.from(context);
        Object item = items.get(position);

        if (item instanceof Conjugaison) {
            Conjugaison conjugaison = (Conjugaison) item;
            View rowView = inflater.inflate(R.layout.row_item_conjugaison, parent, false);
            ((TextView) rowView.findViewById(R.id.subject)).setText(conjugaison.subject);
            ((TextView) rowView.findViewById(R.id.form)).setText(conjugaison.form);
            ((TextView) rowView.findViewById(R.id.participle)).setText(conjugaison.participle);
            return rowView;
        }

        // Every item that is not a Conjugaison becomes a header through String.valueOf, so a null
        // item shows as "null" rather than failing.
        TextView headerView = (TextView) inflater.inflate(R.layout.row_item_temp, parent, false);
        headerView.setText(String.valueOf(item));
        return headerView;
    }
}
