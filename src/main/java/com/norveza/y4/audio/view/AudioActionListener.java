/*
 * Declares callbacks for showing a toast or dialog, reporting a selected chapter, finishing the
 * activity and toggling the float view's visibility.
 */
package com.norveza.y4.audio.view;

import com.norveza.android.ui.dialog.NorvezaDialog;
import com.norveza.y4.model.domain.Y4ChapterInfo;

public interface AudioActionListener {

    void showToast(String msg);

    void showDialog(NorvezaDialog dialog);

    void onChapterSelected(final Y4ChapterInfo info);

    void finishActivity();

    void setFloatVisible(boolean show);
}
