/*
 * Small working replacement of the FancyCoverFlow library's adapter base, written from the app's
 * callers: an adapter whose items are the cover flow's views.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    /** The view of item i; reusableView is an earlier view of this adapter or null. */
    public abstract View getCoverFlowItem(int i, View reusableView, ViewGroup parent);

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        return getCoverFlowItem(i, convertView, parent);
    }
}
