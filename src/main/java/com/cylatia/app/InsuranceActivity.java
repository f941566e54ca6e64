package com.cylatia.app;

import android.support.v4.app.FragmentActivity;

/**
 * 保险
 */
public class InsuranceActivity extends FragmentActivity {

}
