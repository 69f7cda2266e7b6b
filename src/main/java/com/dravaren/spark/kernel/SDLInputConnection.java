package com.dravaren.spark.kernel;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Forwards text and key input (including composed characters such as
 * tilde or umlaut) to the native code.
 */
class SDLInputConnection extends BaseInputConnection 
{
	public SDLInputConnection(View targetView, boolean fullEditor) 
	{
		super(targetView, fullEditor);
	}
	
	@Override
	public boolean commitText( CharSequence text, int newCursorPosition) 
	{
		Kernel.nativeCommitText(text.toString(), newCursorPosition);
		return super.commitText(text, newCursorPosition);
	}
	
	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) 
	{
		// Some soft-keyboards will send 1,0 on a hard-pressed backspace;
		// send it as a backspace key press instead
		if (beforeLength == 1 && afterLength == 0) 
		{
			return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
				&& super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		}
		return super.deleteSurroundingText(beforeLength, afterLength);
	}
	
	@Override
	public boolean sendKeyEvent(KeyEvent event) 
	{		
		int keyCode = event.getKeyCode();
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			if (event.isPrintingKey()) {
				commitText(String.valueOf((char) event.getUnicodeChar()), 1);
			}

			Kernel.onNativeKeyDown(keyCode);
		} 
		else if (event.getAction() == KeyEvent.ACTION_UP) 
		{
			Kernel.onNativeKeyUp(keyCode);
		} 
		else 
		{
			return super.sendKeyEvent(event);
		}
		
		return true;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) 
	{
		Kernel.nativeSetComposingText(text.toString(), newCursorPosition);
		return super.setComposingText(text, newCursorPosition);
	}
}
