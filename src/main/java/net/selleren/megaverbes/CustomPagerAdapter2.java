/*
 * Pager adapter with one page per entry of pages, each entry being one mode's mixed list of tense
 * headers and rows, handed to ItemAdapter as is. A page is built fresh in instantiateItem and
 * removed in destroyItem, so only the pages the ViewPager keeps exist at a time.
 */
package net.selleren.megaverbes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One page a mode: a ListView of that mode's tense headers and rows.
 */
public class CustomPagerAdapter2 extends PagerAdapter {

    private Context context;
    private ArrayList<ArrayList<Object>> pages;

    public CustomPagerAdapter2(Context context, ArrayList<ArrayList<Object>> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ListView itself as the page key, so identity is all that is
        // needed to match a key to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Nothing is cached, so a page scrolled away and rebuilt starts again at its top.
        ListView listView = new ListView(context);
        listView.setAdapter(new ItemAdapter(context, pages.get(position)));
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
