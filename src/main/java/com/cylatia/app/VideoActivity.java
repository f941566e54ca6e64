/*
 * Plays a video. With flag 1 it fetches the media record by the id of the intent's VideoInfo;
 * otherwise it uses that extra directly. setContent then fills in the name and intro and starts
 * playback.
 */
package com.cylatia.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.loopj.android.http.RequestParams;
import com.cylatia.app.bean.VideoInfo;
import com.cylatia.app.bean.VideoInfoDetailData;
import com.cylatia.app.manager.GlobalValueManager;

/**
 * 视频：列表传来整个视频，推送只传 id（flag 1，先向服务器取）；打开即播放
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Read in both cases; with flag 1 only its id is used, but the extra must still be a
		// VideoInfo.
		VideoInfo vi = (VideoInfo) getIntent().getSerializableExtra("vi");
		if (getIntent().getIntExtra("flag", 0) == 1) {
			RequestParams params = new RequestParams();
			params.put("token", GlobalValueManager.getInstance(this).getString(this, "key_app_token"));
			params.put("media_id", vi.getId());
			new DetailRequest<VideoInfoDetailData>(this, VideoInfoDetailData.class) {
				@Override
				void onData(VideoInfoDetailData data) {
					setContent(data.getMedia());
				}
			}.post("https://api.appserver.example/learn/media/info/", params);
		} else {
			setContent(vi);
		}
	}

	private void setContent(VideoInfo vi) {
		((TextView) findViewById(R.id.video_name_tv)).setText(vi.getName());
		((TextView) findViewById(R.id.video_introduce_tv)).setText(vi.getIntro());
		VideoView video_view_one = (VideoView) findViewById(R.id.video_view_one);
		// The URL string from the record is parsed and passed to the player as given.
		video_view_one.setVideoURI(Uri.parse(vi.getUrl()));
		// Playback starts as soon as the content is set, without any action from the user.
		video_view_one.start();
	}
}
