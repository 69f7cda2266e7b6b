/*
 * Connects native code to the Android activity. The constructor stores a single static instance,
 * which destroy clears, and sets up orientation locking, text input, the low-memory check and
 * immersive mode. Public methods answer device queries (memory, permissions, rotation, device id)
 * or post UI work to the activity's UI thread. Results go back to native code through the static
 * native methods, including permission results and opaque command addresses run on the UI thread.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Kernel{	
	/**
	 * Holds the most recently constructed Kernel. A later construction overwrites it, and
	 * getInstance returns null before construction or after destroy.
	 */
	private static Kernel m_Instance = null;

	private final Activity m_Activity;
	
	/**
	 * Last observed auto-rotation lock state; updateOrientationLock acts only when the current
	 * setting differs from this.
	 */
	private boolean m_WasOrientationLocked = false;
	private TextInput m_TextInput = null;
	
	/**
	 * Receives the opaque address passed to runOnUiThread or runOnUiThreadAsync, called on the UI
	 * thread.
	 */
	public static native void nativeInvokeOnUIThread( long userDataAddress );
	public static native void nativeOnPermissionsRequestResult( int requestCode, String[] permissions, int[] grantResults );
	public static native void onNativeKeyboardFocusLost();
	public static native void onNativeKeyDown(int keycode);
	public static native void onNativeKeyUp(int keycode);
	public static native void nativeCommitText (String text, int newCursorPosition);
	public static native void nativeSetComposingText(String text, int cursorPosition);

	public Kernel( Activity activity )
	{
		m_Instance = this;
		m_Activity = activity;
		// Seeded with the inverse of the current state so the next call always sees a change and
		// applies a policy once. For example, if rotation is locked, this becomes false, and
		// updateOrientationLock then calls disableRotation.
		m_WasOrientationLocked = !isOrientationLocked();
		updateOrientationLock();
		m_TextInput = new TextInput(activity);
		showLowMemoryWarningIfApplicable();
		ensureImmersiveMode();
	}

	/**
	 * Pins the activity to the orientation it currently shows. On Froyo and later the display
	 * rotation picks the reverse variant: landscape at ROTATION_270 gives reverse landscape, and
	 * portrait at ROTATION_180 gives reverse portrait. Any other configuration orientation leaves
	 * the request unchanged.
	 */
	private void disableRotation()
	{
		switch (m_Activity.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					int rotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
					if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90)) {
						m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				} else {
					m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					int rotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
					if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
						m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else {
					m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
		}
	}

	private void doSetKeepScreenOn(final boolean keepOn)
	{
		// Posted to the UI thread because it touches views and window flags. Setting both the
		// content view and the window flag covers either mechanism, and a missing window or view
		// is just skipped.
		m_Activity.runOnUiThread(new Runnable() { 
			public void run() {

				// Let's try setting keepScreenOn in two ways:
				// Use the View directly
				Window window = m_Activity.getWindow();
				View rootView = null;

				if( window != null )
				{
					rootView = window.findViewById( android.R.id.content );
				}

				if( rootView != null )
				{
					rootView.setKeepScreenOn( keepOn );
				}
				
				// and also through the window flag
				if( keepOn )
				{
					m_Activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
				else
				{
					m_Activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				}
			}
		} );
	}

	/**
	 * Both the OK click and any dismissal, including back or an outside touch, finish the
	 * activity, so closing the warning always ends the app. It must run on the UI thread, which is
	 * why showLowMemoryWarning posts it.
	 */
	private void doShowLowMemoryWarning()
	{
		String ok              = m_Activity.getString( android.R.string.ok );
		String applicationName = m_Activity.getString( R.string.app_name );
		String message         = m_Activity.getString( R.string.low_memory_warning , applicationName );
		AlertDialog alertDialog = new AlertDialog.Builder( m_Activity ).create();
		
		alertDialog.setMessage( message );
		alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, ok , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        m_Activity.finish();
                }});
		alertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog ) 
			{
				m_Activity.finish();
			}
		});
		
		alertDialog.setCancelable( true );
		alertDialog.setCanceledOnTouchOutside( true );
		alertDialog.show();
	}
	
	private void enableRotation()
	{
		// Lets the sensor switch between the two landscape orientations only, never to portrait.
		m_Activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
	}
	
	/**
	 * Re-applies the immersive flags whenever system UI visibility changes, for example when the
	 * bars are revealed. Below KitKat the root view is null, so no listener is installed.
	 */
	private void ensureImmersiveMode()
	{
		View rootView = setSystemUiVisibilityMode();
		
        if( rootView != null )
        {
			rootView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() { 
				
				public void onSystemUiVisibilityChange(int visibility) 
				{
					setSystemUiVisibilityMode();
				}
			});
		}
	}
	
	public static Kernel getInstance()
	{
		return m_Instance;
	}
	
	/**
	 * Reads totalMem by reflection and returns 0 below Jelly Bean or on any failure. Callers treat
	 * 0 as unknown.
	 */
	private long getTotalMemoryFromActivityManager()
	{
		long totalMemory = 0;
		
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
        {
        	try
        	{
				ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager)m_Activity.getSystemService(Context.ACTIVITY_SERVICE);
				
				activityManager.getMemoryInfo( memoryInfo );			
				totalMemory = ActivityManager.MemoryInfo.class.getField( "totalMem" ).getLong(memoryInfo);
        	}
        	catch( Exception e )
        	{
        	}
        }
		
		return totalMemory;
	}

	/**
	 * Parses the first /proc/meminfo line. For "MemTotal: 2048000 kB", token 1 is 2048000, which
	 * times 1024 gives 2097152000 bytes. Any parse or read failure yields 0.
	 */
	private long getTotalMemorySizeFromProc()
	{
		long totalMemory = 0;
		
		try
		{
			FileReader fileReader = new FileReader( "/proc/meminfo" );
			BufferedReader bufferedReader = new BufferedReader( fileReader , 8192 );
			String firstLine = bufferedReader.readLine();
			   
			// the first line holds the total memory in kB
			totalMemory = Integer.valueOf( firstLine.split("\\s+")[1] ) * 1024L;
				   
			bufferedReader.close();
		}
		catch (Exception ex)
		{
		}

		return totalMemory;
	}
	
	private boolean isOrientationLocked()
	{
		// An absent setting defaults to 0, so the device then counts as locked.
		return Settings.System.getInt(m_Activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
	}
	
	/**
	 * Returns the decor view only when the flags were applied, and null below KitKat.
	 * ensureImmersiveMode relies on that null to skip listener setup.
	 */
	private View setSystemUiVisibilityMode()
	{
        View rootView = null;
        
        if( hasImmersiveMode() )
        {
			rootView = m_Activity.getWindow().getDecorView();
				
			if( rootView != null ) 
        	{
        		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
        									     	 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        									     	 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
        									     	 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
        									     	 View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
        									     	 View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        	}
        }

        return rootView;
	}
	
	public void destroy()
	{
		m_Instance = null;
	}
	
	public void enterImmersiveMode()
	{
		m_Activity.runOnUiThread( new Runnable() {
			
			@Override
			public void run() 
			{
			    setSystemUiVisibilityMode();
			}
		});
	}
	
	public long getTotalMemorySize()
	{
		// The /proc fallback is tried only when the first source reports 0. If both fail, the
		// result stays 0.
		long memorySize =  getTotalMemoryFromActivityManager();
		
		if( 0 == memorySize )
		{
			memorySize = getTotalMemorySizeFromProc();
		}
		
		return memorySize;
	}
	
	public String getUniqueDeviceId()
	{
		return com.dravaren.spark.kernel.Security.getUniqueDeviceId(m_Activity);
	}
	
	public String getUniqueDeviceId( String appName )
	{
		return com.dravaren.spark.kernel.Security.getUniqueDeviceId(m_Activity, appName);
	}
	
	public boolean hasImmersiveMode()
	{
		// "Immersive mode" is available from KitKat and above only
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public boolean hasPermission(String permission)
	{
		return ContextCompat.checkSelfPermission(m_Activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public void hideTextInput()
	{
		m_TextInput.hideTextInput();
	}
	
	public boolean isKeyboardVisible()
	{
		return m_TextInput.isVisible();
	}
	
	public boolean isLowMemoryDevice()
	{
		// 0 means unknown and never counts as low. The limit is 314572800 bytes, so a 256 MB
		// device returns true.
		long totalMemory = getTotalMemorySize();

		// devices with less than 300 MB of total memory are considered low on memory
		return totalMemory > 0 && totalMemory < 300 * 1024 * 1024;
	}
	
	/**
	 * True only for rotations of 180 or 270 degrees. Below Froyo it is always false.
	 */
	public boolean isOrientationReversed()
	{
		boolean result = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
		{
			int rotation = m_Activity.getWindowManager().getDefaultDisplay().getRotation();
			
			if ((rotation == Surface.ROTATION_270) || (rotation == Surface.ROTATION_180))
			{
				result = true;
			}
		}

		return result;
	}

	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		nativeOnPermissionsRequestResult( requestCode, permissions, grantResults );
	}
	
	public void pause() {
	}
	
	/**
	 * Both paths end in nativeOnPermissionsRequestResult. From Marshmallow on, the activity later
	 * forwards the system's answer to onRequestPermissionsResult. Below it, the result is built
	 * from the current grant state and delivered before returning. For example, two permissions
	 * where only the first is held give [GRANTED, DENIED].
	 */
	public void requestPermissions( int requestCode, String[] permissions )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			// calls onRequestPermissionsResult eventually, only works for Marshmallow and above
			ActivityCompat.requestPermissions( m_Activity, permissions, requestCode );
		}
		else
		{
			// below Marshmallow, report the current grant state of each permission directly
			int[] grantResults = new int[permissions.length];

			// for each permission
			for( int i = 0 ; i < permissions.length ; ++i )
			{
				// fill the corresponding grant result
				grantResults[i] = hasPermission( permissions[i] ) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			
			// A copy of the array is passed, so native code never shares the caller's array.
			onRequestPermissionsResult( requestCode, permissions.clone(), grantResults );
		}
	}
	
	/**
	 * Re-applies immersive flags on every resume; below KitKat this does nothing.
	 */
	public void resume()
	{
		setSystemUiVisibilityMode();
	}
	
	/**
	 * Blocks the caller until the UI thread has run the native command, then returns true. It
	 * returns false if the command throws or the wait is interrupted. When called on the UI thread
	 * itself, Activity.runOnUiThread runs the task at once, so get does not wait.
	 */
	public boolean runOnUiThread( final long command )
	{
		FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
					
			@Override
			public Boolean call() throws Exception {
				nativeInvokeOnUIThread( command );
				return true;
			}
		});
		
		m_Activity.runOnUiThread( futureResult );

		boolean result = false;
		
		try
		{
			result = futureResult.get();
		}
		catch( Exception e )
		{
		}
		
		return result;
	}
	
	public void runOnUiThreadAsync( final long command )
	{
		// Fire-and-forget variant: returns at once, with no completion or error reported.
		m_Activity.runOnUiThread( new Runnable() {

			@Override
			public void run() 
			{
				nativeInvokeOnUIThread( command );
			}
		});
	}
	
	public void setKeepScreenOn( final boolean keepOn )
	{
		doSetKeepScreenOn( keepOn );
	}
	
	public boolean shouldShowRequestPermissionRationale( String name )
	{
		return ActivityCompat.shouldShowRequestPermissionRationale( m_Activity, name );
	}

	public void showLowMemoryWarning()
	{
		m_Activity.runOnUiThread( new Runnable() {
			
			@Override
			public void run() 
			{
				doShowLowMemoryWarning();
			}
		});
	}
	
	public void showLowMemoryWarningIfApplicable()
	{
		if( isLowMemoryDevice() )
		{
			showLowMemoryWarning();
		}
	}
	
	public void showTextInput( final int x , final int y , final int w , final int h )
	{
		m_TextInput.showTextInput( x , y , w , h );		
	}
	
	public void start()
	{
	}
	
	public void stop()
	{
	}
	
	/**
	 * Acts only on transitions. Newly locked pins the current orientation, and newly unlocked
	 * restores sensor landscape. With no change it does nothing, so repeated calls are harmless.
	 * The observed state is recorded afterwards for the next comparison.
	 */
	public void updateOrientationLock()
	{
		boolean isOrientationLocked = isOrientationLocked();
		
		if( isOrientationLocked && ( false == m_WasOrientationLocked ) )
		{
			disableRotation();
		}
		else if( ( false == isOrientationLocked ) && m_WasOrientationLocked )
		{
			enableRotation();
		}

		m_WasOrientationLocked = isOrientationLocked;
	}
}
