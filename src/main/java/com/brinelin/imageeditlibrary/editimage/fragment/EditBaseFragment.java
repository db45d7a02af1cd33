/*
 * Base for the edit fragments: it caches the host activity as BaseCommonActivity once the activity
 * is created and clears it on destroy.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

public abstract class EditBaseFragment extends Fragment {
	protected BaseCommonActivity editActivity;

	/**
	 * Casts lazily; a host that is not a BaseCommonActivity raises ClassCastException.
	 */
	protected BaseCommonActivity getEditActivity()
	{
		if (editActivity == null) {
			editActivity = (BaseCommonActivity) getActivity();
		}

		return editActivity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getEditActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		editActivity = null;
	}
}
