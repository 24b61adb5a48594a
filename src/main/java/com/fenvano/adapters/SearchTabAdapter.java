/*
 * Supplies search result fragments to a pager and builds the custom tab views for them. Fragments
 * and their titles live in two parallel lists, and addFragment and clearFragments always change
 * both together, so one position indexes both lists. getItem and getCount read the fragment list.
 * The two tab builders read the title list and differ only in text color and in whether the
 * selected indicator shows.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvano.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTabAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private Context context;

    public SearchTabAdapter(FragmentManager fm, Context context) {
        // With this behavior only the visible fragment is moved to the resumed state, and the
        // others stop at started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public void clearFragments(){
        mFragmentList.clear();
        mFragmentTitleList.clear();
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public View getTabView(int position, int count) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_search, null);
        TextView tv = v.findViewById(R.id.label);
        // The count follows the title after a space, so a title of Skills with count 4 reads
        // "Skills 4". INVISIBLE still keeps the indicator's space, unlike GONE.
        tv.setText(mFragmentTitleList.get(position) + " " + count);
        tv.setTextColor(Color.parseColor("#4DFFFFFF"));
        View selectedView = v.findViewById(R.id.selected_view);
        selectedView.setVisibility(View.INVISIBLE);
        return v;
    }

    public View getSelectedTabView(int position, int count) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_search, null);
        TextView tv = v.findViewById(R.id.label);
        tv.setText(mFragmentTitleList.get(position) + " " + count);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        View selectedView = v.findViewById(R.id.selected_view);
        selectedView.setVisibility(View.VISIBLE);
        return v;
    }
}
