/*
 * Base for screens that keep an Activity and a root View and toggle progress bars around
 * background loads. attach must run first: it stores both, loads settings, then looks up the
 * title-bar bar in the activity and a frame bar in the root view, which subclasses may replace.
 * The resumed flag is set in onResume and cleared in onPause. It gates showProgress and
 * hideProgress.
 */
package com.fenteza.sysmon.sysinfo;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.fenteza.sysmon.R;

public class ProgressFragment extends BackgroundFragment {
	ProgressBar titleProgressBar;

	protected ProgressBar progressBar;

	private Activity activity;
	private View rootView;

	private boolean resumed;

	protected Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		// A null argument is ignored, so the previously stored activity stays.
		if (activity != null)
			this.activity = activity;
	}

	public void setRootView(View rootView) {
		if (rootView != null)
			this.rootView = rootView;
	}

	public View getRootView() {
		return rootView;
	}

	public boolean isResumed() {
		return resumed;
	}

	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}

	@Override
	public void onPause() {
		super.onPause();
		setResumed(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setResumed(true);
	}

	public void onStop() {
		removeAllCallbacks();
	}

	public void onStart() {

	}

	public void attach(Activity act, View root) {
		setActivity(act);
		setRootView(root);

		onLoadSettings();

		// Needs a stored activity; attaching with a null act and none kept from before fails here.
		titleProgressBar = (ProgressBar) getActivity().findViewById(
		        R.id.titlebar_progress);
		progressBar = (ProgressBar) getRootView().findViewById(
		        R.id.process_list_frame_progress);
	}

	public void showProgress() {
		if (resumed && getActivity() != null) {
			getActivity().runOnUiThread(new ShowProgressTask(this));
		}
	}

	public void hideProgress() {
		if (resumed && getActivity() != null) {
			getActivity().runOnUiThread(new HideProgressTask(this));
		}
	}
}
