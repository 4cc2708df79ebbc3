/*
 * Drives a native game engine from a GLSurfaceView's GL thread and is the Java side that engine
 * calls back into. On the first surface creation it creates the sound manager, sends the APK,
 * data, cache and storage paths and a language flag, and only then initializes the engine. Each
 * frame is paced to about 30 fps, rendered, and then passes on avatar and text results that other
 * threads flag in static fields. The remaining methods serve sound, text textures, images,
 * vibration and device data, or post message codes to GameAct's handler so the UI thread opens
 * screens.
 */
package com.galsalix.cos.id;

import android.app.Service;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	/* "GameRenderer" execute in an independent thread. */

	/* 标示是否调用本地服务器 */
	public static final boolean LOCAL_SERVER = false;

	/**
	 * Holds the renderer once the engine is initialized; addTextField and openChatUI also assign
	 * it before posting UI work.
	 */
	public static GameRenderer instance;
	/**
	 * These are set elsewhere, then read and reset to false on the GL thread at the end of the
	 * next onDrawFrame, after renderFrame.
	 */
	public static boolean changeUserHead = false;
	public static boolean isInputText = false;
	/**
	 * Read together with isInputText, so it must be assigned before that flag is set for the frame
	 * to pass the new text to setEditResult.
	 */
	public static String inputText = "";

	/** Load shared lib. */
	static {
		// Runs when the class is first loaded, so every native method below is bound before any
		// instance can call it.
		System.loadLibrary("gameapp");
	}

	/* GL surface created callback; the engine is set up only on the first call. */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		/* if the engine is not running now, then try to create it */
		if (!mIsCreated) {
			// Set first so that later surface re-creations, such as after the GL context is
			// rebuilt, skip the whole setup block and the engine is not initialized twice.
			mIsCreated = true;

			// genTextQuad binds textures through this saved interface, so it only works once this
			// callback has run.
			mGL = gl; // save current GL interface

			// search for OpenGL extensions
			checkExtensions(gl);

			// reset data sent to native engine
			releaseGame();

			// init sound manager before engine runs
			mSM = new SoundManager(GameView.mInstance.getContext());

			{
				/* send the .apk file name to native engine */
				ApplicationInfo ai = GameView.mInstance.getContext()
						.getApplicationInfo();
				// The sourceDir path is the APK file that the offsets from getAssetFileOffset
				// refer to.
				setApkFile(ai.sourceDir);
			}

			{
				/* send the .data files directory path to "Cos-id" native engine */
				File dataDir = GameView.mInstance.getContext().getFilesDir();
				// Each path is sent only when the context returns a directory; a null leaves the
				// engine without that path.
				if (dataDir != null)
					setFilesDir(dataDir.getPath());
			}

			{
				/* send the cache files directory path to "Cos-id" native engine */
				File cacheDir = GameView.mInstance.getContext().getCacheDir();
				if (cacheDir != null)
					setCacheDir(cacheDir.getPath());
			}

			{
				/* send external sdcard's directory path */
				File SDCardDir = Environment.getExternalStorageDirectory();
				if (SDCardDir != null)
					setSDCardDir(SDCardDir.getPath());
			}

			{
				/* send System Language state */
				int language = 0; // default no Chinese
				// The value is 1 when GameAct.IS_CHINESE holds and 0 otherwise.
				if (GameAct.IS_CHINESE)
					language = 1;
				setLanguage(language);
			}

			// init C++ engine before the engine run.
			initGame();

			// save current reference for later lookup
			instance = this;
		}
	}

	// called when the surface size changes
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Passes the new surface size in pixels straight to the engine; this runs after
		// onSurfaceCreated and again on every size change.
		resizeWindow(width, height);
	}

	// called every frame to drawing the canvas
	@Override
	public void onDrawFrame(GL10 gl) {
		// Keeps frames at least 33 ms apart. The gap since the last startTime covers renderFrame
		// and the flag work of the previous frame, and any shortfall below 33 ms is slept off.
		// Example: a 20 ms gap sleeps 13 ms and a 40 ms gap sleeps none. On the first frame
		// startTime is 0, so there is no sleep.
		endTime = System.currentTimeMillis();
		long val = endTime - startTime;
		if (val < 33) { // 30fps = (1000 / 30) ms ≈ 33 ms
			// sleep to balance the game fps
			try {
				// An interrupt only prints the trace, and the frame goes on without the rest of
				// the wait.
				Thread.sleep(33 - (endTime - startTime));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Taken after the sleep, so the next frame measures only the work done from here on.
		startTime = System.currentTimeMillis();

		// The flag work runs after the engine draws, so results set during this frame reach native
		// code before the next renderFrame.
		renderFrame();

		// 修改用户头像
		if (changeUserHead) {
			setUserHead();
			changeUserHead = false;
		}

		// 设置文本输入框返回的文本
		if (isInputText) {
			setEditResult(inputText);
			isInputText = false;
		}
	}

	/**
	 * Search for available OpenGL extensions.
	 */
	private void checkExtensions(GL10 gl) {
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

		if (extensions.contains("draw_texture")) {
		}

		if (extensions.contains("vertex_buffer_object ")) {
		}

		String rendererStr = gl.glGetString(GL10.GL_RENDERER);

		if (rendererStr.contains("PixelFlinger")) {
		}
	}

	private GL10 mGL;
	private boolean mIsCreated = false;

	/**
	 * Methods called from C++ engine.
	 */

	/**
	 * Load sound data.
	 */
	private SoundManager mSM;

	public long loadSound(String fileName) {
		// Returns -1 when no SoundManager exists; otherwise the manager's id is passed through
		// unchanged.
		long sndID = -1;
		if (mSM != null) {
			sndID = mSM.loadSound(fileName);
		} else {
			Log.e("cos", "loadSound called with mSM equal null!");
		}
		return sndID;
	}

	/**
	 * Play sound.
	 */
	public void playSound(int sndID) {
		if (mSM != null) {
			mSM.playSound(sndID);
		} else {
			Log.e("cos", "playSound called with mSM equal null!");
		}
	}

	/**
	 * Stop sound playing.
	 */
	public void stopSound(int sndID) {
		if (mSM != null) {
			mSM.stopSound(sndID);
		} else {
			Log.e("cos", "stopSound called with mSM equal null!");
		}
	}

	/**
	 * Set sound effect playing pitch
	 */
	public void setFxPitch(int sndID, float pitch) {
		if (mSM != null) {
			mSM.setFxPitch(sndID, pitch);
		} else {
			Log.e("cos", "setFxPitch called with mSM equal null!");
		}
	}

	/**
	 * Unload sound.
	 */
	public void unloadSound(int sndID) {
		if (mSM != null) {
			mSM.unloadSound(sndID);
		} else {
			Log.e("cos", "unloadSound called with mSM equal null!");
		}
	}

	/**
	 * Load music context and prepares for playing.
	 */
	public boolean loadMusic(String fileName) {
		// Returns false without a SoundManager, so the engine sees a failed load rather than an
		// exception.
		if (mSM != null) {
			return mSM.loadMusic(fileName);
		} else {
			Log.e("cos", "loadMusic called with mSM equal null!");
			return false;
		}
	}

	/**
	 * Play music.
	 */
	public void playMusic() {
		if (mSM != null) {
			mSM.playMusic();
		} else {
			Log.e("cos", "playMusic called with mSM equal null!");
		}
	}

	/**
	 * Pause music playing.
	 */
	public void pauseMusic() {
		if (mSM != null) {
			mSM.pauseMusic();
		} else {
			Log.e("cos", "pauseMusic called with mSM equal null!");
		}
	}

	/**
	 * Stop music playing.
	 */
	public void stopMusic() {
		if (mSM != null) {
			mSM.stopMusic();
		} else {
			Log.e("cos", "stopMusic called with mSM equal null!");
		}
	}

	/**
	 * Set Music playing loop or not.
	 */
	public void setMusicLoop(boolean isLoop) {
		if (mSM != null) {
			// With no music player loaded, the loop setting is dropped without a log, unlike the
			// missing-manager case.
			if (mSM.mMedPlayer != null) {
				mSM.mMedPlayer.setLooping(isLoop);
			}
		} else {
			Log.e("cos", "setMusicLoop called with mSM equal null!");
		}
	}

	/**
	 * Unload music context.
	 */
	public void unloadMusic() {
		if (mSM != null) {
			Log.d("cos", "unloadMusic called!");
			mSM.unloadMusic();
		} else {
			Log.e("cos", "unloadMusic called with mSM equal null!");
		}
	}

	// query the start file offset of an asset inside the .apk file
	public long getAssetFileOffset(String fileName) {
		// -1 means the asset could not be opened as a descriptor, which happens for assets stored
		// compressed in the APK. Otherwise the result is the asset's byte offset inside the APK
		// file sent with setApkFile.
		long retOff = -1;
		try {
			AssetFileDescriptor afd = GameView.mInstance.getContext()
					.getAssets().openFd(fileName);
			retOff = afd.getStartOffset();
			// Only the offset is kept, so the descriptor is closed at once; if close throws, the
			// offset already read is still returned.
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retOff;
	}

	/**
	 * Sizes from the most recent genTextQuad call: the measured text box and the power-of-two
	 * texture that holds it.
	 */
	private int mLastTextWidth;
	private int mLastTextHeight;

	private int mLastTTexWidth;
	private int mLastTTexHeight;

	/**
	 * Renders text into GL texture texID as a white, antialiased, monospace alpha mask, one row
	 * per newline-separated line. It must run on the GL thread after onSurfaceCreated because it
	 * uses mGL, and it always returns true.
	 */
	public boolean genTextQuad(int texID, String text, float fontSize) {
		final int FNT_PADDING = 0;

		int x = 0;
		// An empty string still yields one empty line (zero width, one line of height), and split
		// drops trailing newlines, so "a\n" counts as one line.
		String[] lines = text.split("\n");
		int strLines = lines.length;

		mLastTextWidth = 0;
		mLastTextHeight = 0;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);

		int ascent = (int) Math.ceil(-paint.ascent());
		int lh = ascent + (int) Math.ceil(paint.descent());

		for (int i = 0; i < strLines; i++) {
			x = (int) Math.ceil(paint.measureText(lines[i]));

			mLastTextHeight += lh;

			if (mLastTextWidth < x)
				mLastTextWidth = x;
		}

		mLastTTexWidth = mLastTextWidth + FNT_PADDING;
		// Rounds up to the next power of two unless the value already is one, since n & (n - 1) is
		// zero only for powers of two. Example: 130 becomes 256, 128 stays 128, and 0 becomes 1
		// because the loop starts at 1.
		if (mLastTTexWidth == 0 || (mLastTTexWidth & (mLastTTexWidth - 1)) != 0) {
			int i = 1;
			while (i < mLastTTexWidth)
				i *= 2;
			mLastTTexWidth = i;
		}

		mLastTTexHeight = mLastTextHeight + FNT_PADDING;
		// The height is rounded the same way, so 60 becomes 64.
		if (mLastTTexHeight == 0
				|| (mLastTTexHeight & (mLastTTexHeight - 1)) != 0) {
			int i = 1;
			while (i < mLastTTexHeight)
				i *= 2;
			mLastTTexHeight = i;
		}

		// ALPHA_8 keeps only coverage, so the white paint color is not stored; eraseColor(0)
		// leaves every undrawn pixel transparent.
		Bitmap bitmap = Bitmap.createBitmap(mLastTTexWidth, mLastTTexHeight,
				Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0);

		for (int i = 0; i < strLines; i++) {
			// Each baseline sits ascent below the top of its line, so line i is drawn at ascent +
			// lh × i with glyphs starting at the left edge.
			canvas.drawText(lines[i], 0, ascent + lh * i, paint);
		}

		// save image data to texture
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		// Uploads the bitmap as mip level 0 of the bound texture; GL keeps its own copy, which is
		// why the bitmap can be recycled right after.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		return true;
	}

	/**
	 * game exit.
	 */
	public void gameExit() {
		// GameExit runs on a new thread that prepares a Looper first, so code in it that needs a
		// Looper on its thread can run; Looper.loop then keeps that thread alive until the looper
		// is quit.
		Thread action = new Thread() {
			public void run() {
				Looper.prepare();
				GameView.mGameAct.GameExit();
				Looper.loop();
			}
		};
		action.start();
	}

	/**
	 * Is allow play music?
	 */
	public static boolean mSoundAllow = true;
	public static boolean mSoundPlaying = false;

	public void setSoundAllow(int mAllow) {
		// Only transitions act: disabling pauses music only if sound was allowed, and any non-zero
		// value plays music only if it was not. Example: calling setSoundAllow(1) twice in a row
		// starts the music once.
		if (mAllow == 0) { // disable sound
			if (mSoundAllow) {
				pauseMusic();
				mSoundPlaying = false;
			}
			mSoundAllow = false;
		} else {
			if (!mSoundAllow) {
				mSoundAllow = true;
				playMusic();
				mSoundPlaying = true;
			}
		}
	}

	/**
	 * check if the device has Vibrator functionality?
	 */
	public boolean checkVibrator() {
		Vibrator mVibrator = (Vibrator) GameView.mInstance.getContext()
				.getSystemService(Service.VIBRATOR_SERVICE);

		// hasVibrator is looked up by reflection, so this runs on platform levels whose Vibrator
		// lacks that method.
		Class<?> vClass = null;
		try {
			vClass = Class.forName("android.os.Vibrator");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (vClass != null) {
			Method hasVibrator = null;
			try {
				hasVibrator = vClass.getDeclaredMethod("hasVibrator");
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			// Without the method the device is assumed to vibrate; if the reflective call fails,
			// ret stays false.
			if (hasVibrator == null) { // older API without hasVibrator()
				return true;
			} else {
				Boolean ret = false;
				try {
					ret = (Boolean) hasVibrator.invoke(mVibrator,
							(Object[]) null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		// Reached only when the Vibrator class itself cannot be found.
		return false;
	}

	/**
	 * Enable the Vibrator for duration.
	 */
	public void vibrate(long time) {
		Log.d("cos", "vibrate " + time + " ms");
		Vibrator mVibrator = (Vibrator) GameView.mInstance.getContext()
				.getSystemService(Service.VIBRATOR_SERVICE);
		mVibrator.vibrate(time);
	}

	// native函数
	public native void initGame();

	public native void onResume();

	public native void onPause();

	public native void onStop();

	public native void renderFrame();

	public native void resizeWindow(int width, int height);

	public native void releaseGame();

	// to pass the .data files directory to "Cos-id" for saving data
	public native void setFilesDir(String filesDir);

	// send the cache files directory path to "Cos-id" native engine
	public native void setCacheDir(String cacheDir);

	// send external sdcard's directory path to "Cos-id" native engine
	public native void setSDCardDir(String sdCardDir);

	public native void setApkFile(String apkFile);

	public native void setLanguage(int language);

	// Input Touch event
	public native void onTouchDown(int x, float tx, float ty, int Action);

	public native void onTouchMove(int ptrCount, float[] txarray,
			float[] tyarray, int[] ptrList);

	public native void onTouchUp(int x, float tx, float ty, int Action);

	public native void onKeyDown(int keyCode);

	/** for native code. */
	public native void onNativeImageLoaded(int width, int height, int[] pixels);

	public void OFSubmitScore(String boardName, int score, String boardData) {

	}

	private final static String[] iconName = new String[] { "\ufffd\ufffd\ufffd\ufffd", "\u04e2\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\u0430\ufffd", "\u00ff\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\uedaf",
			"\u0421\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\u01f0\u013f\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\u0234", "\ufffd\ufffd\ufffd", "\ufffd\ufffd\u037c", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\u05b5", "\ufffd\u02bc\ufffd" };

	public void OFIconClickCount(int id) {
		// Only ids at or past the end of the 19-entry iconName table are handled here, by logging
		// and returning.
		if (id >= iconName.length) {
			Log.d("cos", "\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc");
			return;
		}
	}

	public void OFUnlockAchievement(String idString) {
	}

	public void OFOpenLeaderboards() {
	}

	// Responsible for loading an image from a file path.
	public boolean nativeLoadImage(String strImagePath) {
		// Decodes the file with BitmapFactory and passes its pixels to onNativeImageLoaded before
		// returning; false means the file could not be decoded.
		boolean bRet = false;
		Bitmap bitmap = BitmapFactory.decodeFile(strImagePath);
		int[] iPixelsData;
		int iWidth, iHeight;

		if (bitmap == null) {
			Log.e("cos", "nativeLoadImage failed to load image file!"
					+ strImagePath);
			bRet = false;
		} else {
			iWidth = bitmap.getWidth();
			iHeight = bitmap.getHeight();

			// Holds one packed ARGB int per pixel in row-major order with stride iWidth. Example:
			// a 64 × 32 image gives 2048 ints.
			iPixelsData = new int[iWidth * iHeight];
			bitmap.getPixels(iPixelsData, 0, iWidth, 0, 0, iWidth, iHeight);
			// The engine is called synchronously, and the pixels are a separate int array, so
			// recycling the bitmap afterwards does not touch them.
			onNativeImageLoaded(iWidth, iHeight, iPixelsData);
			bitmap.recycle();
			bRet = true;
		}
		return bRet;
	}

	public void addTextField(String title, int size, int x, int y, int w, int h) {
		// Posts to GameAct's handler with zero delay so the input box is shown on the UI thread.
		// The entered text comes back through inputText and isInputText, which onDrawFrame passes
		// to setEditResult.
		instance = this;
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_INPUT, 0);
	}

	public void openChatUI(String title, String defaultInput) {
		instance = this;
		// The title and default text go into GameAct statics before the message is posted, so the
		// handler can read them later on the UI thread.
		GameAct.chatTitle = title;
		GameAct.defaultInput = defaultInput;

		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_SHOW_CHAT, 0);
	}

	public native void setChatCancel();

	public native void setEditResult(String text);

	public native void setUserHead();

	public native void OnMotionOver();

	public native void sendChatMsg(String msg);

	public String getLocation() {
		// Joins three values with commas in the order: enable flag, latitude, longitude, as they
		// currently stand in GameAct statics.
		return "" + GameAct.isEnableLocation + "," + GameAct.Latitude + ","
				+ GameAct.Longitude;
	}

	public String getServerUrls() {
		// Returns a single comma-separated string of three endpoints with no trailing comma, in
		// the order login, protect, image upload.
		return "https://203.0.113.10:8000/XJudgeServer/Login,"
				+ "https://203.0.113.10:8000/XJudgeServer/Protect,"
				+ "https://203.0.113.10:8000/image/upload";
	}

	public String getChannel() {
		return GameAct.channel;
	}

	public String getSubChannel() {
		return GameAct.subchannel;
	}

	public String getUUID() {
		return GameAct.UUID;
	}

	public String getIMEI() {
		return GameAct.IMEI;
	}

	public String getIMSI() {
		return GameAct.IMSI;
	}

	public String getUa() {
		return GameAct.UA;
	}

	public String getScreen() {
		return GameAct.RSCREEN;
	}

	public String getDensity() {
		return GameAct.RDENSITY;
	}

	public String getCountryIso() {
		return GameAct.COUNTRYISO;
	}

	public String getGoogleAccount() {
		// Unlike the getters above, this asks the live GameAct instance instead of reading a
		// static field.
		return GameAct.instance.getUsername();
	}

	public void openLocationSetting() {
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_LOCATION_SETTING, 0);
	}

	public void openCamera() {
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_CAMERA, 0);
	}

	public void updateClient(String url) {
		GameAct.updateUrl = url;
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_DOWNLOAD, 0);
	}

	public void openWebView(String url) {
		// A random query value makes every request URL differ; for example, page becomes
		// page?r=0.42 followed by further digits.
		GameAct.webviewUrl = url + "?r=" + Math.random();
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_WEBBROWSER, 0);
	}

	public void payForRusGg(String pId, String oId, String ggUrl, int payPrice,
			String payType) {

		// The product, order and URL are stored on GameAct before UI_RUSGGPAY1 is posted, because
		// the handler runs later on the UI thread and reads them there.
		GameAct.instance.setProduceID(pId);
		GameAct.instance.setOrderID(oId);
		GameAct.instance.setGgurl(ggUrl);
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_RUSGGPAY1, 0);
	}

	public native boolean sendGgMsg(String pId, String oId, String ggUrl);

	public void reSendPayForRusGg() {
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_RUSGGRESEND, 0);
	}

	public void mobileRegister() {
		// 手机注册
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_MASSIVEIMPACT_REGISTER, 0);
	}

	public void mobilePurchase() {
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_MASSIVEIMPACT_PURCHASE, 0);
	}

	public void payForThaGo2(String mPid, String mOrderID, String mPrice,
			String mPayType) {
		// Stores the same fields as payForIdGo2; only the posted message, UI_THAGO2PAY, differs.
		GameAct.instance.setProduceID(mPid);
		GameAct.instance.setOrderID(mOrderID);
		GameAct.instance.setPayPriceMI(mPrice);
		GameAct.instance.setPayTypeMI(mPayType);
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_THAGO2PAY, 0);
	}

	public void payForIdGo2(String mPid, String mOrderID, String mPrice,
			String mPayType) {
		GameAct.instance.setProduceID(mPid);
		GameAct.instance.setOrderID(mOrderID);
		GameAct.instance.setPayPriceMI(mPrice);
		GameAct.instance.setPayTypeMI(mPayType);
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_KAOLAPAY, 0);
	}

	public void payForid(String mPid, String mOrderID, String mPrice,
			String mPayType) {
		// Uses the Kaola-specific setters but posts the same UI_KAOLAPAY message as payForIdGo2.
		GameAct.instance.setKaolaproduceID(mPid);
		GameAct.instance.setKaolaOrderID(mOrderID);
		GameAct.instance.setKaolapayPrice(mPrice);
		GameAct.instance.setKaolapayType(mPayType);
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_KAOLAPAY, 0);
	}

	public void kaolaShowMenu() {
		Log.d("888888888888888888", "-----------------------!!");
	}

	public String getidOpenid() {
		// Returns whatever setopenid on the live GameAct returns.
		return GameAct.instance.setopenid();
	}

	public String getidToken() {
		return GameAct.instance.settoken();
	}

	/* native method */

	public native void kaolaAccounttt();

	public native void kaolaAccount(String openid, String token);

	public native void kaolaLogout();

	public native void payKorTsComplete(String orderId);

	public native void payKorTsUnlock();

	public void payForEnGg(String pId, String oId, String ggUrl, int payPrice,
			String payType) {

		// Stores the same fields as payForRusGg but posts UI_KORTSPAY.
		GameAct.instance.setProduceID(pId);
		GameAct.instance.setOrderID(oId);
		GameAct.instance.setGgurl(ggUrl);
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_KORTSPAY, 0);
	}

	public void reSendPayForEnGg() {
		GameAct.instance.mHandler.sendEmptyMessageDelayed(GameAct.UI_KORGGRESEND, 0);
	}

	/**
	 * Read and written by onDrawFrame's pacing; startTime begins at 0, so the first frame never
	 * sleeps.
	 */
	long startTime;
	long endTime;
}
