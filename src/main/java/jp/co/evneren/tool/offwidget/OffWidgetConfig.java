/*
 * Configuration screen for the widget. After migrating preferences it checks opt_config_skip: if
 * set, it starts OffWidgetService and closes with no transition. Otherwise it shows an info layout
 * with a checkbox for that option and an AdWidget. The AdWidget is resumed in onResume, paused in
 * onPause and destroyed in onDestroy. Any pause that is not already finishing ends the activity,
 * and the options menu offers a market search or exit.
 */
package jp.co.evneren.tool.offwidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import java.lang.reflect.Method;

public class OffWidgetConfig extends Activity {
	private AdWidget adWidget;

	/**
	 * Attached to the skip checkbox and built with this activity.
	 */
	View.OnClickListener skipListener = new ConfigSkipListener(this);

	// onCreate()
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before opt_config_skip is read.
		OffWidgetFill.migratePrefs(this);

		if (OffWidgetFill.readBoolPref(this, "opt_config_skip", false)) {
			startServiceAndFinish();
		} else {
			setupSkipCheckbox();
		}

		super.onCreate(savedInstanceState);

	} // end:onCreate()


	private void startServiceAndFinish() 
	{
		Intent serviceIntent = new Intent(this,
				OffWidgetService.class);
		startService(serviceIntent);
		
		// overridePendingTransition exists only from API level 5. Calling it by reflection lets
		// older systems run this code, and any exception just skips the no-animation transition of
		// 0, 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
			try {
				Method overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", int.class, int.class);		    
				overridePendingTransitionMethod.invoke(this, 0, 0);
			} catch (Exception e) {
			}
		}
		
		finish();

	} // end :startServiceAndFinish()

	private void setupSkipCheckbox() {

		
		
		// The theme is set before setContentView so that the layout inflates with it.
		setTheme(android.R.style.Theme);
		
		setContentView(R.layout.config_info);

		CheckBox chkbox = (CheckBox) findViewById(R.id.skip_enable);
		// The checkbox starts from the stored value, with the same false default that onCreate
		// uses.
		chkbox.setChecked(OffWidgetFill.readBoolPref(this, "opt_config_skip",
				false));
		chkbox.setOnClickListener(skipListener);

		adWidget = new AdWidget(this);

	} // end:setupSkipCheckbox()

	// onCreateOptionsMenu()
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	} // end:onCreateOptionsMenu()

	@Override
	protected void onDestroy() {

		if (adWidget != null) {
			// adWidget.pause runs in onPause and adWidget.destroy here, so keep both calls together
			// when changing either.
			adWidget.destroy();
		}
		

		super.onDestroy();
	}

	// onOptionsItemSelected()
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_more:
			openMarket();
			return true;
		case R.id.menu_exit:
			// go to onPause()
			finish();
			return true;
		}

		return false;

	} // end:onOptionsItemSelected()

	@Override
	protected void onPause() {

		if (adWidget != null) {
			adWidget.pause();
		}

		
		// Leaving the screen in any way ends the activity. The check avoids calling finish a
		// second time.
		if (!isFinishing()) {
			finish();
		}
		
		super.onPause();

	}

	// onPrepareOptionsMenu()
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		// The menu is cleared before each inflation so its items are not added twice on repeated
		// opens.
		menu.clear();
		inflater.inflate(R.menu.menu, menu);
		return true;
	} // end:onPrepareOptionsMenu()

	@Override
	protected void onResume() {
		super.onResume();
		if (adWidget != null) {
			adWidget.resume();
		}
	}


	// onSaveInstanceState()
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// workaround for Android bug 19917
		outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
		super.onSaveInstanceState(outState);
		
	} // end:onSaveInstanceState()
	
	/**
	 * If no app handles the market URI, the exception is caught and nothing opens.
	 */
	private void openMarket() {
		Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
