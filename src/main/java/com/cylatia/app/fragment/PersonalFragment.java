package com.cylatia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 我的
 */
public class PersonalFragment extends Fragment {

}
