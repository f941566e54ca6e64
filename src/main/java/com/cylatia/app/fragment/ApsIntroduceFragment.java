package com.cylatia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * APS介绍
 */
public class ApsIntroduceFragment extends Fragment {

}
