/*
 * Stand-in for kankan.wheel (android-wheel): a small working replacement written from this app's
 * callers. Subclasses give the rows (getItem) and their count; notifyDataChangedEvent() makes the
 * wheels that show this adapter redraw.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** A row: by default a plain text row with getItemText. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        for (DataSetObserver o : new ArrayList<DataSetObserver>(observers)) o.onChanged();
    }
}
