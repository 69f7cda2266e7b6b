package com.dravaren.spark.kernel;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class DummyEdit extends View implements View.OnKeyListener {
	InputConnection ic;

	public DummyEdit(Context context) {
		super(context);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setOnKeyListener(this);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		ic = new SDLInputConnection(this, true);
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN;
		return ic;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.isPrintingKey()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				ic.commitText(String.valueOf((char) event.getUnicodeChar()), 1);
			}
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Kernel.onNativeKeyDown(keyCode);
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			Kernel.onNativeKeyUp(keyCode);
			return true;
		}

		return false;
	}

	// To handle special keys and certain keyboards we
	// check for a key event on "preIme" (before the
	// input method editor).
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// releasing back while the text edit is visible means the keyboard is being hidden
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
				&& TextInput.mTextEdit != null
				&& TextInput.mTextEdit.getVisibility() == View.VISIBLE) {
			Kernel.onNativeKeyboardFocusLost();
		}

		return super.onKeyPreIme(keyCode, event);
	}

}
