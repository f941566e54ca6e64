/*
 * Keeps process-wide in-memory copies of the app's cached lists and passes simple preference
 * values through to storage. getInstance builds the single instance on first use, and its
 * constructor runs load. load reads every list from PersistenceManager by key and replaces any
 * missing one with an empty ArrayList, so each getter returns a non-null list. Getters return the
 * live field lists, which callers change in place. The matching setX(Context) then writes that
 * field's current contents back under its key. The putX/getX methods forward to PreferenceManager
 * with fixed defaults.
 */
package com.cylatia.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cylatia.app.bean.AdInfo;
import com.cylatia.app.bean.ArticleInfo;
import com.cylatia.app.bean.Courseware;
import com.cylatia.app.bean.Exam;
import com.cylatia.app.bean.HelpInfo;
import com.cylatia.app.bean.LanguageClass;
import com.cylatia.app.bean.MaterialApplicationInfo;
import com.cylatia.app.bean.MaterialInfo;
import com.cylatia.app.bean.Product;
import com.cylatia.app.bean.SchoolInfo;
import com.cylatia.app.bean.UserInfo;
import com.cylatia.app.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/** 全局变量管理 */
public class GlobalValueManager {
	/**
	 * These strings are the names values are stored under, so changing any value makes data saved
	 * under the old name unreachable. Keys that load does not read, such as KEY_IS_LOGIN or
	 * KEY_APP_TOKEN, reach storage inside this class only through the preference methods at the
	 * end.
	 */
	public static final String KEY_IS_LOGIN = "key_is_login";
	public static final String KEY_AD_LIST = "key_ad_list";
 	public static final String KEY_USER_INFO_LIST = "key_user_info_list";
	public static final String KEY_MSG_NOTIFY = "key_msg_notify";
	public static final String KEY_APP_TOKEN = "key_app_token";
	public static final String KEY_HOME_ARTICLE_LIST = "key_home_article_list";
	public static final String KEY_ALL_ARTICLE_LIST = "key_all_article_list";
	public static final String KEY_ACTIVITY_ARTICLE_LIST = "key_activity_article_list";
	public static final String KEY_RANKING_ARTICLE_LIST = "key_ranking_article_list";
	public static final String KEY_STUDY_ARTICLE_LIST = "key_study_article_list";
	public static final String KEY_NEWS_ARTICLE_LIST = "key_news_article_list";
	public static final String KEY_LIFE_ARTICLE_LIST = "key_life_article_list";
	public static final String KEY_VIDEO_LIST = "key_video_list";
	public static final String KEY_SCHOOL_LIST = "key_school_list";
	public static final String KEY_TS_SCHOOL_LIST = "key_ts_school_list";
	public static final String KEY_LANGUAGE_CLASS_LIST = "key_language_class_list";
	public static final String KEY_COURSEWARE_LIST = "key_coursewarw_list";
	public static final String KEY_EXAM_LIST = "key_exam_list";
	public static final String KEY_HELP_INFO_LIST = "key_help_info_list";
	public static final String KEY_APPLICATION_LIST = "key_application_list";
	public static final String KEY_LEGAL_PROVISIONS_URL = "key_legal_provisions_url";
	public static final String KEY_ABOUT_US_URL = "key_about_us_url";
	public static final String KEY_SERVICE_AD_LIST="key_service_ad_list";
	public static final String KEY_PRODUCT_LIST="key_product_list";
	public static final String KEY_OA_MATERIAL_LIST="key_oa_material_list";
	public static final String KEY_EXCHANGE_RATE="key_exchange_rate";
	public static final String KEY_VISA_GERMANY_CLASS_LIST="key_visa_germany_class_list";
	public static final String KEY_VISA_STUDY_LIST="key_visa_study_list";
	/**
	 * Created lazily by getInstance and never reset, so the lists loaded on first use stay in
	 * memory for the life of the process.
	 */
	private static GlobalValueManager instance = null;
	// 首页广告
	private List<AdInfo> mAdBannerList;
	// 服务广告
	private List<AdInfo> mAdServiceList;
	//开通海外账户产品列表
	private List<Product> mProductList;
	// 会员
	private List<UserInfo> mUserInfoList;
	//首页文章列表
	private List<ArticleInfo> mHomeArticleInfoList;
	// 所有文章
	private List<ArticleInfo> mArticleInfoList;
	// 活动
	private List<ArticleInfo> mActivityArticleInfoList;
	// 学校排名
	private List<ArticleInfo> mRankingArticleInfoList;
	// 乐在德国
	private List<ArticleInfo> mLifeArticleInfoList;
	// 德国新闻
	private List<ArticleInfo> mNewsArticleInfoList;
	// 留学文章
	private List<ArticleInfo> mStudyArticleInfoList;
	//视频列表
	private List<VideoInfo> mVideoInfoList;
	//学校列表
	private List<SchoolInfo> mSchoolInfoList;
	//TS学校
	private List<SchoolInfo> mTsSchoolInfoList;
	//语言班列表
	private List<LanguageClass> mLanguageClassList;
	//课件列表
	private List<Courseware> mCoursewareList;
	//考试培训列表
	private List<Exam> mExamList;
	//服务帮助列表
	private List<HelpInfo> mHelpInfoList;
	//留学申请列表
	private List<MaterialApplicationInfo> mMaterialApplicationInfoList;
	//材料说明
	private List<MaterialInfo> mOaMaterialInfo;
	//德签
	private List<MaterialInfo> mGermanyClassMaterialInfoList;
	//留学签证材料
	private List<MaterialInfo> mStudyMaterialInfoList;
	/**
	 * Private, so getInstance is the only way to obtain an instance. The context is used only for
	 * this initial load and is not stored.
	 */
	private GlobalValueManager(Context context) {
		load(context);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two
	 * instances with separate lists. Only the first caller's context takes part in loading; later
	 * arguments are ignored once the instance exists.
	 */
	public synchronized static GlobalValueManager getInstance(Context context) {
		if (instance == null) {
			instance = new GlobalValueManager(context);
		}
		return instance;
	}

	/**
	 * Every block follows the same steps: fetch the stored object by key, cast it to a list, and
	 * fall back to an empty ArrayList when nothing was stored. The cast checks only that the
	 * object is a List. Element types are not checked, so a stored list holding the wrong type
	 * fails later, where an item is read, not here.
	 */
	private void load(Context context) {
		mAdBannerList = (List<AdInfo>) PersistenceManager.getInstance(context)
				.getObject(KEY_AD_LIST);
		if (mAdBannerList == null) {
			mAdBannerList = new ArrayList<AdInfo>();
		}
		mUserInfoList = (List<UserInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_USER_INFO_LIST);
		if (mUserInfoList == null) {
			mUserInfoList = new ArrayList<UserInfo>();
		}
		mHomeArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_HOME_ARTICLE_LIST);
		if (mHomeArticleInfoList == null) {
			mHomeArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mArticleInfoList = (List<ArticleInfo>) PersistenceManager.getInstance(
				context).getObject(KEY_ALL_ARTICLE_LIST);
		if (mArticleInfoList == null) {
			mArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mActivityArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_ACTIVITY_ARTICLE_LIST);
		if (mActivityArticleInfoList == null) {
			mActivityArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mRankingArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_RANKING_ARTICLE_LIST);
		if (mRankingArticleInfoList == null) {
			mRankingArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mStudyArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_STUDY_ARTICLE_LIST);
		if (mStudyArticleInfoList == null) {
			mStudyArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mNewsArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_NEWS_ARTICLE_LIST);
		if (mNewsArticleInfoList == null) {
			mNewsArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mLifeArticleInfoList = (List<ArticleInfo>) PersistenceManager
				.getInstance(context).getObject(KEY_LIFE_ARTICLE_LIST);
		if (mLifeArticleInfoList == null) {
			mLifeArticleInfoList = new ArrayList<ArticleInfo>();
		}
		mSchoolInfoList = (List<SchoolInfo>)PersistenceManager.getInstance(context).getObject(KEY_SCHOOL_LIST);
		if(mSchoolInfoList==null){
			mSchoolInfoList=new ArrayList<SchoolInfo>();
		}
		mTsSchoolInfoList = (List<SchoolInfo>)PersistenceManager.getInstance(context).getObject(KEY_TS_SCHOOL_LIST);
		if(mTsSchoolInfoList==null){
			mTsSchoolInfoList=new ArrayList<SchoolInfo>();
		}
		mLanguageClassList = (List<LanguageClass>)PersistenceManager.getInstance(context).getObject(KEY_LANGUAGE_CLASS_LIST);
		if(mLanguageClassList==null){
			mLanguageClassList=new ArrayList<LanguageClass>();
		}
		mCoursewareList = (List<Courseware>)PersistenceManager.getInstance(context).getObject(KEY_COURSEWARE_LIST);
		if(mCoursewareList==null){
			mCoursewareList=new ArrayList<Courseware>();
		}
		mVideoInfoList = (List<VideoInfo>)PersistenceManager.getInstance(context).getObject(KEY_VIDEO_LIST);
		if(mVideoInfoList==null){
			mVideoInfoList=new ArrayList<VideoInfo>();
		}
		mExamList = (List<Exam>)PersistenceManager.getInstance(context).getObject(KEY_EXAM_LIST);
		if(mExamList==null){
			mExamList=new ArrayList<Exam>();
		}
		mHelpInfoList = (List<HelpInfo>)PersistenceManager.getInstance(context).getObject(KEY_HELP_INFO_LIST);
		if(mHelpInfoList==null){
			mHelpInfoList=new ArrayList<HelpInfo>();
		}
		mMaterialApplicationInfoList = (List<MaterialApplicationInfo>)PersistenceManager.getInstance(context).getObject(KEY_APPLICATION_LIST);
		if(mMaterialApplicationInfoList==null){
			mMaterialApplicationInfoList=new ArrayList<MaterialApplicationInfo>();
		}
		mAdServiceList=(List<AdInfo>)PersistenceManager.getInstance(context).getObject(KEY_SERVICE_AD_LIST);
		if(mAdServiceList==null){
			mAdServiceList=new ArrayList<AdInfo>();
		}
		mProductList=(List<Product>)PersistenceManager.getInstance(context).getObject(KEY_PRODUCT_LIST);
		if(mProductList==null){
			mProductList=new ArrayList<Product>();
		}
		mOaMaterialInfo=(List<MaterialInfo>)PersistenceManager.getInstance(context).getObject(KEY_OA_MATERIAL_LIST);
		if(mOaMaterialInfo==null){
			mOaMaterialInfo=new ArrayList<MaterialInfo>();
		}
		mGermanyClassMaterialInfoList=(List<MaterialInfo>)PersistenceManager.getInstance(context).getObject(KEY_VISA_GERMANY_CLASS_LIST);
		if(mGermanyClassMaterialInfoList==null){
			mGermanyClassMaterialInfoList=new ArrayList<MaterialInfo>();
		}
		// Read under KEY_VISA_STUDY_LIST. VisaStudyAbroadFragment takes this list by reference,
		// clears and refills it from the network, and then saves it.
		mStudyMaterialInfoList=(List<MaterialInfo>)PersistenceManager.getInstance(context).getObject(KEY_VISA_STUDY_LIST);
		if(mStudyMaterialInfoList==null){
			mStudyMaterialInfoList=new ArrayList<MaterialInfo>();
		}
	}
	
	/**
	 * Returns the field itself, not a copy, so any clear or addAll by one caller is seen by every
	 * other caller of this getter.
	 */
	public List<MaterialInfo> getStudyMaterialInfoList() {
		return mStudyMaterialInfoList;
	}

	/**
	 * Takes no list and stores whatever the field holds now. Callers must first change the list
	 * returned by getStudyMaterialInfoList and then call this. For example, the fragment clears
	 * the list, adds the page-1 items, and calls this once.
	 */
	public void setStudyMaterialInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_VISA_STUDY_LIST,
				mStudyMaterialInfoList);
	}
	public List<MaterialInfo> getGermanyClassMaterialInfoList() {
		return mGermanyClassMaterialInfoList;
	}

	/**
	 * As with every setter here, nothing is written until this is called. Changes made to the
	 * returned list since the last call exist only in memory and are lost if the process ends
	 * first.
	 */
	public void setGermanyClassMaterialInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_VISA_GERMANY_CLASS_LIST,
				mGermanyClassMaterialInfoList);
	}

	/**
	 * Backed by mOaMaterialInfo, which load fills from KEY_OA_MATERIAL_LIST. setOaMaterialInfoList
	 * writes that same field back under the same key.
	 */
	public List<MaterialInfo> getOaMaterialInfoList() {
		return mOaMaterialInfo;
	}

	public void setOaMaterialInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_OA_MATERIAL_LIST,
				mOaMaterialInfo);
	}
	/**
	 * Products are read from KEY_PRODUCT_LIST in load and written back by setProductList. Callers
	 * follow the same mutate-then-save order as the other lists.
	 */
	public List<Product> getProductList() {
		return mProductList;
	}

	public void setProductList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_PRODUCT_LIST,
				mProductList);
	}
	
	/**
	 * Service ads are kept apart from the home banner list in mAdBannerList under a different key,
	 * so saving one never overwrites the other.
	 */
	public List<AdInfo> getAdServiceList() {
		return mAdServiceList;
	}

	public void setAdServiceList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_SERVICE_AD_LIST,
				mAdServiceList);
	}

	public List<MaterialApplicationInfo> getMaterialApplicationInfoList() {
		return mMaterialApplicationInfoList;
	}

	/**
	 * Persists the current application list. An empty list is stored as an empty list, and on the
	 * next launch load returns it as is rather than falling back.
	 */
	public void setMaterialApplicationInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_APPLICATION_LIST,
				mMaterialApplicationInfoList);
	}
	public List<HelpInfo> getHelpInfoList() {
		return mHelpInfoList;
	}

	/**
	 * Writes mHelpInfoList under KEY_HELP_INFO_LIST. The key must match the one load reads, or the
	 * saved data would not come back after a restart.
	 */
	public void setHelpInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_HELP_INFO_LIST,
				mHelpInfoList);
	}
	
	public List<Exam> getExamList() {
		return mExamList;
	}

	public void setExamList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_EXAM_LIST,
				mExamList);
	}
	/**
	 * TS schools and the general school list are separate objects under separate keys. A school
	 * added to one does not appear in the other unless a caller adds it to both.
	 */
	public  List<SchoolInfo> getTsSchoolInfoList() {
		return mTsSchoolInfoList;
	}

	public void setTsSchoolInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_TS_SCHOOL_LIST, mTsSchoolInfoList);
	}
	public List<SchoolInfo> getSchoolInfoList() {
		return mSchoolInfoList;
	}

	public void setSchoolInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_SCHOOL_LIST,
				mSchoolInfoList);
	}
	
	public  List<LanguageClass> getLanguageClassList() {
		return mLanguageClassList;
	}

	/**
	 * Stores the language class list that load read from KEY_LANGUAGE_CLASS_LIST, so the key here
	 * and in load must stay the same.
	 */
	public void setLanguageClassList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_LANGUAGE_CLASS_LIST, mLanguageClassList);
	}
	
	public  List<Courseware> getCoursewareList() {
		return mCoursewareList;
	}

	/**
	 * Saved under KEY_COURSEWARE_LIST. load reads it back under that constant, so the stored name
	 * is whatever string the constant holds.
	 */
	public void setCoursewareList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_COURSEWARE_LIST, mCoursewareList);
	}
	
	public  List<VideoInfo> getVideoInfoList() {
		return mVideoInfoList;
	}

	/**
	 * Writes the current video list. Items appended to the list returned by getVideoInfoList are
	 * included only if they were added before this call.
	 */
	public void setVideoInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_VIDEO_LIST, mVideoInfoList);
	}
	
	
	
	/**
	 * The home article list and the all-articles list in mArticleInfoList are distinct lists with
	 * distinct keys. Refreshing one leaves the other unchanged.
	 */
	public List<ArticleInfo> getHomeArticleInfoList() {
		return mHomeArticleInfoList;
	}

	public void setHomeArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_HOME_ARTICLE_LIST, mHomeArticleInfoList);
	}
	
	public  List<ArticleInfo> getArticleInfoList() {
		return mArticleInfoList;
	}

	public void setArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_ALL_ARTICLE_LIST,
				mArticleInfoList);
	}
	
	public  List<ArticleInfo> getActivityArticleInfoList() {
		return mActivityArticleInfoList;
	}

	public void setActivityArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_ACTIVITY_ARTICLE_LIST, mActivityArticleInfoList);
	}
	/**
	 * The ranking, study, news, life and activity article lists each have their own field and key,
	 * so each one must be saved through its own setter.
	 */
	public List<ArticleInfo> getRankingArticleInfoList() {
		return mRankingArticleInfoList;
	}

	public void setRankingArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_RANKING_ARTICLE_LIST, mRankingArticleInfoList);
	}
	
	public List<ArticleInfo> getStudyArticleInfoList() {
		return mStudyArticleInfoList;
	}

	public void setStudyArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_STUDY_ARTICLE_LIST, mStudyArticleInfoList);
	}

	public List<ArticleInfo> getNewsArticleInfoList() {
		return mNewsArticleInfoList;
	}

	public void setNewsArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_NEWS_ARTICLE_LIST, mNewsArticleInfoList);
	}

	public List<ArticleInfo> getLifeArticleInfoList() {
		return mLifeArticleInfoList;
	}

	/**
	 * Writes mLifeArticleInfoList under KEY_LIFE_ARTICLE_LIST. It is the last of the article lists
	 * and follows the same pattern as the others.
	 */
	public void setLifeArticleInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(
				KEY_LIFE_ARTICLE_LIST, mLifeArticleInfoList);
	}
	public List<AdInfo> getAdBannerList() {
		return mAdBannerList;
	}

	public void setAdBannerList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_AD_LIST,
				mAdBannerList);
	}

	/**
	 * Returns the in-memory user list loaded from KEY_USER_INFO_LIST. It is empty rather than null
	 * when nothing was stored.
	 */
	public List<UserInfo> getUserInfoList() {
		return mUserInfoList;
	}

	public void setUserInfoList(Context context) {
		PersistenceManager.getInstance(context).putObject(KEY_USER_INFO_LIST,
				mUserInfoList);
	}

	/**
	 * Single values go to PreferenceManager, not PersistenceManager, so they are stored apart from
	 * the lists and take effect without a separate save call.
	 */
	public void putInt(Context context, String key, int content) {
		PreferenceManager.getInstance(context).putInt(key, content);
	}
	
	/**
	 * Returns 0 for a key that was never stored, so a stored 0 cannot be told apart from a missing
	 * value.
	 */
	public int getInt(Context context, String key) {
		return PreferenceManager.getInstance(context).getInt(key, 0);
	}
	
	public void putString(Context context, String key, String content) {
		PreferenceManager.getInstance(context).putString(key, content);
	}

	/**
	 * Turns a null or empty result from PreferenceManager into "", so callers never receive null
	 * from this method.
	 */
	public String getString(Context context, String key) {
		String s = PreferenceManager.getInstance(context).getString(key, "");
		if (TextUtils.isEmpty(s)) {
			s = "";
		}
		return s;
	}

	public void putBoolean(Context context, String key, boolean content) {
		PreferenceManager.getInstance(context).putBoolean(key, content);
	}

	/**
	 * Returns false for a key that was never stored, so callers see the same result for a missing
	 * value and for a stored false.
	 */
	public boolean getBoolean(Context context, String key) {
		return PreferenceManager.getInstance(context).getBoolean(key, false);
	}

}
