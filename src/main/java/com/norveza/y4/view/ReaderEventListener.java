package com.norveza.y4.view;

/**
 * Eight callbacks with no arguments. An implementor has to provide all eight.
 */
public interface ReaderEventListener {
	public void onFirstEvent();
	public void onSecondEvent();
	public void onThirdEvent();
	public void onFourthEvent();
	public void onFifthEvent();
	public void onSixthEvent();
	public void onSeventhEvent();
	public void onEighthEvent();
}
