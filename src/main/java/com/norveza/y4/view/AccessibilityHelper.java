/*
 * Sets or clears accessibility content descriptions on views, taking the text from
 * CopyModeHelper's button-position JSON or from ReaderEngine's extra JSON. Every method does
 * nothing while enabled is false.
 */
package com.norveza.y4.view;

import android.view.View;

import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.view.functionhelper.CopyModeHelper;

import org.json.JSONObject;

public class AccessibilityHelper{
	private boolean enabled = false;

	public void clearDescription(View v){
		if(enabled){
			v.setContentDescription("");
		}
	}

	public void setDescriptionFromItem(CopyModeHelper helper, View v){
		if(enabled){
			String json = helper.getButtonPositionsJson();
			v.setContentDescription(json);
		}
	}

	public void setDescriptionFromState(ReaderEngine engine, View v){
		// A null engine or a null JSON object leaves the view's previous description in place.
		if(enabled && engine != null){
			JSONObject json = engine.getExtraJson();
			if(json != null){
				v.setContentDescription(json.toString());
			}
		}
	}
}
