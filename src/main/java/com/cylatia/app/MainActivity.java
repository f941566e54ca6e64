/*
 * Hosts the app's four bottom tabs, each backed by one fragment in the R.id.content container, and
 * registers the device for push messages. onCreate binds the tab views, picks up any fragments the
 * manager restored by tag, and opens either the personal tab (when the launching intent carries
 * flag "register") or the home tab. setTabSelection is the single path for switching tabs:
 * clearSelection resets all four tabs' icons, colors and underlines, hideFragments hides every
 * existing fragment in one transaction, and then the chosen fragment is added or shown. On each
 * resume, a logged-in user whose stored profile has no device token triggers
 * setDeviceTokenRequest. That request uploads the push token read in onCreate and saves it into
 * the first stored UserInfo when the server answers with return code 1.
 */
package com.cylatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.cylatia.app.bean.CommonResponseResult;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.fragment.DiscoverFragment;
import com.cylatia.app.fragment.HomeFragment;
import com.cylatia.app.fragment.PersonalFragment;
import com.cylatia.app.fragment.ServiceFragment;
import com.cylatia.app.manager.GlobalValueManager;

import org.apache.http.Header;

/**
 * 主页面
 * 
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 四个Fragment布局
	 */
	private View homeLayout;
	private View discoverLayout;
	private View serviceLayout;
	private View personalLayout;
	
	/**
	 * Tab icons switch between selected and unselected drawables; the four line images are
	 * underlines, and only the selected tab's underline is VISIBLE.
	 */
	private ImageView homeImage;
	private ImageView discoverImage;
	private ImageView serviceImage;
	private ImageView personalImage;
	private ImageView tab_home_line;
	private ImageView tab_discover_line;
	private ImageView tab_service_line;
	private ImageView tab_personal_line;
	
	/**
	 * Tab labels are colored main_yellow when their tab is selected and main_light_grey otherwise.
	 */
	private TextView homeText;
	private TextView discoverText;
	private TextView serviceText;
	private TextView personalText;

	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Each stays null until its tab is first selected or the manager restores it by tag;
	 * hideFragments and setTabSelection treat null as "not added yet".
	 */
	private HomeFragment homeFragment;
	private DiscoverFragment discoverFragment;
	private ServiceFragment serviceFragment;
	private PersonalFragment personalFragment;
	
	/**
	 * Push registration id read in onCreate; setDeviceTokenRequest sends this value and, on
	 * success, copies it into the stored UserInfo.
	 */
	private String device_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// This must be set before setTabSelection runs, because that method opens its transaction
		// on it.
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager has restored the tabs' fragments: use them, not new ones.
		homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
		discoverFragment = (DiscoverFragment) fragmentManager.findFragmentByTag("discover");
		serviceFragment = (ServiceFragment) fragmentManager.findFragmentByTag("service");
		personalFragment = (PersonalFragment) fragmentManager.findFragmentByTag("personal");
		// A launch with extra flag "register" opens index 3, the personal tab; a missing flag or
		// any other value opens index 0. The null check comes first, so equals is never called on
		// null.
		if (getIntent().getStringExtra("flag") != null  && getIntent().getStringExtra("flag").equals("register")) {
			setTabSelection(3);
		} else {
			setTabSelection(0);
		}
		
		//------------设置注册信息---------------
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
        // This is read once per instance, and onResume runs after onCreate, so the upload below
        // always uses the value read here.
        device_token = UmengRegistrar.getRegistrationId(this);
        System.out.println("------device_token------" + device_token);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否登录
        if (GlobalValueManager.getInstance(this).getBoolean(this, "key_is_login")) {
        	String token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
        	UserInfo ui = GlobalValueManager.getInstance(this).getUserInfoList().get(0);
        	if (ui.getDevice_token() == null || ui.getDevice_token().length() <= 0) {
        		setDeviceTokenRequest(token);
        	}
        }
	}

	/**
	 * 初始化了控件
	 */
	private void initViews() {
		homeLayout = findViewById(R.id.home_layout);
		discoverLayout = findViewById(R.id.discover_layout);
		serviceLayout = findViewById(R.id.service_layout);
		personalLayout = findViewById(R.id.personal_layout);
		homeImage = (ImageView) findViewById(R.id.home_image);
		discoverImage = (ImageView) findViewById(R.id.discover_image);
		serviceImage = (ImageView) findViewById(R.id.service_image);
		personalImage = (ImageView) findViewById(R.id.personal_image);
		homeText = (TextView) findViewById(R.id.home_text);
		discoverText = (TextView) findViewById(R.id.discover_text);
		serviceText = (TextView) findViewById(R.id.service_text);
		personalText = (TextView) findViewById(R.id.personal_text);
		tab_home_line = (ImageView) findViewById(R.id.tab_home_line);
		tab_discover_line = (ImageView) findViewById(R.id.tab_discover_line);
		tab_service_line = (ImageView) findViewById(R.id.tab_service_line);
		tab_personal_line = (ImageView) findViewById(R.id.tab_personal_line);
		// Only the four tab containers get the click listener; onClick maps their ids to tab
		// indexes 0 to 3.
		homeLayout.setOnClickListener(this);
		discoverLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view fall through to default and change nothing.
		switch (v.getId()) {
		case R.id.home_layout:
			setTabSelection(0);
			break;
		case R.id.discover_layout:
			setTabSelection(1);
			break;
		case R.id.service_layout:
			setTabSelection(2);
			break;
		case R.id.personal_layout:
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示发现，2表示服务，3表示个人。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Each case highlights its tab and then either creates its fragment, adding it under the
		// tag that onCreate looks up, or shows the instance that hideFragments just hid. Any index
		// other than 0, 1 or 2 lands in the personal case.
		switch (index) {
		case 0:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			homeImage.setImageResource(R.drawable.tab_home_selected);
			homeText.setTextColor(getResources().getColor(R.color.main_yellow));
			tab_home_line.setVisibility(View.VISIBLE);
			if (homeFragment == null) {
				// 如果HomeFragment为空，则创建一个并添加到界面上
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment, "home");
			} else {
				// 如果HomeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
			}
			break;
		case 1:
			// 当点击了发现tab时，改变控件的图片和文字颜色
			discoverImage.setImageResource(R.drawable.tab_discover_selected);
			discoverText.setTextColor(getResources().getColor(R.color.main_yellow));
			tab_discover_line.setVisibility(View.VISIBLE);
			if (discoverFragment == null) {
				// 如果DiscoverFragment为空，则创建一个并添加到界面上
				discoverFragment = new DiscoverFragment();
				transaction.add(R.id.content, discoverFragment, "discover");
			} else {
				// 如果DiscoverFragment不为空，则直接将它显示出来
				transaction.show(discoverFragment);
			}
			break;
		case 2:
			// 当点击了服务tab时，改变控件的图片和文字颜色
			serviceImage.setImageResource(R.drawable.tab_service_selected);
			serviceText.setTextColor(getResources().getColor(R.color.main_yellow));
			tab_service_line.setVisibility(View.VISIBLE);
			if (serviceFragment == null) {
				// 如果ServiceFragment为空，则创建一个并添加到界面上
				serviceFragment = new ServiceFragment();
				transaction.add(R.id.content, serviceFragment, "service");
			} else {
				// 如果ServiceFragment不为空，则直接将它显示出来
				transaction.show(serviceFragment);
			}
			break;
		case 3:
		default:
			// 当点击了个人tab时，改变控件的图片和文字颜色
			personalImage.setImageResource(R.drawable.tab_my_selected);
			personalText.setTextColor(getResources().getColor(R.color.main_yellow));
			tab_personal_line.setVisibility(View.VISIBLE);
			if (personalFragment == null) {
				// 如果PersonalFragment为空，则创建一个并添加到界面上
				personalFragment = new PersonalFragment();
				transaction.add(R.id.content, personalFragment, "personal");
			} else {
				// 如果PersonalFragment不为空，则直接将它显示出来
				transaction.show(personalFragment);
			}
			break;
		}
		// All hides, adds and shows are applied together by this one commit, so exactly one tab
		// fragment ends up visible. Example: going from tab 0 to tab 1 for the first time hides
		// homeFragment and adds a new DiscoverFragment.
		transaction.commit();
	}


	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// All four tabs are reset no matter which one was selected, so setTabSelection only has to
		// highlight the new one.
		homeImage.setImageResource(R.drawable.tab_home_unselected);
		homeText.setTextColor(getResources().getColor(R.color.main_light_grey));
		discoverImage.setImageResource(R.drawable.tab_discover_unselected);
		discoverText.setTextColor(getResources().getColor(R.color.main_light_grey));
		serviceImage.setImageResource(R.drawable.tab_service_unselected);
		serviceText.setTextColor(getResources().getColor(R.color.main_light_grey));
		personalImage.setImageResource(R.drawable.tab_my_unselected);
		personalText.setTextColor(getResources().getColor(R.color.main_light_grey));
		// INVISIBLE, unlike GONE, keeps the underline's space in the layout while hiding it.
		tab_home_line.setVisibility(View.INVISIBLE);
		tab_discover_line.setVisibility(View.INVISIBLE);
		tab_service_line.setVisibility(View.INVISIBLE);
		tab_personal_line.setVisibility(View.INVISIBLE);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip fragments that were never created.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (discoverFragment != null) {
			transaction.hide(discoverFragment);
		}
		if (serviceFragment != null) {
			transaction.hide(serviceFragment);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the activity's own handling, every result is forwarded directly to
		// personalFragment.
		personalFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts the app token and the device token as form parameters. The call returns at once, and
	 * one of the handlers below runs when the response arrives.
	 */
	private void setDeviceTokenRequest(String token) {
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("device_token", device_token);
      	client.post("https://api.appservice.example/uploadDevice/", params, new AsyncHttpResponseHandler() {

	    	@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    		Gson g = new Gson();
				// The body is parsed as CommonResponseResult; only return code 1 counts as
				// success, and any other code is ignored without a message.
				CommonResponseResult rs = g.fromJson(new String(responseBody), CommonResponseResult.class);
				if (rs.getReturnCode() ==  1) {
					UserInfo ui = GlobalValueManager.getInstance(MainActivity.this).getUserInfoList().get(0);
					// The first stored UserInfo is updated in place, then setUserInfoList persists
					// it, so the next onResume sees a non-empty device token and skips the upload.
					ui.setDevice_token(device_token);
					GlobalValueManager.getInstance(MainActivity.this).setUserInfoList(MainActivity.this);
				}
			}

		      @Override
		      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			    // A non-empty error body is shown as a toast; a null or empty body shows nothing.
			    if (responseBody != null && responseBody.length > 0) {
				  	String failString = new String(responseBody);
				  	if (failString != null && failString.length() > 0) {
					    Toast.makeText(MainActivity.this, failString, Toast.LENGTH_SHORT).show();
					}
			    }
		      }
        });
	}
}
