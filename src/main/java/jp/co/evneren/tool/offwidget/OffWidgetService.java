/*
 * Acts as a relay from the widget click: each start with a non-null intent launches the
 * OffWidgetFill activity with extra_version 16 and extra_setting 0, then stops the service.
 * onStartCommand forwards to onStart.
 */
package jp.co.evneren.tool.offwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OffWidgetService extends Service 
{
	
	//コンストラクタ
   	public OffWidgetService() {}

   	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	} // end:onBind

    // onStart
    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent, as on a sticky restart, launches nothing.
        if (intent != null) {
 			Intent aIntent = new Intent(this, OffWidgetFill.class);			
			// A Service has no task of its own, so starting an activity from it needs NEW_TASK.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aIntent.putExtra("extra_version", 16);
			aIntent.putExtra("extra_setting", 0);
			startActivity(aIntent);
			
			stopService(intent);

         
        }
    } // end:onStart()

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
          onStart(intent, startId);
          return START_STICKY_COMPATIBILITY;
  }
   	
}
