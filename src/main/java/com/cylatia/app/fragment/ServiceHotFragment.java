package com.cylatia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 热门服务
 */
public class ServiceHotFragment extends Fragment {

}
