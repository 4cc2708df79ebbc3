/*
 * Stand-in for the camera-avatar library's activity (cn.gamexx.AvatarGen): it asks the camera for
 * a picture, tells the listener 1 when one came back and 0 when it was cancelled, then finishes.
 * It makes no avatar of the picture.
 */
package cn.gamexx.AvatarGen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

public class AvatarGenLibActivity extends Activity {
    private static final int REQUEST_PICTURE = 1;
    private static AvatarDoneListener sListener;

    public static void setAvatarDoneListener(AvatarDoneListener listener) {
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICTURE) {
            if (sListener != null) {
                sListener.onCompletion(resultCode == RESULT_OK ? 1 : 0);
            }
            finish();
        }
    }
}
