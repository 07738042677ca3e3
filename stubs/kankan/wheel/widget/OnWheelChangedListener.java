/* Stand-in for kankan.wheel (android-wheel): a small working replacement written from this app's callers. */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
