package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.BaseActivity;
import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.task.ClipboardManager;
import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

/**
 * Base for list screens that share the activity's paste bar. Subclasses decide whether pasting is
 * allowed and how files are pasted.
 */
public abstract class BasePasteFragment extends Fragment {

    private long pasteStartTime;
    /**
     * Only onSaveInstanceState(Bundle) sets this to true, and every other override below clears it. While it is
     * true, showDialogFragment does nothing.
     */
    private boolean stateSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        stateSaved = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPasteButtons();
    	updatePasteMenu();
    	AnalyticsTracker.getInstance().trackScreen(getLocationType().getName());
    }
    
    /**
     * The paste bar is rebound and refreshed only when the fragment is shown again (hidden false).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	if (!hidden) {
        	bindPasteButtons();
    		updatePasteMenu();
    	}
    }
    
    protected boolean isInstanceStateSaved() {
    	return stateSaved;
    }
    
    /**
     * Skipped entirely while stateSaved is true. When replace is set, any entry found under the
     * same tag is passed to ft.remove in the same transaction before the dialog is added with that tag.
     */
    protected void showDialogFragment(DialogFragment dialog, String tag, boolean replace) {
		if (isInstanceStateSaved())
			return;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (replace) {
			Fragment prev = getFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
			    ft.remove(prev);
			}
		}
	    dialog.show(ft, tag);
    }
    
	protected void navigateTo(String path) {
		((BaseActivity) getActivity()).openPath(path);
	}
    
    public void inflateActionMenu(Menu menu) {
    	menu.clear();
    	getActivity().getMenuInflater().inflate(R.menu.action_mode, menu);
    }
    
    /**
     * Does nothing when getActivity() returns null. The service is started before it is bound, so it keeps
     * running after PasteServiceConnection unbinds once the task is handed over.
     */
    public void startOperation(OperationLauncher launcher, boolean manual) {
    	Activity activity = getActivity();
    	if (activity != null) {
        	BaseOperation task = launcher.createOperation();
	        Intent intent = new Intent(activity, CommandService.class);
	        activity.startService(intent);
	        activity.bindService(intent, new PasteServiceConnection(this, task, manual, activity), Context.BIND_AUTO_CREATE);
    	}
    }
    
    /**
     * menuId must name a ViewGroup inside rootView, or the cast fails. Only direct children are
     * updated. ImageView drawables are multiplied with gray when disabled, and the filter is
     * removed when enabled.
     */
    public void setMenuEnabled(View rootView, int menuId, boolean enabled) {
    	ViewGroup button = (ViewGroup) rootView.findViewById(menuId);
    	button.setEnabled(enabled);
    	for (int i = 0; i < button.getChildCount(); i++) {
    		View v = button.getChildAt(i);
    		v.setEnabled(enabled);
    		if (v instanceof ImageView) {
    			if (enabled)
        			((ImageView) v).getDrawable().setColorFilter(null);
    			else
        			((ImageView) v).getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    		}
    	}
    }
    
    /**
     * Fresh listeners replace the earlier ones on every call. Skipped when getActivity() returns null.
     */
    public void bindPasteButtons() {
    	if (getActivity() != null) {
	    	View rootView = ((BaseActivity) getActivity()).getPasteBar();
	    	rootView.findViewById(R.id.bottom_menu_cancel_paste).setOnClickListener(new CancelPasteClickListener(this));
	    	rootView.findViewById(R.id.bottom_menu_paste).setOnClickListener(new PasteClickListener(this));
    	}
    }

    /**
     * There are three states. If the clipboard is ready and paste is allowed, the paste button is
     * enabled. If it is ready but paste is not allowed, the bar shows with paste disabled, so
     * cancel still works. If it is not ready, the bar is hidden.
     */
    public void updatePasteMenu() {
    	if (getActivity() != null) {
	    	View rootView = ((BaseActivity) getActivity()).getPasteBar();
	    	if (isPasteAllowed() && ClipboardManager.getInstance().isReady()) {
	    		rootView.setVisibility(View.VISIBLE);
	    		animatePasteButtons();
	    		setMenuEnabled(rootView, R.id.bottom_menu_paste, true);
	    	} else if (ClipboardManager.getInstance().isReady()) {
	    		rootView.setVisibility(View.VISIBLE);
	    		animatePasteButtons();
	    		setMenuEnabled(rootView, R.id.bottom_menu_paste, false);
	    	} else {
	    		rootView.setVisibility(View.GONE);
	    	}
    	}
    }
    
    /**
     * One Animation instance drives both buttons, so they scale in together. This assumes getActivity() is
     * non-null; it is called only from updatePasteMenu after that check.
     */
    private void animatePasteButtons() {
    	View rootView = ((BaseActivity) getActivity()).getPasteBar();
    	View cancelButton = rootView.findViewById(R.id.bottom_menu_cancel_paste);
    	View pasteButton = rootView.findViewById(R.id.bottom_menu_paste);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
		cancelButton.setAnimation(anim);
		pasteButton.setAnimation(anim);
		anim.start();
    }
    
    /**
     * The clipboard is cleared even when getActivity() returns null; then only a log line is written.
     * pasteStartTime is stamped here, so doPaste on an empty clipboard logs the milliseconds since
     * this reset. If this never ran, that logged value is the raw current time.
     */
    public void cancelPaste(boolean fromUser) {
    	ClipboardManager.getInstance().reset();
        pasteStartTime = System.currentTimeMillis();
        if (getActivity() == null) {
        	AnalyticsTracker.getInstance().logMessage("CNCPST: " + AnalyticsTracker.getCallerName());
        } else {
        	getActivity().supportInvalidateOptionsMenu();
        	Toast.makeText(getActivity(), R.string.paste_cancelled, Toast.LENGTH_LONG).show();
        	updatePasteMenu();
			// "manual" means the user tapped cancel. "byapp" means another flow cleared it, such
			// as starting a selection.
			String info = fromUser ? "manual" : "byapp";
			AnalyticsTracker.getInstance().event("menu_bottom", "cancel_paste").withParam("loc", getLocationType().getName()).withParam("info", info).send();
        }
    }
    
    /**
     * If the clipboard is no longer ready when paste is tapped, the bar is refreshed instead of
     * pasting.
     */
    public void doPaste() {
    	if (!ClipboardManager.getInstance().isReady()) {
        	AnalyticsTracker.getInstance().logMessage("PASTE:" + (System.currentTimeMillis() - pasteStartTime));
        	updatePasteMenu();
    	} else {
    		pasteFiles();
			AnalyticsTracker.getInstance().event("menu_bottom", "paste").withParam("loc", getLocationType().getName()).send();
    	}
    }
    
    public abstract void openLocationSettings();
    
    public abstract void pasteFiles();

    public abstract boolean isPasteAllowed();
    
    public abstract boolean handleBackPress();
    
    public abstract void onPathSelected(String path);
    
    public abstract int getLocationKey();
    
    public abstract String getCurrentPath();
    
    public abstract LocationType getLocationType();
    
    public abstract boolean isActionModeActive();
    
    public abstract void finishActionMode();
}
