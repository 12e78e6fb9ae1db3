package com.drabevex.callback;

/** Told when the user leaves the sign-in screen with the back key. */
public interface AuthenButtonBack {
	void ButtonBack(String button);
}
