/*
 * A Preference whose layout holds a RadioGroup with id view_type. Each bind looks the group up
 * again and then calls the optional callback, so callers can set up the group in onBound.
 */
package com.cyvelia.explorerfile.filemanager;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class RadioGroupPreference extends Preference {
	public RadioGroupPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		radioGroup = (RadioGroup) holder.findViewById(R.id.view_type);
		if (bindCallback != null) {
			bindCallback.onBound();
		}
	}

	/**
	 * Null until the preference's view is first bound.
	 */
	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	private RadioGroup radioGroup;

	public void setBindCallback(BindCallback bindCallback) {
		this.bindCallback = bindCallback;
	}

	private BindCallback bindCallback;

	public interface BindCallback {
		void onBound();
	}
}
