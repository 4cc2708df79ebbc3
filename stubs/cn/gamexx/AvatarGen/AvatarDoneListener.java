/*
 * Stand-in for the camera-avatar library's listener (cn.gamexx.AvatarGen): told 1 when a new head
 * picture is ready, 0 when none was taken.
 */
package cn.gamexx.AvatarGen;

public interface AvatarDoneListener {
    void onCompletion(int arg);
}
