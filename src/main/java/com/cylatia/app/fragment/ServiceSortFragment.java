package com.cylatia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 服务分类
 */
public class ServiceSortFragment extends Fragment {

}
