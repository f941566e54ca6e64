package com.cylatia.app;

import android.support.v4.app.FragmentActivity;

/**
 * 学德语
 */
public class LearnGermanActivity extends FragmentActivity {

}
