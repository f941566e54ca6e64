/*
 * Loads and shows the details of one material item. onCreate reads the saved token and the
 * MaterialInfo passed in the intent, sets up the flipper, then posts the item's id and the token
 * to the server. On success, mi is replaced by the server's copy, and setContent fills the title
 * and text and builds a banner with one image view and one indicator dot per image. The shared
 * adIndex tracks which image is showing: the flipper callbacks changePre and changeNext move it,
 * and the click handler uses it to open the viewer. Swipes reach onFling through the
 * GestureDetector.
 */
package com.cylatia.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.MaterialInfo;
import com.cylatia.app.bean.OaMaterialDetailResponseResult;
import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.util.LoadImageUtil;
import com.cylatia.app.view.AdViewFlipper;
import com.cylatia.app.view.ImageViewerDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 开户资料详情页
 */
public class OpenAccountMaterialDetailActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, AdViewFlipper.OnViewFlipperChangeState{

	/**
	 * Starts as the intent extra, of which only the id is used, and is then replaced by the server
	 * response before anything is displayed.
	 */
	private MaterialInfo mi;
	private TextView content_tv,title_tv;
	
	private AdViewFlipper mVf;
	private LinearLayout m_point_layout;
	/**
	 * Indexes both introduceImages and pointIvs; it starts at 0 to match the first dot, which
	 * setAdPoints draws as pressed.
	 */
	private int adIndex = 0;
	private GestureDetector detector;
	private ImageView[] pointIvs;
	private String[] introduceImages;
	private String token = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_detail);
		// Read once here and sent with the detail request.
		token = GlobalValueManager.getInstance(this).getString(this, "key_app_token");
		mi = (MaterialInfo) getIntent().getSerializableExtra("mi");
		content_tv = (TextView) findViewById(R.id.content_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		m_point_layout = (LinearLayout) findViewById(R.id.m_point_layout);
		mVf = (AdViewFlipper) findViewById(R.id.m_view_flipper);
		mVf.setOnTouchListener(this);
		// 5000 ms between automatic flips.
		mVf.setFlipInterval(5000);
		// Being long-clickable makes the flipper's own touch handling consume the down event, so
		// the rest of the gesture still reaches onTouch even though onDown returns false.
		mVf.setLongClickable(true);
		mVf.setAutoStart(true);
		detector = new GestureDetector(this);// 声明检测手势的对象
		// Title, text and banner stay empty until this request succeeds.
		getMiRequest(true);
	}
	
	/**
	 * Reads images from the server's copy of mi, so it runs only from the success callback.
	 */
	private void setContent(){
		title_tv.setText(mi.getTitle());
		content_tv.setText(mi.getContent());
		introduceImages = mi.getImages();
		setBanner();
		
		mVf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				// the shown image's place among the non-empty ones the viewer gets
				int index = 0;
				if (introduceImages != null && introduceImages.length > 0) {
					// Example: images ["a","","b","c"] with adIndex 3 give list [a,b,c], and index
					// counts a and b, giving 2, so the viewer opens on c.
					for (int i = 0; i < introduceImages.length; i++) {
						if (introduceImages[i] != null && introduceImages[i].length()>0) {
							if (i < adIndex) {
								index++;
							}
							list.add(introduceImages[i]);
						}
					}
					// Opens the viewer only when the image now shown is itself non-empty; tapping
					// an empty slot does nothing.
					if (introduceImages != null && introduceImages[adIndex] != null && introduceImages[adIndex].length()>0) {
		 				ImageViewerDialog dialog = new ImageViewerDialog(OpenAccountMaterialDetailActivity.this, list, index);
		 				dialog.show();
		 			}
				}
			}
		});
	}
	
	public void finish(View view){
		finish();
	}
	
	/**
	 * Empty strings still get a view and a dot, so child positions stay equal to array positions
	 * and adIndex. Needs introduceImages to be non-null.
	 */
	private void setBanner() {
		mVf.removeAllViews();
		pointIvs = new ImageView[introduceImages.length];
		m_point_layout.removeAllViews();
		setAdPoints();
		mVf.setOnViewFlipperChangeState(OpenAccountMaterialDetailActivity.this);
		for (int i = 0; i < introduceImages.length; i++) {
			mVf.addView(getImageView(introduceImages[i]));
		}
	}

	private void setAdPoints() {
		for (int i = 0; i < pointIvs.length; i++) {
			pointIvs[i] = new ImageView(OpenAccountMaterialDetailActivity.this);
			if (i == 0) {
				pointIvs[i].setImageResource(R.drawable.ad_point_pressed);
			} else {
				pointIvs[i].setImageResource(R.drawable.ad_point_normal);
			}
			LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, so dots sit 10 px apart.
			pointIvParams.setMargins(10, 0, 0, 0);
			pointIvs[i].setLayoutParams(pointIvParams);
			m_point_layout.addView(pointIvs[i]);
		}
	}

	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		LoadImageUtil.displayImage(url, imageView, OpenAccountMaterialDetailActivity.this, R.drawable.ad_demo);
		return imageView;
	}


	@Override
	public void changePre() {
		// Wraps backward: with 3 images, 0 becomes 2. Then only the dot at adIndex is drawn
		// pressed.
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

	@Override
	public void changeNext() {
		// Wraps forward: with 3 images, 2 becomes 0, following the flipper's cycling.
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
		// The touch counts as consumed only when the detector reports it handled, here only a
		// qualifying fling.
		return detector.onTouchEvent(event);// 将手势检测器对象与该触摸事件绑定起来
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 手指向左滑动时，e1.getX()-e2.getX()>0
		float f = 120;
		boolean flag = false;
		if (e1.getX() - e2.getX() > f) {
			mVf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			mVf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			mVf.showNext();
			flag = true;
		} else if (e1.getX() - e2.getX() < -f) {
			mVf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			mVf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			mVf.showPrevious();
			flag = true;
		}
		// True only when a flip was started.
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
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
	 * The dialog is always created and later cancelled, but shown only when showDialog is true.
	 */
	private void getMiRequest(final boolean showDialog){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在发送请求，请稍等……");
		if (showDialog) {
			pd.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("material_id", mi.getId());
		params.put("token", token);
		client.post("https://api.app-backend.example/abroad/material/info/", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.cancel();
				OaMaterialDetailResponseResult result = null;
				// A successful call with an empty body leaves the page blank and shows no message.
				if (responseBody != null && responseBody.length>0) {
					Gson gson = new Gson();
					result = gson.fromJson(new String(responseBody), OaMaterialDetailResponseResult.class);
					// Return code 1 means the item was found; any other code shows the server's
					// error text.
					if (result.getReturnCode() == 1) {
							mi = result.getData().getMaterial();
							setContent();
					} else {
						Toast.makeText(OpenAccountMaterialDetailActivity.this, result.getError(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				pd.cancel();
				// A response body is shown verbatim. With no body, status 0 means no HTTP response
				// arrived, so a network message is shown; otherwise the throwable's message is
				// shown.
				if (responseBody != null && responseBody.length > 0) {
					String failStr = new String(responseBody);
					if (failStr != null && failStr.length() > 0) {
						Toast.makeText(OpenAccountMaterialDetailActivity.this, failStr, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (statusCode == 0) {
						Toast.makeText(OpenAccountMaterialDetailActivity.this, "未连接网络或者网络连接不正确", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OpenAccountMaterialDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
}
