/*
 * Shows a service catalogue screen: an auto-flipping ad banner with indicator dots, a
 * pull-to-refresh product grid filtered by price order and by type through drop-down popups, and a
 * two-tab pager holding the hot and sort sub-fragments. onCreateView hands the inflated layout to
 * initView, which first shows any ad and product lists cached in GlobalValueManager and then
 * requests fresh copies from the server. The fields page, type_id and order_id form the query for
 * getProductListRequest. Refresh, load-more and the filter popups change them before each request,
 * and the response handlers roll page back when a later page brings nothing. adIndex follows the
 * shown banner slide through the flipper's change callbacks, so a tap opens the target of the
 * slide on screen.
 */
package com.cylatia.app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.AdDetailsActivity;
import com.cylatia.app.AuditExperienceDetailActivity;
import com.cylatia.app.LanguageClassDetailActivity;
import com.cylatia.app.MajorInfoActivity;
import com.cylatia.app.R;
import com.cylatia.app.SchoolInfoActivity;
import com.cylatia.app.SearchActivity;
import com.cylatia.app.ServiceDetailActivity;
import com.cylatia.app.adapter.CategoryFragmentPagerAdapter;
import com.cylatia.app.adapter.CommonTypeLvAdapter;
import com.cylatia.app.adapter.ServiceListGvAdapter;
import com.cylatia.app.bean.AdInfo;
import com.cylatia.app.bean.AdResponseResult;
import com.cylatia.app.bean.CommonTypeInfo;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.ProductListResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.AdViewFlipper;
import com.cylatia.app.view.AdViewFlipper.OnViewFlipperChangeState;
import com.cylatia.app.view.PullToRefreshLayout;
import com.cylatia.app.view.PullToRefreshLayout.OnRefreshListener;
import com.cylatia.app.view.PullableGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The fragment itself receives the refresh and load-more callbacks, banner gestures and touches,
 * flipper slide changes, and clicks on the two filter headers.
 */
public class ServiceFragment extends Fragment implements OnRefreshListener,
		GestureDetector.OnGestureListener, OnTouchListener,
		OnViewFlipperChangeState, OnClickListener {

	private Context mContext;
	private List<AdInfo> mAdBannerList;
	private GestureDetector detector;

	private AdViewFlipper adVf;
	private LinearLayout adPointLayout;
	/**
	 * One indicator dot per banner entry, rebuilt by setBanner, so its length matches the ad count
	 * of the last rebuild and bounds adIndex in changePre and changeNext.
	 */
	private ImageView[] pointIvs;
	
	private PullToRefreshLayout refreshLayout;
	private PullableGridView product_gv;
	private ImageButton search_ib;
	private ServiceListGvAdapter adapter;
	private TextView no_content_tips;
	
	private LinearLayout type_layout;
	private TextView price_tv , category_tv;
	
	private PopupWindow popupWindow;
	private View popupWindowView;
	
	/**
	 * Option lists for the price and type popups, filled by loadType; the id of the chosen entry
	 * is sent as the order or type parameter.
	 */
	private List<CommonTypeInfo> priceList = new ArrayList<CommonTypeInfo>();
	private List<CommonTypeInfo> typeList = new ArrayList<CommonTypeInfo>();
	/**
	 * Index of the banner slide on screen, moved with wrap-around by changePre and changeNext and
	 * read when the banner is tapped.
	 */
	private int adIndex = 0;
	/**
	 * The grid adapter is built on this same list object, so clear and addAll followed by
	 * notifyDataSetChanged are enough to redraw the grid.
	 */
	private List<Product> allList;
	
	private RadioGroup tabRg;
	private ViewPager mPager;
	private RadioButton service_hot_rb,service_sort_rb;
	
	private ArrayList<Fragment> fragmentsList;
	private Fragment hotFragment,sortFragment;
	
	private String token = "";
	/**
	 * page starts at 1 and each request asks for 10 items; type_id and order_id of 0 match the
	 * default entries of the popup lists.
	 */
	private int page = 1;
	private int type_id = 0;
	private int order_id = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_fragment_layout,
				null);
		
		// mContext is the host activity; initView later casts it to FragmentActivity for the
		// pager's fragment manager.
		mContext = getActivity();
		
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Fills the popup option lists before any filter header can be tapped.
		loadType();
		// The token is read once here and sent with every request this fragment makes.
		token = GlobalValueManager.getInstance(mContext).getString(mContext, "key_app_token");
		
		product_gv = (PullableGridView) view.findViewById(R.id.product_gv);
		refreshLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view));
		refreshLayout.setOnRefreshListener(this);
		search_ib = (ImageButton) view.findViewById(R.id.search_ib);
		no_content_tips = (TextView) view.findViewById(R.id.no_content_tips);

		type_layout = (LinearLayout) view.findViewById(R.id.type_layout);
		price_tv = (TextView) view.findViewById(R.id.price_tv);
		price_tv.setOnClickListener(this);
		category_tv = (TextView) view.findViewById(R.id.category_tv);
		category_tv.setOnClickListener(this);

		adPointLayout = (LinearLayout) view.findViewById(R.id.ad_point_layout);
		adVf = (AdViewFlipper) view.findViewById(R.id.ad_view_flipper);
		adVf.setOnTouchListener(this);// 滑动广告轮播图的监听
		adVf.setFlipInterval(5000);
		// Being long-clickable makes the flipper's own touch handling take ACTION_DOWN, so later
		// move and up events still reach onTouch and the detector even though onDown returns
		// false.
		adVf.setLongClickable(true);
		adVf.setAutoStart(true);
		// onTouch feeds banner touches to this detector, which calls back onFling to change slides
		// by swiping.
		detector = new GestureDetector(this);
		
		allList = GlobalValueManager.getInstance(mContext).getProductList();
		// With a cached list the grid is filled at once and the refresh runs without a dialog;
		// with none, the modal progress dialog is shown and the adapter is created later by the
		// success handler.
		if (allList != null && allList.size() > 0) {
			adapter = new ServiceListGvAdapter(mContext, allList);
			product_gv.setAdapter(adapter);
			
			getProductListRequest(false);
		} else {
			getProductListRequest(true);
		}
		
		product_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Product product = (Product) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext, ServiceDetailActivity.class);
				intent.putExtra("product", product);
				// Flag 0 marks a plain visit carrying a Product; banner taps open the detail
				// screen with flag 1 and only an id.
				intent.putExtra("flag", 0);//普通访问
				startActivity(intent);
			}
		});
		
		tabRg = (RadioGroup) view.findViewById(R.id.service_tab_rg);
		mPager = (ViewPager) view.findViewById(R.id.vPager_service);
		service_hot_rb = (RadioButton) view.findViewById(R.id.service_hot_rb);
		service_sort_rb = (RadioButton) view.findViewById(R.id.service_sort_rb);

		fragmentsList = new ArrayList<Fragment>();	
		hotFragment = new ServiceHotFragment();
		sortFragment = new ServiceSortFragment();
		fragmentsList.add(hotFragment);
		fragmentsList.add(sortFragment);
		
		
		// Page order follows fragmentsList: page 0 is the hot fragment, page 1 the sort fragment,
		// matching the radio button handling below.
		mPager.setAdapter(new CategoryFragmentPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), fragmentsList));

		mPager.setCurrentItem(0);
		mPager.setOffscreenPageLimit(6);
		// The radio group and the pager keep each other in step: checking a button moves the
		// pager, and swiping the pager checks the matching button.
		tabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.service_hot_rb:
					mPager.setCurrentItem(0);
					break;
				case R.id.service_sort_rb:
					mPager.setCurrentItem(1);
					break;

				default:
					break;
				}

			}

		});

		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					service_hot_rb.setChecked(true);
				} else if (arg0 == 1) {
					service_sort_rb.setChecked(true);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		adVf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ad's type picks the screen to open, and its content carries the target id as
				// text, parsed with Integer.parseInt for types 2, 3, 5, 6 and 7, which throws
				// NumberFormatException on non-numeric content. For example, type 3 with content
				// "42" opens MajorInfoActivity with a MajorInfo whose id is 42. Type 4 passes the
				// content unparsed as a String extra under the same key. Type 1 passes the whole
				// AdInfo.
				if (mAdBannerList != null && mAdBannerList.size() > 0) {
					AdInfo ai = mAdBannerList.get(adIndex);
					if (ai.getType() == 1) {
						Intent intent = new Intent(mContext,
								AdDetailsActivity.class);
						intent.putExtra("ai", ai);
						startActivity(intent);
					} else if (ai.getType() == 2) {
						Intent intent = new Intent(mContext,
								SchoolInfoActivity.class);
						intent.putExtra("id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					} else if (ai.getType() == 3) {
						MajorInfo mi = new MajorInfo();
						mi.setId(Integer.parseInt(ai.getContent()));
						Intent intent = new Intent(mContext,
								MajorInfoActivity.class);
						intent.putExtra("mi", mi);
						startActivity(intent);
					} else if (ai.getType() == 4) {
						Intent intent = new Intent(mContext,
								SchoolInfoActivity.class);
						intent.putExtra("id", ai.getContent());
						intent.putExtra("flag", 1);
						startActivity(intent);
					} else if (ai.getType() == 5) {
						Intent intent = new Intent(mContext,
								LanguageClassDetailActivity.class);
						intent.putExtra("lc_id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					} else if (ai.getType() == 6) {
						Intent intent = new Intent(mContext,
								ServiceDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(ai.getContent()));
						intent.putExtra("flag", 1);
						startActivity(intent);
					} else if (ai.getType() == 7) {
						HelpInfo hi = new HelpInfo();
						hi.setId(Integer.parseInt(ai.getContent()));
						Intent intent = new Intent(mContext,
								AuditExperienceDetailActivity.class);
						intent.putExtra("hi", hi);
						startActivity(intent);
					}
				}
			}
		});

		// The cached banner is shown at once, and getAdBannerRequest then replaces it with the
		// server copy.
		mAdBannerList = GlobalValueManager.getInstance(mContext)
				.getAdServiceList();

		if (mAdBannerList != null && mAdBannerList.size() > 0) {
			setBanner();
		}

		getAdBannerRequest();
		
		search_ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext , SearchActivity.class));
			}
		});
	}
	
	/**
	 * Posts the token; a return code of 1 replaces the contents of mAdBannerList in place and
	 * rebuilds the banner, and any other code shows a toast. A failed request shows the response
	 * body as a toast only when one came back.
	 */
	private void getAdBannerRequest() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		client.post("https://api.studyhub.example/ad/service/", params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
						
						Gson g = new Gson();
						// The body is decoded with the platform default charset before Gson maps
						// it.
						AdResponseResult rs = g.fromJson(new String(responseBody), AdResponseResult.class);
						if (rs.getReturnCode() == 1) {
							mAdBannerList.clear();
							mAdBannerList.addAll(rs.getData().getAdvert_list());
							GlobalValueManager.getInstance(mContext).setAdServiceList(mContext);
							
							setBanner();
						} else {
							Toast.makeText(mContext, "获取广告失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(mContext, failString,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * Clears both the flipper and the dot row before rebuilding, so repeated calls do not stack
	 * old slides. The dot array must be allocated before setAdPoints, which fills it.
	 */
	private void setBanner() {
		adVf.removeAllViews();
		pointIvs = new ImageView[mAdBannerList.size()];
		adPointLayout.removeAllViews();
		setAdPoints();
		adVf.setOnViewFlipperChangeState(this);
		for (int i = 0; i < mAdBannerList.size(); i++) {
			adVf.addView(getImageView(mAdBannerList.get(i).getImage()));
		}
	}

	/**
	 * The first dot starts in the pressed state and the rest in the normal state, each with a
	 * 10-pixel left margin.
	 */
	private void setAdPoints() {
		for (int i = 0; i < pointIvs.length; i++) {
			pointIvs[i] = new ImageView(mContext);
			if (i == 0) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}

			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			adPointLayout.addView(pointIvs[i]);
		}
	}

	/**
	 * CENTER_CROP fills the banner width and crops the overflow; LoadImageUtil shows the ad_demo
	 * drawable until the image at url loads.
	 */
	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LoadImageUtil.displayImage(url, imageView, mContext,
				R.drawable.ad_demo);
		return imageView;
	}

	/**
	 * Called by the flipper when it moves back one slide. It wraps from the first slide to the
	 * last: with three ads, adIndex 0 becomes 2. It then repaints every dot so only the current
	 * one is pressed.
	 */
	@Override
	public void changePre() {
		if (adIndex > 0) {
			adIndex--;
		} else {
			adIndex = pointIvs.length - 1;
		}
		for (int i = 0; i < pointIvs.length; i++) {
			if (adIndex == i) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}
	}

	/**
	 * Called by the flipper when it moves forward. It wraps past the last slide: with three ads,
	 * adIndex 2 becomes 0.
	 */
	@Override
	public void changeNext() {
		if (adIndex < pointIvs.length - 1) {
			adIndex++;
		} else {
			adIndex = 0;
		}
		for (int i = 0; i < pointIvs.length; i++) {
			if (adIndex == i) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result lets a recognised fling consume the touch.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		boolean b = false;
		// A start X minus end X greater than 120 pixels is a leftward swipe and shows the next
		// slide, and less than -120 is a rightward swipe and shows the previous one. For example,
		// 400 to 200 gives 200 and shows the next slide, while 400 to 320 gives 80 and does
		// nothing.
		if (e1.getX() - e2.getX() > 120) {
			adVf.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_left_out));
			adVf.showNext();
			b = true;
		} else if (e1.getX() - e2.getX() < -120) {
			adVf.setInAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_right_in));
			adVf.setOutAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_right_out));
			adVf.showPrevious();
			b = true;
		}
		return b;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	/**
	 * flag 1 shows the price options and flag 2 the type options. A new popup as wide as
	 * type_layout drops below it each time; picking an entry updates the header label and the
	 * query field, resets page to 1 and reloads the grid.
	 */
	private void selectTopType(final int flag) {
		popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.select_school_category_popup_window, null);
		ListView categoryLv = (ListView) popupWindowView
				.findViewById(R.id.item_popup_window_lv);
		List<CommonTypeInfo> list = null;
		if (flag == 1) {
			list = priceList;
		} else if (flag == 2) {
			list = typeList;
		}
		CommonTypeLvAdapter adapter = new CommonTypeLvAdapter(mContext,
				list);
		categoryLv.setAdapter(adapter);
		popupWindow = new PopupWindow(popupWindowView,
				type_layout.getWidth(), LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);

		popupWindow.showAsDropDown(type_layout, 0, 0);
		// Focusability is set after showAsDropDown, and update() applies it to the window already
		// on screen.
		popupWindow.setFocusable(true);
		popupWindow.update();
		categoryLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonTypeInfo ci = (CommonTypeInfo) parent
						.getItemAtPosition(position);
				if (flag == 1) {
					// The default entry puts back the original header label; any other entry shows
					// its own name.
					if (ci.getName().equals("默认")) {
						price_tv.setText("价格");
					} else {
						price_tv.setText(ci.getName());
					}
					// Resetting page makes the response replace the grid contents instead of
					// adding to them.
					page = 1;
					order_id = ci.getId();
					getProductListRequest(false);
				} else if (flag == 2) {
					if (ci.getName().equals("默认")) {
						category_tv.setText("类型");
					} else {
						category_tv.setText(ci.getName());
					}
					type_id = ci.getId();
					page = 1;
					getProductListRequest(false);
				}
				popupWindow.dismiss();
			}
		});

		// Touches that reach the popup's root view without being taken by the list close the
		// popup.
		popupWindow.getContentView().setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						popupWindow.setFocusable(false);
						popupWindow.dismiss();
						return true;
					}
				});
	}

	/**
	 * Builds the fixed popup entries; their ids are what the server receives, with id 0 as the
	 * default in both lists.
	 */
	private void loadType() {
		CommonTypeInfo cti0 = new CommonTypeInfo();
		cti0.setId(0);
		cti0.setName("默认");
		priceList.add(cti0);
		
		CommonTypeInfo cti1 = new CommonTypeInfo();
		cti1.setId(1);
		cti1.setName("价格正序");
		priceList.add(cti1);
		
		CommonTypeInfo cti2 = new CommonTypeInfo();
		cti2.setId(2);
		cti2.setName("价格逆序");
		priceList.add(cti2);

		CommonTypeInfo date0 = new CommonTypeInfo();
		date0.setId(0);
		date0.setName("默认");
		typeList.add(date0);
		
		CommonTypeInfo date1 = new CommonTypeInfo();
		date1.setId(1);
		date1.setName("留学服务");
		typeList.add(date1);
		
		CommonTypeInfo date2 = new CommonTypeInfo();
		date2.setId(2);
		date2.setName("德国周边");
		typeList.add(date2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.price_tv:
			selectTopType(1);// 1：价格
			break;
		case R.id.category_tv:
			selectTopType(2);// 2：类型
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down always reloads from the first page with the current filters.
		page = 1;
		getProductListRequest(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// page is raised before the request; an empty result or a failure lowers it again.
		page++;
		getProductListRequest(false);
	}
	
	/**
	 * flag true shows a modal progress dialog for the first load only. Every response finishes
	 * both the refresh and the load-more indicators, whichever one started the request.
	 */
	private void getProductListRequest(boolean flag) {
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发送请求，请稍等……");
		if (flag)
			pd.show();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("count", 10);
		params.put("type", type_id);
		params.put("order", order_id);
		client.post("https://api.studyhub.example/service/index/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
						pd.cancel();
						refreshLayout.refreshFinish(0);
						refreshLayout.loadmoreFinish(0);

						if (responseBody != null && responseBody.length > 0) {
							Gson g = new Gson();
							ProductListResponseResult lcrr = g.fromJson(new String(responseBody), ProductListResponseResult.class);
							if (lcrr.getReturnCode() == 1) {
								List<Product> list = lcrr.getData().getService_list();
								if (list != null && list.size() > 0) {
									no_content_tips.setVisibility(View.GONE);
									refreshLayout.setVisibility(View.VISIBLE);
									// The first page replaces the list and later pages are added
									// to it. Only an unfiltered first page (type_id 0) is saved
									// back to the cache.
									if (page == 1) {
										allList.clear();
										allList.addAll(list);
										
										if (type_id == 0) {
											GlobalValueManager.getInstance(mContext).setProductList(mContext);
										}
									} else {
										allList.addAll(list);
									}
									if (adapter == null) {
										adapter = new ServiceListGvAdapter(mContext, allList);
										product_gv.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									// An empty first page shows the no-content tips and hides the
									// grid. An empty later page undoes the increment, so a
									// load-more that raised page to 3 sets it back to 2 and the
									// next load-more asks for page 3 again.
									if (page == 1) {
										no_content_tips.setVisibility(View.VISIBLE);
										refreshLayout.setVisibility(View.GONE);
									} else {
										page--;
									}
								}
							} else {
								Toast.makeText(mContext, lcrr.getError(),Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
						pd.cancel();
						refreshLayout.loadmoreFinish(0);
						refreshLayout.refreshFinish(0);
						// Undoes the load-more increment, so the next load-more asks for the same
						// page again; page 1 is left as is.
						if (page > 1) {
							page--;
						}

						if (responseBody != null && responseBody.length > 0) {
							String failString = new String(responseBody);
							if (failString != null && failString.length() > 0) {
								Toast.makeText(mContext, failString,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// A status code of 0 with no body means no HTTP response arrived, so
							// the toast says the network is not connected; otherwise the toast
							// shows the error's message.
							if (statusCode == 0) {
								Toast.makeText(mContext,
										"未连接网络或者网络连接不正确",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, error.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

}
