/*
 * One no-argument method per button; each implementer decides what that click does.
 */
package com.norveza.y4.view;

/**
 * The reader menu's top-bar and bottom-bar buttons.
 */
public interface ReaderEventListener {
	public void onMonthTicketClicked();
	public void onVoiceClicked();
	public void onBookshelfClicked();
	public void onDownloadClicked();
	public void onExtraMenuClicked();
	public void onBookCoverClicked();
	public void onCommentClicked();
	public void onShareClicked();
}
