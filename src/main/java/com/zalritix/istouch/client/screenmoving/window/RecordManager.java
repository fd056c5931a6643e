/*
 * Drives push-to-talk voice messages. A touch listener on the record button starts an AMR
 * recording on press and shows a dialog whose image follows the microphone level; on release it
 * either uploads the file or discards it. While recording, a background thread samples the
 * amplitude every 200 ms and posts level messages to the handler given by setHandler, and a
 * runnable on that handler counts whole seconds in soundlength. Upload results and the too-long
 * warning also reach that handler as message codes. A click listener toggles playback, playing a
 * local file or downloading it first, and shares one MediaPlayer and the isPlay flag across taps.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpDownloader;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpPostFileAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.IniFile;
import com.zalritix.istouch.client.screenmoving.window.adapter.MyChatAdapter;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class RecordManager {
	private Context mContext;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer player = new MediaPlayer();
	private Handler mUIHandler ;
	private Button mRecordBtn;
	public static final String UPLOAD_URL = ConstantValues.MC+"/yst-ms-facade/ms_selfFile_upload?";
	private AlertDialog voiceDialog;
	private ImageView recodImg;
	private ObtainDecibelThread decibelThread;
	private File myRecAudioFile = null;
	/**
	 * Level images indexed by the 0, 1 or 2 that ObtainDecibelThread sends.
	 */
	private int[] res = new int[] { R.drawable.dialog_recoding0,
			R.drawable.dialog_recoding1, R.drawable.dialog_recoding2 };
	/**
	 * Whole seconds held, counted by soundRunnable; reset at each start and after a discarded
	 * recording.
	 */
	private int soundlength = 0;
	/**
	 * True when the next tap on a voice bubble starts playback, false while playing.
	 */
	private boolean isPlay = true;
	private int mCenterY;

	/**
	 * The context must be an Activity; it is cast here and again for vibration. The drag threshold
	 * is a quarter of the display height, e.g. 480 px on a 1920 px screen.
	 */
	public RecordManager(Context context){
		this.mContext = context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		this.mCenterY = mDisplayMetrics.heightPixels/4 ;
	}
	/**
	 * Must be called before the first touch: the press and release handling uses this handler
	 * without a null check.
	 */
	public void setHandler(Handler handler){
		this.mUIHandler = handler;
	}
	/**
	 * Expects arg1 from ObtainDecibelThread, 0 to 2, as an index into res; showRecordDialog must
	 * have run first so recodImg is set.
	 */
	public void refleshRecordWave(Message msg) {
		recodImg.setImageResource(res[msg.arg1]);
	}
	/**
	 * Any failure leaves mediaRecorder and myRecAudioFile null, so a later sendVoice finds no file
	 * and uploads nothing.
	 */
	private void startRecord() {
		try {
			soundlength = 0;
			myRecAudioFile = null;
			myRecAudioFile = File.createTempFile("record", ".amr", new File(
					IniFile.getFilePath(MainApplication.getInstance())));
			// 创建MediaRecorder对象
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then format, then encoder and output file,
			// then prepare before start.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 设置录制文件
			mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			// Prepare or start failures are logged and passed on, so the recording is discarded
			// and the amplitude thread is not started.
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			decibelThread = new ObtainDecibelThread();
			decibelThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (myRecAudioFile != null) {
				myRecAudioFile.delete();
				myRecAudioFile = null;
			}
		}
	}
	private class ObtainDecibelThread extends Thread {
		/**
		 * volatile so the flag set from the UI thread is seen by this loop.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		/**
		 * Posts code 110 with the level index in arg1; nothing is sent until setHandler has given
		 * a handler.
		 */
		public void changeImage(int arg1) {
			if (mUIHandler != null) {
				Message obtainMessage = mUIHandler.obtainMessage();
				obtainMessage.what = 110;
				obtainMessage.arg1 = arg1;
				mUIHandler.sendMessage(obtainMessage);
			}
		}

		/**
		 * An interrupt from releaseMediaRecorder wakes the sleep, and the running check after it
		 * ends the loop. The field is copied to a local so it cannot turn null between the check
		 * and the call.
		 */
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MediaRecorder recorder = mediaRecorder;
				if (recorder == null || !running) {
					break;
				}
				int x;
				try {
					x = recorder.getMaxAmplitude();
				} catch (RuntimeException e) {
					// The recorder was released while this thread was reading it.
					break;
				}
				// Zero is skipped because log(0) is negative infinity. The value is 10·log10(x): x
				// = 1000 gives 30, image 0; x = 5000 gives 36, image 1; x = 20000 gives 43, image
				// 2.
				if (x != 0) {
					int f = (int) (10 * Math.log(x) / Math.log(10));
					System.out.println("value+++++++++++:" + f);
					if (f < 32) {
						changeImage(0);
					} else if (f < 40) {
						changeImage(1);
					} else {
						changeImage(2);
					}
				}
			}
		}

	}

	private void Vibrate(final Activity activity, long milliseconds) { // 震动
		Vibrator vib = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
	/**
	 * Called on release while still in send mode. Under one counted second the file is deleted;
	 * over 60 the handler gets code 11 and the file is deleted; 1 to 60 is uploaded. E.g. holding
	 * 2.5 s counts 2 and is sent.
	 */
	private void sendVoice() {
		// Stopping first closes the file before it is deleted or read for upload.
		releaseMediaRecorder();
		if (soundlength < 1) {
			soundlength = 0;
			if (myRecAudioFile != null) {
				File f = new File(myRecAudioFile.getAbsolutePath());
				f.delete();
			}
		} else if (soundlength > 60) {
			soundlength = 0;
			mUIHandler.sendEmptyMessage(11);
			if (myRecAudioFile != null) {
				File f = new File(myRecAudioFile.getAbsolutePath());
				f.delete();
			}
		} else {
			sendVoiceInBack();
		}
	}
	/*
	 * 录制完成之后进行的操作
	 */
	public void releaseMediaRecorder() {
		// Only acts while a recorder exists, so a second call does nothing.
		if (mediaRecorder != null) {
			if (decibelThread != null) {
				try {
					// The amplitude thread is told to stop before the recorder is stopped, so it
					// stops polling; it also tolerates a release it races with.
					decibelThread.interrupt();
					decibelThread.exit();
					decibelThread = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// stop can throw when called very soon after start with no audio captured; release
				// still runs in finally.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}
	
	/**
	 * Views carry their MessageEntity as tag. A path containing "/mnt" is taken as a local file
	 * and played at once; anything else is downloaded into the directory recordings use, then
	 * played.
	 */
	public View.OnClickListener audioBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MyChatAdapter.MessageEntity entity = (MyChatAdapter.MessageEntity) v.getTag();
			if(entity != null) {
				String recodUrl = entity.getVideo();
				String recodtime = null;
				if(recodUrl.indexOf("/mnt") != -1) {
					playRecordedVoice(new File(recodUrl),v);
				}else {
					new DownloadFileTask(v).execute(recodUrl,recodtime);
				}
			}
		}
	};

	/**
	 * Downloads on a background thread and plays on the UI thread; a null or empty path from the
	 * downloader is only logged.
	 */
	public class DownloadFileTask extends AsyncTask<String, Integer, String> {
		private View v;

		public DownloadFileTask(View v) {
			this.v = v;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpDownloader downloader = new HttpDownloader();
			String filepath = downloader.downFile(params[0],
					IniFile.getFilePath(MainApplication.getInstance()));
			return filepath;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				playRecordedVoice(new File(result), v);
			} else {
				System.out.println("test=====语音文件下载失败=====" + result);
			}
		}
	}

	/*
	 * 播放语音文件
	 */
	private void playRecordedVoice(File finalFile, View v) {
		// Each tap toggles: while isPlay is true it plays the file and starts the bubble
		// animation; otherwise it pauses. A paused message is not resumed, since the next tap
		// builds a fresh player and starts from the beginning. The tapped view must contain
		// record_layout with play_recod_btn.
		final ImageView iv = (ImageView) ((LinearLayout) v.findViewById(R.id.record_layout)).findViewById(R.id.play_recod_btn);
		iv.setBackgroundResource(R.anim.play_record_state);
		final AnimationDrawable an = (AnimationDrawable) iv.getBackground();
		try {
			if (isPlay) {
				if (player != null) {
					// A new player is made on each start; the previous one, paused or already
					// released by the completion listener, is released first.
					player.release();
					player = new MediaPlayer();
				}
				String path = finalFile.getPath();
				if (player != null) {
					player.setDataSource(path);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.prepare();
					player.start();
					if(an.isRunning()) {
						an.stop();
					}
					an.start();
				}
				isPlay = false;
			} else {
				if (player != null) {
					player.pause();
					isPlay = true;
				}
			}
			if (player != null) {
				// On completion the player is released, isPlay is reset and the icon is set to its
				// still image; the listeners are set again after every tap, including a pause.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						player.release();
						isPlay = true;
						if(an != null) {
							an.stop();
							iv.setBackgroundResource(R.drawable.play_record_state3);
						}
					}
				});
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
					}
				});
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any dialog already showing. The content view is set after show because an
	 * AlertDialog installs its own content when first shown; recodImg comes from this layout.
	 */
	public void showRecordDialog() {
		if (voiceDialog != null) {
			voiceDialog.dismiss();
		}
		voiceDialog = new AlertDialog.Builder(mContext,
				R.style.MyRecodDialog).create();
		voiceDialog.show();
		voiceDialog.getWindow().setContentView(R.layout.main_voice_mydialogstyle);
		voiceDialog.setCanceledOnTouchOutside(false);
		recodImg = (ImageView) voiceDialog.getWindow().findViewById(
				R.id.record_state);
	}
	/**
	 * The null check also covers a recording that failed to start. Success posts code 90 with the
	 * server's message in obj and the seconds in arg1; errors post 100.
	 */
	private void sendVoiceInBack() {
		User cu = MainApplication.getInstance().getmUser();
		if (myRecAudioFile != null && soundlength > 0) {
			// Captured because soundlength is reset by the next recording before the upload may
			// answer.
			final int length = soundlength;
			http.start(new HttpGetAsyncCallback() {

				@Override
				public void onError(Exception ex) {
					Message msg = Message.obtain();
					msg.what = 100;
					mUIHandler.sendMessage(msg);
				}

				@Override
				public void onData(String data) {
					JSONObject json;
					try {
						json = new JSONObject(data);

						// A "code" that is not a String throws here and is reported as error 100,
						// as is any code other than "0".
						String code = (String) json.opt("code");
						if (String.valueOf(code).equals("0")) {
							Message msg = Message.obtain();
							msg.obj = json.opt("message");
							msg.arg1 = length;
							msg.what = 90;
							mUIHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 100;
							mUIHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = 100;
						mUIHandler.sendMessage(msg);
					}
				}
			}, UPLOAD_URL, String.valueOf(cu.getUid()),
					"picture", myRecAudioFile.getAbsolutePath());
		}
	}
	/**
	 * Reposts itself each second until the release handling removes it; first posted one second
	 * after the press.
	 */
	private Runnable soundRunnable = new Runnable() {
		public void run() {
			soundlength++;
			mUIHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * True while release would send; a drag beyond mCenterY clears it, and dragging back sets it
	 * again.
	 */
	private boolean isRecording = false;
	int startYPoint = 0;
	int endYPoint = 0;
	/**
	 * One uploader shared by every send.
	 */
	private HttpPostFileAsync http = new HttpPostFileAsync();
	
	public void setRecordButton(Button btn_record){
		mRecordBtn = btn_record;
		mRecordBtn.setOnTouchListener(recordBtnOnTouchListener);
	}
	private View.OnTouchListener recordBtnOnTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent e) {
			// If external storage is missing, every event only shows a toast and nothing records.
			if (!Environment.getExternalStorageDirectory().exists()) {
				Toast.makeText(MainApplication.getInstance(), "SD不存在", Toast.LENGTH_LONG).show();
			} else {
				switch (e.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					System.out.println("+++++++++++++录音按下+++++++++++++");
					if (Environment.getExternalStorageDirectory().exists()) {
						showRecordDialog();
						Vibrate((Activity) mContext, 50);
						mRecordBtn.setText(mContext.getString(R.string.record_chancel_end));
						mRecordBtn.setBackgroundColor(mContext.getResources().getColor(R.color.btn_light_press));
						isRecording = true;
						startRecord();
						mUIHandler.postDelayed(soundRunnable, 1000);
					}
					startYPoint = (int) e.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					endYPoint = (int) e.getY();
					// The distance is absolute, so dragging down as far as up also switches to
					// cancel; e.g. start 900, end 400 gives 500, beyond a 480 threshold.
					int distance = Math.abs(startYPoint - endYPoint);
					if (distance > mCenterY) {
						if(isRecording){
							System.out.println("1+++++++++++++++++++:"+distance+","+startYPoint
									+","+endYPoint+","+mCenterY);
							mRecordBtn.setText(mContext.getString(R.string.record_chancel_not_send));
							isRecording = false;
						}
					}else{
						if(!isRecording){
							System.out.println("+++++++++++++++++++:"+distance+","+startYPoint
									+","+endYPoint+","+mCenterY);
							mRecordBtn.setText(mContext.getString(R.string.record_chancel_end));
							isRecording = true;
						}
					}
					break;
				// No break: cancel falls through to the release handling with sending turned off.
				case MotionEvent.ACTION_CANCEL:
					isRecording = false;
				case MotionEvent.ACTION_UP:
					System.out.println("+++++++++++++录音松开+++++++++++++");
					// isRecording is false after a drag beyond the threshold or a cancelled
					// gesture, so the recording is stopped without being sent.
					if (isRecording) {
						sendVoice();
					} else {
						releaseMediaRecorder();
					}
					
					// Stops the second counter on both the send and discard paths.
					mUIHandler.removeCallbacks(soundRunnable);
					mRecordBtn.setText(mContext.getString(R.string.record_press_spreek));
					mRecordBtn.setBackgroundColor(mContext.getResources().getColor(R.color.btn_light));
					if (voiceDialog != null) {
						voiceDialog.dismiss();
					}
					break;
					
				}
			}
			// Returning false lets the button's own touch handling run too; a clickable button
			// consumes the gesture there, so MOVE and UP keep arriving.
			return false;
		}
	};
}
