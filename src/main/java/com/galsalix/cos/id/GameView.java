/*
 * A GLSurfaceView that records itself and its GameAct in statics, attaches a new GameRenderer to
 * run on its GL thread, and forwards every touch and key press to that renderer. A pointer going
 * down or up sends only that pointer's id and position. A move sends the positions of all pointers
 * in three parallel arrays.
 */
package com.galsalix.cos.id;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameView extends GLSurfaceView {
	/* the view the engine draws on; its GL thread calls GameRenderer. */

	public static GameView mInstance;
	public static GameAct mGameAct;

	public GameRenderer mGR;

	public GameView(Context context, GameAct act) {
		super(context);
		mInstance = this;
		mGameAct = act;

		// keys reach the engine only while the view holds the focus
		setFocusableInTouchMode(true);

		mGR = new GameRenderer();
		setRenderer(mGR);
	}

	// pass the touches to the engine
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// When a second finger lands, the raw action is ACTION_POINTER_DOWN with index 1 in its
		// pointer bits. Masked, it is 5 and the index is 1, so the renderer gets code 5 with that
		// pointer's id and position.
		int index = event.getActionIndex();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mGR.onTouchDown(event.getPointerId(index), event.getX(index),
					event.getY(index), action);
			break;
		case MotionEvent.ACTION_MOVE:
			int count = event.getPointerCount();
			float[] xs = new float[count];
			float[] ys = new float[count];
			int[] ids = new int[count];
			for (int i = 0; i < count; i++) {
				xs[i] = event.getX(i);
				ys[i] = event.getY(i);
				ids[i] = event.getPointerId(i);
			}
			mGR.onTouchMove(count, xs, ys, ids);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mGR.onTouchUp(event.getPointerId(index), event.getX(index),
					event.getY(index), action);
			break;
		}
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}

	// pass the keys to the engine; the back key still reaches GameAct
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mGR.onKeyDown(keyCode);
		return super.onKeyDown(keyCode, event);
	}
}
