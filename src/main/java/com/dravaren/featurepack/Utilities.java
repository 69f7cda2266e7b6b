package com.dravaren.featurepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utilities
{
	private Activity m_Activity = null;
	private boolean  isMessageBoxInitialized = false;
	private int firstButtonIndex = -1 ;
	private int secondButtonIndex = -1 ;
	private int thirdButtonIndex = -1 ;
	
	public Utilities( Activity activity )
	{
		m_Activity = activity;
	}
	
	private String GooglePlayStoreFallback_decryptText( String encryptedText ) throws GeneralSecurityException
	{
	    // get the device Id
	    String uniqueDeviceId = com.dravaren.spark.kernel.Security.getUniqueDeviceId(m_Activity, "{BAC0DEB9-4FAF-49E1-BDC6-FB99B9361EF4}" );

	    // generate a key which is the device Id
	    SecretKeySpec key = new SecretKeySpec(uniqueDeviceId.getBytes(), "Blowfish");
	    
	    // create the Blowfish cipher
	    Cipher cipher = Cipher.getInstance("Blowfish");

	    // init the cipher
	    cipher.init(Cipher.DECRYPT_MODE, key);

	    // decrypt the encrypted text
	    byte[] decryptedTextBytes = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));

	    // return the decrypted string
	    return new String(decryptedTextBytes);
	}

	private String GooglePlayStoreFallback_encryptText( String decryptedText ) throws GeneralSecurityException
	{
		// get the Device Id
	    String uniqueDeviceId = com.dravaren.spark.kernel.Security.getUniqueDeviceId(m_Activity, "{BAC0DEB9-4FAF-49E1-BDC6-FB99B9361EF4}" );
	    
	    // generate a key which is the device Id
	    SecretKeySpec key = new SecretKeySpec(uniqueDeviceId.getBytes(), "Blowfish");
	    
	    // create the Blowfish cipher
	    Cipher cipher = Cipher.getInstance("Blowfish");
	    
	    // init the cipher
	    cipher.init(Cipher.ENCRYPT_MODE, key);
	    
	    // encrypt the decrypted text
	    byte[] encryptedBytes = cipher.doFinal(decryptedText.getBytes());

	    // return the encrypted bytes
	    return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
	}
	
	private DialogInterface.OnClickListener createOnClickListener( final Runnable token , final int index )
	{
		return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) 
            {
            	notifyMessageBoxButtonPressed( token, index );
            }
	    };
	}
	
	private native void notifyMessageBoxButtonPressed( Object token, int pressedButtonIndex );	
	private native void notifyMessageBoxDismiss( Object token );
	
	private void initializeMessageBox()
	{
		//
		// the positions of the MessageBox buttons differ between devices, so a dialog with all
		// three buttons is created once, their order is inspected and the button indexes are
		// adjusted accordingly
		//
		if( isMessageBoxInitialized == false )
		{
			firstButtonIndex  = AlertDialog.BUTTON_POSITIVE;
			secondButtonIndex = AlertDialog.BUTTON_NEUTRAL;
			thirdButtonIndex  = AlertDialog.BUTTON_NEGATIVE;

			// create the 3 buttons
			AlertDialog alert = new AlertDialog.Builder( m_Activity ).setTitle( "title" ).setMessage( "message" ).setPositiveButton( "positive" , null ).setNeutralButton( "neutral" , null ).setNegativeButton( "negative" , null ).create();
			alert.setCanceledOnTouchOutside(false);
			alert.show();
			Button first  = (Button)alert.findViewById(android.R.id.button1);
			Button second = (Button)alert.findViewById(android.R.id.button2);
			Button third  = (Button)alert.findViewById(android.R.id.button3);
			
			if( first != null && second != null && third != null )
			{
				// find the positive button reference
				Button realFirst = ( "positive".contentEquals( first.getText() ) ) ? first : ( ( "positive".contentEquals( second.getText() ) ) ? second : third);

				// find the neutral button reference
				Button realSecond = ( "neutral".contentEquals( first.getText() ) ) ? first : ( ( "neutral".contentEquals( second.getText() ) ) ? second : third);
				
				// if the positive button comes after the neutral, change the button indexes
				LinearLayout parent = ( LinearLayout )first.getParent();
				
				if( parent != null && ( parent.indexOfChild( realFirst ) > parent.indexOfChild( realSecond ) ) )
				{
					int backup = firstButtonIndex;
					firstButtonIndex = thirdButtonIndex;
					thirdButtonIndex = backup;
				}
			}
			
			alert.dismiss();

			isMessageBoxInitialized = true;
		}
	}
	
	public boolean GooglePlayStoreFallback_isPurchased( String storeSKU )
	{
		boolean result = false;
		
		try
		{
			// get the shared preferences
			SharedPreferences preferences = m_Activity.getSharedPreferences( "GOOGLE_PLAY_STORE_PREFERENCES" , 0 );

			// get the encrypted stored value
			String encryptedText = preferences.getString( GooglePlayStoreFallback_encryptText( storeSKU ) , null );

			// parse the value if not null
			if( encryptedText != null )
			{
				result = Boolean.parseBoolean( GooglePlayStoreFallback_decryptText( encryptedText ) );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return result;
	}
	
	public Object createMessageBox( final String title, final String message, final String[] buttons )
	{
		final Runnable token = new Runnable() { 

			public void run() {
				// make sure the buttons indices are set correctly
				initializeMessageBox();

				AlertDialog alert = new AlertDialog.Builder( m_Activity ).create();

				if( title != null )
				{
					alert.setTitle( title );
				}
				if( message != null )
				{
					alert.setMessage( message );
				}
				
				if( buttons != null )
				{
					if( buttons.length > 0 )
						alert.setButton( firstButtonIndex , buttons[0], createOnClickListener( this , 0 ));
					if( buttons.length > 1 )
						alert.setButton( secondButtonIndex , buttons[1], createOnClickListener( this , 1 ));
					if( buttons.length > 2 )
						alert.setButton( thirdButtonIndex , buttons[2], createOnClickListener( this , 2 ));
				}
				
				alert.setCanceledOnTouchOutside( false );
				
				final Runnable forwarded = this;
				
				alert.setOnDismissListener( new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) 
					{
						notifyMessageBoxDismiss( forwarded );
					}
				});
				
				alert.show();
			}
		};
		
		return token;
	}
	
	public boolean isNetworkConnected() 
	{
		boolean result = false;
		
		try
		{		
			ConnectivityManager connectivityManager = (ConnectivityManager)m_Activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		    
		    result = networkInfo != null && networkInfo.isConnectedOrConnecting(); 
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
	    return result;
	}
	
	public void launchNookShopIntent( String productEan )
	{
        // launch the details activity
        Intent detailsIntent = new Intent();
        detailsIntent.setAction("com.bn.sdk.shop.details");
        detailsIntent.putExtra("product_details_ean", productEan);
        m_Activity.startActivity(detailsIntent);
	}
	
	public boolean sendEmail( String target, String subject, String message, String chooserDialogTitle )
	{
		boolean success = true;

		Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", target )));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);

		try
		{
			// Launch the Mail app to let the user send the email.
			m_Activity.startActivity(Intent.createChooser(intent, chooserDialogTitle ));
		}
		catch (ActivityNotFoundException e)
		{
			success = false;
		}

		return success;
	}
	
	public void showMessageBox( Object messageBox )
	{
		m_Activity.runOnUiThread ((Runnable) messageBox);
	}
}
