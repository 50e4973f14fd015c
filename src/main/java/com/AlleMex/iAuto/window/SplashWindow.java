/*
 * Shows the splash logo and plays the launch clip each time the screen resumes. When the clip
 * ends, or cannot be loaded, it closes itself and opens the tutorial on first run or the verify
 * screen otherwise. The player's completion callback is what moves things on.
 */
package com.AlleMex.iAuto.window;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.io.IOException;

public class SplashWindow extends BaseActivity {
	private ImageView logo;
	private MediaPlayer mediaPlayer;
	@Override
	protected void setLayout() {
		setContentView(R.layout.splash);
	}

	@Override
	protected void setCurWindowBg() {
	}

	@Override
	protected void findViews() {
		logo = (ImageView)this.findViewById(R.id.splash_logo_img);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The clip starts afresh at the next resume, so the player left behind is released here;
		// left playing, it would end the splash a second time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void init() {
		Bitmap bm = iAutoUtil.loadLogo();
		if (bm != null) {
			logo.setImageBitmap(bm);
		}
		playSound();
	}
	
	private void splashEnd() {
		this.finish();
		if (iAutoSetup.load().isFirstRun()) {
			jumpToActivity(TutorialWindow.class);
		} else {
			jumpToActivity(VerifyActivity.class);
		}
	}
	
	private void playSound() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// With startup sound off the clip still plays, only muted, so the completion callback
		// still fires and the splash lasts as long as the clip.
		if (!iAutoSetup.load().isStartupSoundEnable()) {
			mediaPlayer.setVolume(0.0f, 0.0f);
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				splashEnd();
			}
		});
		AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.launch);
		try{
			mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());
			file.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch(IOException ioe) {
			ioe.printStackTrace();
			mediaPlayer.release();
			mediaPlayer = null;
			splashEnd();
		}
	}
}
