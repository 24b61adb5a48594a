package com.fenvano.base;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments. Each subclass inflates and binds its own layout.
 */
public class BaseFragment extends Fragment {
}
