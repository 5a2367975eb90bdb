/*
 * Stand-in for the support library's android.support.v4.view.PagerAdapter (support-v4 is not
 * served); androidx.viewpager's PagerAdapter does the work.
 */
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
