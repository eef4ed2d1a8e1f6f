/*
 * Builds the reader's catalog, setting and voice-install views, choosing comic or non-comic
 * variants from the book subtype via BookTypeUtils.isComics. The catalog view is added to the
 * parent filling it both ways; the setting view stretches the parent's own layout params and then
 * attaches itself through attachTo.
 */
package com.norveza.y4;

import android.content.Context;
import android.view.ViewGroup;

import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.listener.ReadViewListener;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.view.CatalogView;
import com.norveza.y4.view.ReadViewCallback;
import com.norveza.y4.view.SettingView;
import com.norveza.y4.view.NorvezaBaseCatalogView;
import com.norveza.y4.view.NorvezaCatalogView;
import com.norveza.y4.view.NorvezaComicsCatalogView;
import com.norveza.y4.view.NorvezaComicsSettingView;
import com.norveza.y4.view.NorvezaSettingView;
import com.norveza.y4.voice.VoicePlugInstallView;

public class ReadViewListenerImpl  implements ReadViewListener {
    
    @Override
    public CatalogView getCatalogView(ViewGroup parent, Y4BookInfo bookInfo) {
        // The comics class is used whenever isComics returns true for the subtype, otherwise the
        // plain catalog class; either one is cast to CatalogView when returned.
        NorvezaBaseCatalogView view = null;
        boolean isComicsOrMockComics = BookTypeUtils.isComics(bookInfo
                .getBookSubType());
        if(isComicsOrMockComics) {
            view = new NorvezaComicsCatalogView(parent.getContext());
        } else {
            view = new NorvezaCatalogView(parent.getContext());
        }
        
        // A new LayoutParams object that fills both ways is used to add the view; the parent's own
        // params are left untouched.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        
        parent.addView(view, params);
        
        return (CatalogView) view;
    }
    
    @Override
    public SettingView getSettingView(ViewGroup parent, Y4BookInfo bookInfo) {
        SettingView settingView = null;
        boolean isComicsOrMockComics = BookTypeUtils.isComics(bookInfo
                .getBookSubType());
        if(isComicsOrMockComics) {
            settingView = new NorvezaComicsSettingView(parent.getContext());
        } else {
            settingView = new NorvezaSettingView(parent.getContext());
        }
        
        // Unlike getCatalogView, this edits the parent's own LayoutParams in place, setting both
        // dimensions to MATCH_PARENT, before the view attaches itself.
        ViewGroup.LayoutParams params = parent.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        
        settingView.attachTo(parent);
        
        return settingView;
    }
    
    @Override
    public ReadViewCallback getVoiceInstallView(Context context,
            String backImgUrl) {
        // Built directly from the context and background image url; nothing is attached to a
        // parent here.
        return new VoicePlugInstallView(context, backImgUrl);
    }
}
