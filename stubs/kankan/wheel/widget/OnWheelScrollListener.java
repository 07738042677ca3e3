/* Stand-in for kankan.wheel (android-wheel): a small working replacement written from this app's callers. */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
