package com.dravaren.spark.kernel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * Shows the engine's text edit over the game and the soft keyboard for it. The engine calls from
 * its own thread, so the work runs on the UI thread.
 */
class TextInput {
	// The edit of the current activity; DummyEdit reads it to tell whether the keyboard is showing.
	static DummyEdit mTextEdit = null;

	private final Activity m_Activity;

	public TextInput( Activity activity )
	{
		m_Activity = activity;
		mTextEdit = null;
	}

	public void showTextInput( final int x , final int y , final int w , final int h )
	{
		m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( w , h );
				params.leftMargin = x;
				params.topMargin = y;

				if( mTextEdit == null )
				{
					mTextEdit = new DummyEdit( m_Activity );
					ViewGroup content = (ViewGroup)m_Activity.findViewById( android.R.id.content );
					content.addView( mTextEdit , params );
				}
				else
				{
					mTextEdit.setLayoutParams( params );
				}

				mTextEdit.setVisibility( View.VISIBLE );
				mTextEdit.requestFocus();
				getInputMethodManager().showSoftInput( mTextEdit , 0 );
			}
		});
	}

	public void hideTextInput()
	{
		m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				if( mTextEdit != null )
				{
					getInputMethodManager().hideSoftInputFromWindow( mTextEdit.getWindowToken() , 0 );
					mTextEdit.setVisibility( View.GONE );
				}
			}
		});
	}

	public boolean isVisible()
	{
		DummyEdit textEdit = mTextEdit;
		return textEdit != null && textEdit.getVisibility() == View.VISIBLE;
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager)m_Activity.getSystemService( Context.INPUT_METHOD_SERVICE );
	}
}
