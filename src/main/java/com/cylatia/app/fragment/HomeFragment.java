/*
 * Runs the home screen: an auto-flipping ad banner with one indicator dot per ad, a row of
 * shortcut views that open other screens, and a list of articles. When the view is built, the
 * banner and the list are first filled from lists cached in GlobalValueManager, and then requests
 * are posted to refresh them. A banner response refills mAdBannerList in place and calls
 * setBanner, which rebuilds the flipper children and the dots together. adIndex, pointIvs and
 * mAdBannerList are shared by the banner click handler, the flip callbacks and setBanner, so all
 * three must stay the same length and order. Swipes on the banner pass from onTouch into a
 * GestureDetector, and its onFling callback flips the banner.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.AdDetailsActivity;
import com.cylatia.app.ApsActivity;
import com.cylatia.app.AuditExperienceDetailActivity;
import com.cylatia.app.EssayDetailsActivity;
import com.cylatia.app.ExamActivity;
import com.cylatia.app.ExchangeRateActivity;
import com.cylatia.app.GoAbroadActivity;
import com.cylatia.app.LanguageClassDetailActivity;
import com.cylatia.app.LearnGermanActivity;
import com.cylatia.app.LoginActivity;
import com.cylatia.app.MajorInfoActivity;
import com.cylatia.app.MyCollectActivity;
import com.cylatia.app.R;
import com.cylatia.app.SchoolInfoActivity;
import com.cylatia.app.ScoreActivity;
import com.cylatia.app.SearchActivity;
import com.cylatia.app.SelectSchoolActivity;
import com.cylatia.app.ServiceDetailActivity;
import com.cylatia.app.TuanShenActivity;
import com.cylatia.app.adapter.HomeEssayLvAdapter;
import com.cylatia.app.bean.AdInfo;
import com.cylatia.app.bean.AdResponseResult;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.ArticleInfoResponseResult;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.DisplayUtil;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.AdViewFlipper;
import com.cylatia.app.view.CustomListView;

import java.util.List;

import org.apache.http.Header;

/**
 * The fragment is its own gesture listener, the banner's touch listener, the flip-change callback
 * and the click handler for every shortcut view, so all of these callbacks share the fields below.
 */
public class HomeFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnTouchListener, AdViewFlipper.OnViewFlipperChangeState, View.OnClickListener
{
	/**
	 * Banner entries in the same order as the flipper's children and pointIvs; adIndex is an index
	 * into this list.
	 */
	private List<AdInfo>			mAdBannerList;
	private RelativeLayout			ad_all_layout;
	// 线性布局用来显示下载的广告的数量的白点
	private LinearLayout			adPointLayout;
	/**
	 * One dot per ad, rebuilt by setBanner; its length is the wrap bound used by changePre and
	 * changeNext.
	 */
	private ImageView[]				pointIvs;
	private AdViewFlipper			adVf;
	/**
	 * Index of the ad currently shown; changePre and changeNext keep it up to date, setBanner
	 * resets it to 0, and the banner click reads it.
	 */
	private int						adIndex		= 0;
	private EditText				search_et;
	private CustomListView			essay_lv;
	/**
	 * Backing list for the adapter; the same instance is cleared and appended, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<ArticleInfo>		allList;
	private HomeEssayLvAdapter		adapter;
	private Context					mContext;
	private TextView				select_school_tv, study_german_tv, go_to_abroad_tv;
	private ImageButton				collect_ib;
	private TextView				aps_tv, tuans_tv, exam_tv, score_tv, exchange_rate_tv;
	// 刷新参数
	private int						page		= 1;
	/**
	 * Sent with every article request; it is read only once, in initView.
	 */
	private String					token		= "";
	private GestureDetector			detector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.home_fragment_layout, container, false);
		mContext = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		ad_all_layout = (RelativeLayout) view.findViewById(R.id.ad_all_layout);
		// The banner takes a quarter of the screen height; for example, a 1920 px tall screen
		// gives a 480 px banner.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DisplayUtil.getScreenHeight(mContext) / 4f));
		ad_all_layout.setLayoutParams(layoutParams);
		
		essay_lv = (CustomListView) view.findViewById(R.id.essay_lv);

		select_school_tv = (TextView) view.findViewById(R.id.select_school_tv);
		select_school_tv.setOnClickListener(this);
		study_german_tv = (TextView) view.findViewById(R.id.study_german_tv);
		study_german_tv.setOnClickListener(this);
		go_to_abroad_tv = (TextView) view.findViewById(R.id.go_to_abroad_tv);
		go_to_abroad_tv.setOnClickListener(this);
		collect_ib = (ImageButton) view.findViewById(R.id.collect_ib);
		collect_ib.setOnClickListener(this);

		aps_tv = (TextView) view.findViewById(R.id.aps_tv);
		aps_tv.setOnClickListener(this);
		tuans_tv = (TextView) view.findViewById(R.id.tuans_tv);
		tuans_tv.setOnClickListener(this);
		exam_tv = (TextView) view.findViewById(R.id.exam_tv);
		exam_tv.setOnClickListener(this);
		score_tv = (TextView) view.findViewById(R.id.score_tv);
		score_tv.setOnClickListener(this);
		exchange_rate_tv = (TextView) view.findViewById(R.id.exchange_rate_tv);
		exchange_rate_tv.setOnClickListener(this);

		search_et = (EditText) view.findViewById(R.id.search_et);
		// With focus disabled, a tap does not open the keyboard and goes to onClick instead, which
		// opens SearchActivity.
		search_et.setFocusable(false);
		search_et.setFocusableInTouchMode(false);
		search_et.setOnClickListener(this);

		adPointLayout = (LinearLayout) view.findViewById(R.id.ad_point_layout);
		adVf = (AdViewFlipper) view.findViewById(R.id.ad_view_flipper);
		// Because onDown returns false, the view's own touch handling must claim the down event so
		// that later move and up events still reach the detector; making it long-clickable lets it
		// do that.
		adVf.setOnTouchListener(this);
		adVf.setFlipInterval(5000); // 两个图片之间的播放间隔时间
		adVf.setLongClickable(true);
		adVf.setAutoStart(true);
		// Only onFling acts on gestures; the other listener callbacks do nothing.
		detector = new GestureDetector(this);

		adVf.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A tap before any ad has loaded does nothing.
				if (mAdBannerList != null && mAdBannerList.size() > 0)
				{
					// The type chooses the target screen; for types 2, 3 and 5 to 7, the content
					// is parsed with Integer.parseInt, which throws NumberFormatException if it is
					// not a decimal integer.
					AdInfo ai = mAdBannerList.get(adIndex);
					if (ai.getType() == 1)
					{
						Intent intent = new Intent(mContext, AdDetailsActivity.class);
						intent.putExtra("ai", ai);
						startActivity(intent);
					}
					else if (ai.getType() == 2)
					{
						Intent intent = new Intent(mContext, SchoolInfoActivity.class);
						intent.putExtra("id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
					else if (ai.getType() == 3)
					{
						MajorInfo mi = new MajorInfo();
						mi.setId(Integer.parseInt(ai.getContent()));
						Intent intent = new Intent(mContext, MajorInfoActivity.class);
						intent.putExtra("mi", mi);
						startActivity(intent);
					}
					else if (ai.getType() == 4)
					{
						Intent intent = new Intent(mContext, SchoolInfoActivity.class);
						intent.putExtra("id", ai.getContent());
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
					else if (ai.getType() == 5)
					{
						Intent intent = new Intent(mContext, LanguageClassDetailActivity.class);
						intent.putExtra("lc_id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
					else if (ai.getType() == 6)
					{
						Intent intent = new Intent(mContext, ServiceDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					}
					else if (ai.getType() == 7)
					{
						HelpInfo hi = new HelpInfo();
						hi.setId(Integer.parseInt(ai.getContent()));
						Intent intent = new Intent(mContext, AuditExperienceDetailActivity.class);
						intent.putExtra("hi", hi);
						startActivity(intent);
					}
				}
			}
		});
		// The cached banner is shown at once so the header is not empty while the request is in
		// flight; the response then replaces it.
		mAdBannerList = GlobalValueManager.getInstance(mContext).getAdBannerList();
		if (mAdBannerList != null && mAdBannerList.size() > 0)
		{
			setBanner();
		}
		getAdBannerRequest();
		
		// The adapter is created here only when cached articles exist; otherwise the first
		// successful article response creates it.
		allList = GlobalValueManager.getInstance(mContext).getHomeArticleInfoList();
		if (allList != null && allList.size() > 0)
		{
			adapter = new HomeEssayLvAdapter(mContext, allList);
			essay_lv.setAdapter(adapter);
		}
		essay_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked article is passed whole to the detail screen under the extra "ai".
				ArticleInfo ai = (ArticleInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, EssayDetailsActivity.class);
				intent.putExtra("ai", ai);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The progress dialog appears only when there is nothing to show yet; with articles
		// already listed, the refresh runs silently. The page field is never changed in this
		// class, so every call requests page 1.
		if (allList != null && allList.size() > 0)
		{
			loadArticleRequest(false);
		}
		else
		{
			loadArticleRequest(true);
		}
	}
	
	private void getAdBannerRequest()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The ad request sends an empty user id.
		params.put("user_id", "");
		client.post("http://api.studyapp.example/ad/index/", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				Gson g = new Gson();
				AdResponseResult rs = g.fromJson(new String(responseBody), AdResponseResult.class);
				// A return code of 1 means success: the list is refilled in place, stored, and
				// then the flipper and dots are rebuilt from it.
				if (rs.getReturnCode() == 1)
				{
					mAdBannerList.clear();
					mAdBannerList.addAll(rs.getData().getAdvert_list());
					GlobalValueManager.getInstance(mContext).setAdBannerList(mContext);
					setBanner();
				}
				else
				{
					Toast.makeText(mContext, "获取广告失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// If a failure arrives with no body, nothing is shown, unlike the article request,
				// which then reports the network state.
				if (responseBody != null && responseBody.length > 0)
				{
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0)
					{
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * 设置广告的viewFlipper
	 */
	private void setBanner()
	{
		// Children, index and dots are reset together so that adIndex, pointIvs and the flipper's
		// children stay aligned.
		adVf.removeAllViews();
		// 重建后从第一张广告开始
		adIndex = 0;
		pointIvs = new ImageView[mAdBannerList.size()];
		adPointLayout.removeAllViews();
		setAdPoints();
		// Registering this callback means every flip moves the highlighted dot.
		adVf.setOnViewFlipperChangeState(this);
		for (int i = 0; i < mAdBannerList.size(); i++)
		{
			adVf.addView(getImageView(mAdBannerList.get(i).getImage()));
		}
	}
	
	/** 创建广告显示的点 */
	private void setAdPoints()
	{
		// The first dot starts highlighted to match adIndex 0; each dot gets a 10 px left margin
		// to space it from the previous one.
		for (int i = 0; i < pointIvs.length; i++)
		{
			pointIvs[i] = new ImageView(mContext);
			if (i == 0)
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			}
			else
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			adPointLayout.addView(pointIvs[i]);
		}
	}
	
	/** 创建广告的要显示的图片 */
	private ImageView getImageView(String url)
	{
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The ad_demo drawable is given to the loader as its placeholder image.
		LoadImageUtil.displayImage(url, imageView, mContext, R.drawable.ad_demo);
		return imageView;
	}
	
	@Override
	public void changePre()
	{
		// Steps back and wraps around; with 3 ads, index 0 becomes 2. All the dots are then
		// repainted so that exactly one is highlighted.
		if (adIndex > 0)
		{
			adIndex--;
		}
		else
		{
			adIndex = pointIvs.length - 1;
		}
		for (int i = 0; i < pointIvs.length; i++)
		{
			if (adIndex == i)
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			}
			else
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}
	}
	
	@Override
	public void changeNext()
	{
		// Steps forward and wraps around; with 3 ads, index 2 becomes 0.
		if (adIndex < pointIvs.length - 1)
		{
			adIndex++;
		}
		else
		{
			adIndex = 0;
		}
		for (int i = 0; i < pointIvs.length; i++)
		{
			if (adIndex == i)
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			}
			else
			{
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns true only when the detector handles the event, which here means a fling was
		// accepted.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean result = false;
		// A horizontal travel of more than 80 px decides the direction. Going from x=300 to x=200
		// gives 100, so the next ad slides in from the right; going from x=200 to x=300 gives
		// -100, which shows the previous ad. Any travel between -80 and 80 is ignored. The
		// animations are set again on each fling so the slide direction always matches the swipe.
		if (e1.getX() - e2.getX() > 80)
		{
			adVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
			adVf.showNext();
			result = true;
		}
		else if (e1.getX() - e2.getX() < -80)
		{
			adVf.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_right_out));
			adVf.showPrevious();
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.collect_ib:
			// Favourites need the stored login flag; without it, the login screen opens instead.
			if (GlobalValueManager.getInstance(mContext).getBoolean(mContext, "key_is_login"))
			{
				startActivity(new Intent(mContext, MyCollectActivity.class));
			}
			else
			{
				startActivity(new Intent(mContext, LoginActivity.class));
			}
			break;
		case R.id.search_et:
			startActivity(new Intent(mContext, SearchActivity.class));
			break;
		case R.id.select_school_tv:
			startActivity(new Intent(mContext, SelectSchoolActivity.class));
			break;
		case R.id.study_german_tv:
			startActivity(new Intent(mContext, LearnGermanActivity.class));
			break;
		case R.id.go_to_abroad_tv:
			startActivity(new Intent(mContext, GoAbroadActivity.class));
			break;
		case R.id.aps_tv:
			startActivity(new Intent(mContext, ApsActivity.class));
			break;
		case R.id.tuans_tv:
			startActivity(new Intent(mContext, TuanShenActivity.class));
			break;
		case R.id.exam_tv:
			startActivity(new Intent(mContext, ExamActivity.class));
			break;
		case R.id.score_tv:
			startActivity(new Intent(mContext, ScoreActivity.class));
			break;
		case R.id.exchange_rate_tv:
			startActivity(new Intent(mContext, ExchangeRateActivity.class));
			break;
		}
	}
	
	private void loadArticleRequest(boolean isShow)
	{
		// A dialog is created on every call but shown only when isShow is true; both callbacks
		// cancel it either way.
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (isShow)
		{
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Articles are requested ten to a page.
		params.put("page", page);
		params.put("count", 10);
		params.put("token", token);
		client.post("https://api.studyapp.example/article/homeList/", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				pd.cancel();
				if (responseBody != null && responseBody.length > 0)
				{
					Gson g = new Gson();
					ArticleInfoResponseResult arr = g.fromJson(new String(responseBody), ArticleInfoResponseResult.class);
					if (arr.getReturnCode() == 1)
					{
						List<ArticleInfo> list = arr.getData().getArticle_list();
						if (list != null && list.size() > 0)
						{
							// Page 1 replaces the list and stores it as the cache; any later page
							// is appended after the rows already shown.
							if (page == 1)
							{
								allList.clear();
								allList.addAll(list);
								GlobalValueManager.getInstance(mContext).setHomeArticleInfoList(mContext);
							}
							else
							{
								allList.addAll(list);
							}
							// The adapter is created here if the cache was empty when the view was
							// built; otherwise the existing adapter is told that the list changed.
							if (adapter == null)
							{
								adapter = new HomeEssayLvAdapter(mContext, allList);
								essay_lv.setAdapter(adapter);
							}
							else
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					else
					{
						// When the return code is not 1, the server's error text is shown.
						Toast.makeText(mContext, arr.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				pd.cancel();
				if (responseBody != null && responseBody.length > 0)
				{
					String failString = new String(responseBody);
					if (failString != null && failString.length() > 0)
					{
						Toast.makeText(mContext, failString, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// A failure with no body and status 0 is reported as no network connection;
					// any other status shows the exception's message.
					if (statusCode == 0)
					{
						Toast.makeText(mContext, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

}
