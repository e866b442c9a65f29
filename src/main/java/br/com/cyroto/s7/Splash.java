/*
 * Shows the splash layout with a light font on its description text, then passes MainActivity as
 * the next screen and 3000 to the base class's setupSplash.
 */
package br.com.cyroto.s7;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.util.OpenSansFont;
import br.com.obvotia.flyingturtle.activities.SimpleSplashActivity;

public class Splash extends SimpleSplashActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		
		TextView description = (TextView) findViewById(R.id.description);
		OpenSansFont.setLightFont(description);
		
		Intent i = new Intent(this, MainActivity.class);
		setupSplash(3000, i);
	}

}
