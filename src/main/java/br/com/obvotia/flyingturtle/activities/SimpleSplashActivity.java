/*
 * Base splash screen: a subclass calls setupSplash with a delay in milliseconds and a target
 * intent. After the delay the target activity starts and the splash finishes, so it is left off
 * the back stack.
 */
package br.com.obvotia.flyingturtle.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class SimpleSplashActivity extends Activity {
    
    @Override
    public void onBackPressed() {
        //nothing should happen here
    }

    protected void setupSplash(int timeOnScreen, final Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("The intent must not be null");
        }

        // The no-argument Handler posts to the calling thread's looper, so setupSplash should run
        // on the main thread, for example from onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashCompleted(intent);
            }
        }, timeOnScreen);
    }

    protected void onSplashCompleted(Intent intent) {
        startActivity(intent);
        finish();
    }
}
