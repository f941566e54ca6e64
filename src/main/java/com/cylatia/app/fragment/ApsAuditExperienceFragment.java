package com.cylatia.app.fragment;

import android.support.v4.app.Fragment;

/**
 * APS审核经验
 */
public class ApsAuditExperienceFragment extends Fragment {

	public void refreshData() {
	}

}
