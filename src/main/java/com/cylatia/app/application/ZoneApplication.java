/*
 * Sets up process-wide services when the application starts: a MeChat client, a handler for push
 * notification taps, and the global image loader configuration. The tap handler reads the
 * message's extra map, records in isPush that a notification launched the app, and uses the type
 * extra to pick one of nine detail screens, passing the key extra as a numeric id. Those screens
 * are started from the application context, so each intent carries FLAG_ACTIVITY_NEW_TASK. The
 * shared ImageLoader is initialised last in onCreate, before any activity can use it.
 */
package com.cylatia.app.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.cylatia.app.AuditExperienceDetailActivity;
import com.cylatia.app.CoursewareDetailsActivity;
import com.cylatia.app.EssayDetailsActivity;
import com.cylatia.app.ExamDetailsActivity;
import com.cylatia.app.LanguageClassDetailActivity;
import com.cylatia.app.MajorInfoActivity;
import com.cylatia.app.SchoolInfoActivity;
import com.cylatia.app.ServiceDetailActivity;
import com.cylatia.app.VideoActivity;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.Courseware;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.MajorInfo;
import com.cylatia.app.bean.VideoInfo;

import java.util.Map;

/**
 * When registered as the application class, Android creates one instance per process and calls
 * onCreate before any activity, so global setup belongs here.
 */
public class ZoneApplication extends Application {

	/**
	 * Push agent for this context, kept so the tap handler can be attached to it.
	 */
	private PushAgent mPushAgent;
	/**
	 * Becomes true when launchApp handles a notification tap; readable directly or through
	 * getIsPush.
	 */
	public boolean isPush=false;
	/**
	 * Initialises the chat client, then the push tap handler, then the image loader.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The result arrives through the callback; success does nothing and only failure is shown
		// to the user.
		MCClient.init(this, "YOUR_MECHAT_APP_KEY", new OnInitCallback() {
			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onFailed(String response) {
				// Uses the application context because no activity may exist yet; the toast text
				// ends with the SDK's response string.
				Toast.makeText(getApplicationContext(), "init MCSDK failed " + response, Toast.LENGTH_SHORT).show();
			}
		});

		mPushAgent = PushAgent.getInstance(this);
		// Decides what a notification tap does: launchApp opens a content screen, openActivity and
		// openUrl defer to the library, and custom actions are ignored.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
			}

			@Override
			public void launchApp(Context context, UMessage msg) {
				// Lets the library open the app first, then starts the requested detail screen.
				super.launchApp(context, msg);
				isPush=true;
				Map<String, String> map = msg.extra;
				String id=null,type = null,url = null;
				// Only the extras named key, url and type are kept; every entry is printed and any
				// other name is skipped, and since a map key appears once, each variable is set at
				// most once.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					System.out.println("------"+key+"------"+value);
					if(key.equals("key"))
						id=value;
					else if(key.equals("url"))
						url=value;
					else if(key.equals("type"))
						type=value;
				}

				// a notification without a type only opens the app
				if(type==null)
					return;

				// Type codes 1 to 9 each select one screen; any other value matches no branch, so
				// only what super.launchApp opened remains. Example: type "4" with key "12" opens
				// the article screen with an ArticleInfo whose id is 12 and whose url is the url
				// extra.
				if(type.equals("1")){  //学校
					Intent mIntent= new Intent(getApplicationContext(),SchoolInfoActivity.class);
					// Required in every branch because the intent is started from the application
					// context rather than from an activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Every branch parses key with Integer.parseInt, so it expects a decimal
					// integer; a missing key leaves id null and parseInt throws
					// NumberFormatException.
					mIntent.putExtra("id", Integer.parseInt(id));
					// The school, language class, video and service screens also receive flag 1
					// alongside the id.
					mIntent.putExtra("flag", 1);
					startActivity(mIntent);
				}else if(type.equals("2")){  //专业
					// The major, help, article, courseware, video and exam screens take a bean
					// carrying the id instead of a raw int.
					MajorInfo mi=new MajorInfo();
					mi.setId(Integer.parseInt(id));
					Intent mIntent= new Intent(getApplicationContext(),MajorInfoActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("mi", mi);
					startActivity(mIntent);
				}else if(type.equals("3")){  //助学
					HelpInfo hi=new HelpInfo();
					hi.setId(Integer.parseInt(id));
					Intent mIntent= new Intent(getApplicationContext(),AuditExperienceDetailActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("hi", hi);
					startActivity(mIntent);
				}else if(type.equals("4")){  //文章
					ArticleInfo ai=new ArticleInfo();
					ai.setId(Integer.parseInt(id));
					// Article and courseware beans also carry the url extra, which stays null when
					// the message has none.
					ai.setUrl(url);
					Intent mIntent= new Intent(getApplicationContext(),EssayDetailsActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("ai", ai);
					startActivity(mIntent);
				}else if(type.equals("5")){  //语言班
					Intent mIntent= new Intent(getApplicationContext(),LanguageClassDetailActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("lc_id", Integer.parseInt(id));
					mIntent.putExtra("flag", 1);
					startActivity(mIntent);
				}else if(type.equals("6")){  //课件
					Courseware courseware=new Courseware();
					courseware.setId(Integer.parseInt(id));
					courseware.setUrl(url);
					Intent mIntent= new Intent(getApplicationContext(),CoursewareDetailsActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("courseware", courseware);
					startActivity(mIntent);
				}else if(type.equals("7")){  //视频
					VideoInfo vi=new VideoInfo();
					vi.setId(Integer.parseInt(id));
					Intent mIntent= new Intent(getApplicationContext(),VideoActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("vi", vi);
					mIntent.putExtra("flag", 1);
					startActivity(mIntent);
				}else if(type.equals("8")){  //服务
					Intent mIntent= new Intent(getApplicationContext(),ServiceDetailActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("id", Integer.parseInt(id));
					mIntent.putExtra("flag", 1);
					startActivity(mIntent);
				}else if(type.equals("9")){  //试题
					Exam exam=new Exam();
					exam.setId(Integer.parseInt(id));
					Intent mIntent= new Intent(getApplicationContext(),ExamDetailsActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("exam", exam);
					startActivity(mIntent);
				}
			}

			@Override
			public void openActivity(Context arg0, UMessage arg1) {
				super.openActivity(arg0, arg1);
			}

			@Override
			public void openUrl(Context arg0, UMessage arg1) {
				super.openUrl(arg0, arg1);
			}
		};
		// From here on, notification taps are routed through the overrides above.
		mPushAgent.setNotificationClickHandler(notificationClickHandler);


		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3; the frequency-limited memory
		// cache holds 2 * 1024 * 1024 = 2,097,152 bytes and drops the least used images first;
		// LIFO serves the newest request first; downloads allow 5,000 ms to connect and 30,000 ms
		// to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// You can pass your own memory cache implementation你可以通过自己的内存缓存实现
				.memoryCacheSize(2 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout
				// (5
				// s),
				// readTimeout
				// (30
				// s)超时时间
				.writeDebugLogs() // Remove for release app
				.build();// 开始构建
		ImageLoader.getInstance().init(config);// 全局初始化此配置

	}

	/**
	 * Returns isPush, which starts false and becomes true once launchApp runs in this process.
	 */
	public boolean getIsPush(){
		return isPush;
	}

}
