/*
 * Runs GameAct the way a phone would. It starts the activity, creates and sizes the GL surface,
 * draws three frames and runs pending main-thread work. It then prints the window's view tree, one
 * view per line with its class, size, visibility and any text.
 */
package com.galsalix.cos.id;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: GameAct run in its host as a phone starts it (README: mvn test -Dtest=Launch). */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        System.out.println("== GameAct starts; the engine stand-in prints each call it receives ==");
        GameAct act = Phone.start().get();
        GameRenderer renderer = GameView.mInstance.mGR;
        Phone.surface(renderer);
        for (int i = 0; i < 3; i++) {
            renderer.onDrawFrame(Phone.GL);
        }
        Phone.idle();

        System.out.println("== the screen ==");
        print(act.getWindow().getDecorView(), "");
    }

    /**
     * Each level indents two more spaces. A TextView's text is quoted after its size, and any view
     * that is not VISIBLE, whether INVISIBLE or GONE, is marked hidden.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x"
                + view.getHeight() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
