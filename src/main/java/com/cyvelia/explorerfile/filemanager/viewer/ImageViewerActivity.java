/*
 * Full-screen viewer for files handed over through ViewerStateHolder; it finishes at once when
 * that holder has no images. createController reads the location from the intent, builds the data
 * source, takes both lists from the holder and copies the start position into the intent. The
 * delete and share menu items act on the file under the current page. A delete starts
 * DeleteLauncher, shows DeleteProgressDialog, and after confirmation sends the operation to
 * CommandService; DeleteCallback then updates the lists, and the reloaded cursor calls
 * onDataLoaded to close the dialog.
 */
package com.cyvelia.explorerfile.filemanager.viewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.ex.photo.PhotoViewActivity;
import com.android.ex.photo.PhotoViewController;
import com.android.ex.photo.PhotoViewController.ActivityInterface;
import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileIntents;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;
import com.cyvelia.explorerfile.filemanager.category.PathUtils;
import com.cyvelia.explorerfile.filemanager.dialog.DeleteProgressDialog;
import com.cyvelia.explorerfile.filemanager.service.CommandService;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.task.DeleteLauncher;
import com.cyvelia.explorerfile.filemanager.task.OperationLauncher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageViewerActivity extends PhotoViewActivity implements ActivityInterface {
	FileSource dataSource;
	/**
	 * True only between onStart and onStop; showDialog drops dialogs while it is false.
	 */
	boolean resumed;
	List<FileItem> imageFiles;
	List<FileItem> allFiles;
	private LocationType location;
	private int locationKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The holder must be filled before this activity starts; a null or empty image list closes
		// it.
		if(ViewerStateHolder.getInstance().getImageFiles() == null ||
                ViewerStateHolder.getInstance().getImageFiles().size() == 0){
			finish();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		resumed = true;
		AnalyticsTracker.getInstance().trackScreen(getClass().getSimpleName());
	}
	@Override
	protected void onStop() {
		super.onStop();
		resumed = false;
	}
	@Override
	protected PhotoViewController createController() {
		location = (LocationType) getIntent().getSerializableExtra("location");
		locationKey = getIntent().getIntExtra("location_key", 0);

		dataSource = FileInfoLoaderFactory.create(location, locationKey);
		imageFiles = ViewerStateHolder.getInstance().getImageFiles();
		allFiles = ViewerStateHolder.getInstance().getAllFiles();
        // The holder's position is copied into the photo_index extra before the controller is
        // built.
        getIntent().putExtra("photo_index", ViewerStateHolder.getInstance().getPosition());
		return new ImagePagerController(this, imageFiles, dataSource);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_viewer, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Menu items the library handles come first; only the rest need the current page's file.
		if (super.onOptionsItemSelected(item)) {
			handled = true;

		} else {
			Uri currentUri = ((ImagePagerController) getController()).getCurrentUri();
			// Returns false when the current page has no URI or no matching file.
			if (currentUri == null) {
				return handled;
			}
			FileItem currentItem = findFileByPath(currentUri.getPath());
			if (currentItem == null) {
				return handled;
			}
			// allFiles holds the entry matching imageFiles at the same index
			int position = imageFiles.indexOf(currentItem);
			// The allFiles entry is the one deleted, while the imageFiles entry is shared and
			// passed on to DeleteCallback.
			FileItem fileItem = allFiles.get(position);
			switch (item.getItemId()) {
				case R.id.menu_delete:
					deleteFile(fileItem, currentItem);
					handled = true;
					break;
				case R.id.menu_share:
					shareFile(currentItem);
					handled = true;
					break;
			}
		}
		return handled;
	}
	/**
	 * A linear scan that compares paths with PathUtils.isSamePath; a null path, or no match, gives
	 * null, and the first match wins.
	 */
	private FileItem findFileByPath(String path) {
		if (path != null) {
			for (FileItem item : imageFiles) {
				if (PathUtils.isSamePath(path, item.getPath())) {
					return item;
				}
			}
		}
		return null;
	}
	/**
	 * Called by the controller only after a load that reloadCursor started, which closes the
	 * delete dialog.
	 */
	public void onDataLoaded() {
		removeDialog();
	}
	private void deleteFile(FileItem item, FileItem currentItem) {
		AnalyticsTracker.getInstance().event("menu_actionbar", "delete").withParam("loc", getClass().getSimpleName()).withParam("type", "file").send();

		List<FileItem> deleteList = new ArrayList<>();
		deleteList.add(item);
		// DeleteCallback gets both entries so it can remove each one from its own list.
		DeleteLauncher.getInstance().start(dataSource, deleteList, new DeleteCallback(this, currentItem, item));
		DeleteProgressDialog dialog = new DeleteProgressDialog();
		Bundle args = new Bundle();
		args.putSerializable("location", location);
		args.putInt("location_key", locationKey);
		dialog.setArguments(args);
		dialog.setCallback(new ConfirmCallback(this));
		showDialog(dialog);
	}
	void removeDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // is saved, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }
    }
	void showDialog(DialogFragment dialog) {
        if (!resumed) {
        	AnalyticsTracker.getInstance().logMessage("IVDD:" + AnalyticsTracker.getCallerName());
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        // Any dialog already tagged "dialog" is removed in the same transaction, so at most one
        // such dialog is shown.
        if (fragment != null) {
            ft.remove(fragment);
        }
        dialog.show(ft, "dialog");
    }
	private void shareFile(FileItem selectedItem) {
		AnalyticsTracker.getInstance().event("menu_actionbar", "share").withParam("loc", getClass().getSimpleName()).withParam("type", "file").send();
		List<FileItem> items = new ArrayList<>();
		items.add(selectedItem);
	    // Sharing is skipped for a null item, while the analytics event is still sent.
	    if (selectedItem != null) {
	        FileIntents.share(this, selectedItem);
	    }
	}
	/**
	 * The service is started as well as bound, so it keeps running after CommandConnection unbinds
	 * once execute is called.
	 */
	public void runCommand(OperationLauncher launcher, boolean silent) {
		BaseOperation command = launcher.createOperation();
		Intent intent = new Intent(this, CommandService.class);
		startService(intent);
		bindService(intent, new CommandConnection(this, command, silent), BIND_AUTO_CREATE);
	}
}
