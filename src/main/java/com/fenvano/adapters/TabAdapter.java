/*
 * Supplies the pages and tab headers for a view pager. Fragments and titles are added in pairs
 * through addFragment, and the pager reads them back by position. getTabView and
 * getSelectedTabView each inflate a fresh custom tab header, tinted #FFFFFF for the normal state
 * and #4689F3 for the selected one. The superclass is given BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * so only the current page's fragment is resumed.
 */
package com.fenvano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvano.R;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {

  /**
   * Both lists are private and grow only in addFragment, so index i of one always matches index i
   * of the other.
   */
  private final List<Fragment> mFragmentList = new ArrayList<>();
  private final List<String> mFragmentTitleList = new ArrayList<>();
  private Context context;

  public TabAdapter(FragmentManager manager, Context context) {
    super(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.context = context;
  }

  @Override
  public Fragment getItem(int position) {
    return mFragmentList.get(position);
  }

  public void addFragment(Fragment fragment, String title) {
    mFragmentList.add(fragment);
    mFragmentTitleList.add(title);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return mFragmentTitleList.get(position);
  }

  @Override
  public int getCount() {
    return mFragmentList.size();
  }

  public View getTabView(int position) {
    // Inflated with no parent, so the caller must attach the returned view itself.
    View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
    TextView tv = v.findViewById(R.id.title);
    tv.setText(mFragmentTitleList.get(position));
    tv.setTextColor(Color.parseColor("#FFFFFF"));
    ImageView iv = v.findViewById(R.id.icon);
    // Position 0 gets the workflows icon and every later position the skills icon, so a third tab
    // would also show the skills icon.
    if (position == 0)
      iv.setImageResource(R.drawable.ic_workflows);
    else
      iv.setImageResource(R.drawable.ic_skills);

    iv.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

    return v;
  }

  public View getSelectedTabView(int position) {
    // Same steps as getTabView, differing only in the colour applied to text and icon.
    View v = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
    TextView tv = v.findViewById(R.id.title);
    tv.setText(mFragmentTitleList.get(position));
    tv.setTextColor(Color.parseColor("#4689F3"));
    ImageView iv = v.findViewById(R.id.icon);
    if (position == 0)
      iv.setImageResource(R.drawable.ic_workflows);
    else
      iv.setImageResource(R.drawable.ic_skills);

    iv.setColorFilter(Color.parseColor("#4689F3"), PorterDuff.Mode.SRC_IN);

    return v;
  }

}
