/*
 * Full-screen dialog that pages through a list of image urls in a ViewPager, with a row of dots
 * marking the current page when there are two or more images. Every page is inflated up front, but
 * each image is fetched only when its page is shown, then bound to a PhotoViewAttacher. Tapping
 * the photo cancels the dialog. The constructor builds the dots and pages, then shows firstShow;
 * displayImage recolors the dots and starts the load for one position.
 */
package com.cylatia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cylatia.app.R;
import com.cylatia.app.image.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图Dialog
 *
 */
public class ImageViewerDialog extends Dialog {
	private List<String> imagePaths;
	private Context context;
    
    private View contentView;
    
    private ProgressBar imageViewerDialogPb;
    private LinearLayout imageViewerDialogDotLayout;
    private ViewPager imageViewerDialogVp;
    
    /**
     * pointImageViews holds the page dots and stays null with one image or fewer; imageViews holds
     * each page's ImageView, indexed like imagePaths.
     */
    private ImageView[] pointImageViews,imageViews;
    /**
     * Parallels imagePaths; displayImage starts a load only while the matching slot is null.
     */
    private Drawable[] drawables;

    private MyPagerAdapter myPagerAdapter;
    private ArrayList<View> imageViewerPages;

	/**
	 * Holds the attacher of the most recently loaded image; each completed load replaces it.
	 */
	private PhotoViewAttacher mAttacher;

	public ImageViewerDialog(Context context, List<String> imagePaths,int firstShow) {
		super(context, R.style.FullScreenDialog);
		this.context = context;
		this.imagePaths = imagePaths;
		
		contentView = LayoutInflater.from(context).inflate(R.layout.image_viewer_dialog_layout, null);
		setContentView(contentView);
		
		 imageViewerDialogPb=(ProgressBar)contentView.findViewById(R.id.imageViewerDialogPb);
		 imageViewerDialogDotLayout=(LinearLayout)contentView.findViewById(R.id.imageViewerDialogDotLayout);
		 imageViewerDialogVp=(ViewPager)contentView.findViewById(R.id.imageViewerDialogVp);
		
		
		// With zero or one image the dot row is hidden and pointImageViews is left null, so every
		// later use of it must repeat this size check.
		if (imagePaths.size() <= 1) {// 小于等于1张图片，不显示小点
			imageViewerDialogDotLayout.setVisibility(View.GONE);
		} else {
			pointImageViews = new ImageView[imagePaths.size()];
			for (int i = 0; i < pointImageViews.length; i++) {
				// 灰色小点
				pointImageViews[i] = new ImageView(context);
				// 设置灰色小点的布局大小
				LinearLayout.LayoutParams pointIvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 设置灰色小点的布局间距
				pointIvParams.setMargins(5, 5, 5, 5);
				pointImageViews[i].setLayoutParams(pointIvParams);
				// The first dot starts white; displayImage recolors all dots whenever a page is
				// selected.
				if (i == 0) {
					// 第一个小点设置为白色
					pointImageViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					pointImageViews[i].setBackgroundResource(R.drawable.dot_black);
				}
				// 把【已添加小布局】添加到小点里面
				imageViewerDialogDotLayout.addView(pointImageViews[i]);
			}
		}
		
		// One page per url, each inflated from the same layout; the arrays and the page list share
		// indices with imagePaths.
		imageViews = new ImageView[imagePaths.size()];
		imageViewerPages = new ArrayList<View>();//查看页面的集合
		drawables = new Drawable[imagePaths.size()];//图片资源的数组；
		
		//加载一个显示查看页面的布局，并且添加到pages集合中
		for (int i = 0; i < imageViews.length; i++) {
			// 加载一个显示查看页面的布局，并且添加到pages集合中
			View imageViewerPage = LayoutInflater.from(context).inflate(R.layout.image_viewer_page, null);
			imageViewerPages.add(imageViewerPage);
			// 查看页面布局里面的ImageView
			imageViews[i] = (ImageView) imageViewerPage.findViewById(R.id.imageViewerPageIv);
		}
		
		//ViewPager内容适配器
		myPagerAdapter = new MyPagerAdapter(imageViewerPages);
		imageViewerDialogVp.setAdapter(myPagerAdapter);
		
		imageViewerDialogVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				displayImage(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// onPageSelected fires only when the page actually changes. A new pager already sits on
		// page 0, so firstShow 2 loads through the listener, while firstShow 0 needs the direct
		// call below.
		imageViewerDialogVp.setCurrentItem(firstShow);
		if (firstShow==0) {//在不触发ViewPager页码切换事件的时候，需要手动加载图片
			displayImage(0);	
		}
		
	}
	
	/**
	 * 加载图片
	 */
	private void displayImage(final int position){
		// Uses the same size test as the constructor, which guarantees pointImageViews is non-null
		// inside.
		if (imagePaths.size() > 1) {
			for (int i = 0; i < pointImageViews.length; i++) {
				if (i == position) {// 切换了指定的ViewPager页面
					pointImageViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					pointImageViews[i].setBackgroundResource(R.drawable.dot_black);
				}
			}
		}
		
		// A null or empty url skips loading and leaves that page blank.
		if (drawables[position]==null&&!TextUtils.isEmpty(imagePaths.get(position))) {//图片地址不为空，并且在内存中没缓存该图片，则需要加载显示网络图片
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheInMemory(true);
			builder.cacheOnDisc(true);
			builder.showImageOnLoading(null);
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			ImageLoader.getInstance().loadImage(imagePaths.get(position),builder.build(),new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// position is captured as final, so a late callback still fills the page it
					// was started for, even after the user has swiped away.
					imageViews[position].setImageBitmap(loadedImage);
					mAttacher = new PhotoViewAttacher(imageViews[position]);
					// 设置图片点击事件
					mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Null until some image has finished loading, for example when the dialog closes before
		// any download completes.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Dialog.cancel() goes on to call dismiss(), so the attacher cleanup in the override
			// above still runs.
			cancel();
		}

	}

}
