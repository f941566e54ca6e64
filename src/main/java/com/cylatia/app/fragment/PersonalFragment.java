/*
 * Renders the personal page: the logged-in member's avatar and name, or the login and register
 * buttons. Below them are entry rows to the profile, my APS, collections, settings and feedback.
 * The login flag in GlobalValueManager decides both the header and whether a row opens directly or
 * goes to login first. showUser reruns on onResume and whenever the fragment is shown again, so
 * the header follows logins and logouts made on other screens.
 */
package com.cylatia.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatia.app.FeedbackActivity;
import com.cylatia.app.LoginActivity;
import com.cylatia.app.MyApsActivity;
import com.cylatia.app.MyCollectActivity;
import com.cylatia.app.R;
import com.cylatia.app.RegisterActivity;
import com.cylatia.app.SettingActivity;
import com.cylatia.app.UpdateUserInfoActivity;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;

/**
 * 我的：登录后显示头像和昵称，未登录时显示登录、注册；下面是各个入口
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private ImageView head_iv;
	private TextView uname_tv;
	/**
	 * These are kept as fields because showUser toggles their visibility on every refresh.
	 */
	private View login_btn, register_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_fragment_layout, container, false);
		mContext = getActivity();
		head_iv = (ImageView) view.findViewById(R.id.head_iv);
		uname_tv = (TextView) view.findViewById(R.id.uname_tv);
		login_btn = view.findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		register_tv = view.findViewById(R.id.register_tv);
		register_tv.setOnClickListener(this);
		view.findViewById(R.id.update_info_layout).setOnClickListener(this);
		view.findViewById(R.id.my_aps_layout).setOnClickListener(this);
		view.findViewById(R.id.my_collect_layout).setOnClickListener(this);
		view.findViewById(R.id.setting_layout).setOnClickListener(this);
		view.findViewById(R.id.feedback_layout).setOnClickListener(this);
		return view;
	}

	/**
	 * 从登录、注册、设置（注销）等页面回来时刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	/**
	 * 主页面切换tab时只是隐藏/显示本页，不会再走onResume
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUser();
		}
	}

	private void showUser() {
		boolean isLogin = GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login");
		// The default head is set first, so after a logout the previous member's picture does not
		// stay.
		head_iv.setImageResource(R.drawable.default_head_iv);
		if (isLogin) {
			// When logged in, the first cached UserInfo is taken as the current member.
			UserInfo ui = GlobalValueManager.getInstance(mContext).getUserInfoList().get(0);
			LoadImageUtil.displayImage(ui.getAvatar(), head_iv, mContext, R.drawable.default_head_iv);
			uname_tv.setText(ui.getName());
		}
		// The name and the login and register buttons are exclusive: for each login state, only
		// one side is visible.
		uname_tv.setVisibility(isLogin ? View.VISIBLE : View.GONE);
		login_btn.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		register_tv.setVisibility(isLogin ? View.GONE : View.VISIBLE);
	}

	/**
	 * 需要登录的入口：未登录时先去登录
	 */
	private void startLogged(Class<?> cls) {
		// The flag is read on every click rather than cached, so a logout made elsewhere takes
		// effect at once.
		if (GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login")) {
			startActivity(new Intent(mContext, cls));
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.register_tv:
			startActivity(new Intent(mContext, RegisterActivity.class));
			break;
		case R.id.update_info_layout:
			startLogged(UpdateUserInfoActivity.class);
			break;
		case R.id.my_aps_layout:
			startLogged(MyApsActivity.class);
			break;
		case R.id.my_collect_layout:
			startLogged(MyCollectActivity.class);
			break;
		case R.id.setting_layout:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case R.id.feedback_layout:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}
}
