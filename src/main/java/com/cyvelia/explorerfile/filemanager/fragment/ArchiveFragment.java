/*
 * Lists the entries of one archive file as a file-list fragment. The archive path and a temp-file
 * flag come from the fragment arguments. A FileSource for the archive is created lazily by
 * animatePasteButtons() and ended in onDestroy(). Whether the archive file can be written decides
 * if paste is allowed and if cut and delete stay enabled in the selection menus. Extraction goes
 * through showDirectoryPicker with the archive path: from the action bar it extracts the whole
 * archive, and from a selection it passes the selected entries with all their descendants.
 */
package com.cyvelia.explorerfile.filemanager.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cyvelia.explorerfile.filemanager.AnalyticsTracker;
import com.cyvelia.explorerfile.filemanager.LocationType;
import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.category.ArchiveProvider;
import com.cyvelia.explorerfile.filemanager.category.DriveItemFile;
import com.cyvelia.explorerfile.filemanager.category.FileInfoLoaderFactory;
import com.cyvelia.explorerfile.filemanager.category.FileItem;
import com.cyvelia.explorerfile.filemanager.category.FileSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses one archive file; its source opens on first use and is closed in onDestroy().
 */
public class ArchiveFragment extends AbstractFileListFragment
{

    public ArchiveFragment()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The "path" argument must exist; a null path throws NullPointerException in new File.
        // archiveFile is set before super.onAttach(activity) so overrides reached from it see the file.
        String path = getArguments().getString("path");
        // When the argument is absent the flag defaults to false.
        isTempFile = getArguments().getBoolean("is_temp_file", false);
        archiveFile = new File(path);
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Locations inside an archive are kept out of history.
        setAddToHistory(false);
        pathBar.setIsArchiveFile(true);
    }

    @Override
    public void onDestroy()
    {
        if(operator != null)
        {
            // Reports pending changes only when getActivity() is non-null.
            if(((ArchiveProvider)operator.getFileSystem()).isModified() && getActivity() != null)
            {
                String message = getString(R.string.dialog_title_zip_update, archiveFile.getName());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            // end() releases the source before the field is cleared, so a later
            // animatePasteButtons() call would build a new one.
            operator.end();
            operator = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // super.onCreateOptionsMenu is not called, so the menu holds only the archive items plus
        // search.
        inflater.inflate(R.menu.list_archive, menu);
        initSearchMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_extract_all:
            AnalyticsTracker.getInstance().event("menu_actionbar", "extract_all").withParam("loc", getLocationType().getName()).send();
            // Passes null for the entry list, whereas the selection action passes the collected
            // entry paths.
            showDirectoryPicker(archiveFile.getAbsolutePath(), null);
            break;
        }

        // super also runs after extract-all has been handled, so the base class still sees every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showSingleFileMenu(FileItem file)
    {
        // Clearing first stops items from an earlier inflation from piling up; with a null file
        // the menu stays empty.
        getMoreMenu().getMenu().clear();
        if(file != null)
        {
            getMoreMenu().inflate(R.menu.more_archive_single);
            if(!archiveFile.canWrite())
                initBookmarkState();
            // Share is offered only for files, never for directories.
            if(file.isDirectory())
                getMoreMenu().getMenu().findItem(R.id.menu_share).setVisible(false);
            else
                getMoreMenu().getMenu().findItem(R.id.menu_share).setVisible(true);
            // Rename is turned back on here because showFileMenu turns it off when several items
            // are selected.
            setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_rename, true);
        }
    }

    @Override
    protected void showFileMenu(List<FileItem> list)
    {
        getMoreMenu().getMenu().clear();
        getMoreMenu().inflate(R.menu.more_archive_multi);
        if(!archiveFile.canWrite())
            initBookmarkState();
        setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_rename, false);
    }

    // Disables the bottom actions that would modify a read-only archive
    private void initBookmarkState()
    {
        setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_cut, false);
        setMenuEnabled(bottomMenuLayout, R.id.bottom_menu_delete, false);
    }

    @Override
    protected boolean handleSelectionAction(int id, List<FileItem> files)
    {
        boolean handled;
        switch (id)
        {
        case R.id.menu_extract:
            AnalyticsTracker.getInstance().event("menu_bottom", "extract").withParam("loc", getLocationType().getName()).send();
            // A fresh list for each extract action, so paths from an earlier extraction are not
            // carried over.
            entryPaths = new ArrayList<>();
            for(FileItem file : files)
                collectEntryPaths((DriveItemFile)file);

            showDirectoryPicker(archiveFile.getAbsolutePath(), entryPaths);
            // Action mode ends only after the picker has been asked to show.
            finishActionMode();
            handled = true;
            break;
        default:
            handled = super.handleSelectionAction(id, files);
            break;
        }
        return handled;
    }

    /**
     * Depth-first and pre-order: a parent's path comes before its children's. Null entries and
     * null child lists are skipped, and each recursion level adds one path.
     */
    private void collectEntryPaths(DriveItemFile entry)
    {
        if(entry != null)
        {
            entryPaths.add(entry.getPath());
            List<DriveItemFile> children = entry.getChildren();
            if(children != null)
            {
                for(DriveItemFile child : children)
                    collectEntryPaths(child);

            }
        }
    }

    @Override
    public boolean isPasteAllowed()
    {
        // Paste into the archive is allowed only while the archive file itself is writable.
        return archiveFile.canWrite();
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.ARCHIVE_VIEWER;
    }

    @Override
    public int getLocationKey()
    {
        // Two fragments for the same absolute path share this key.
        return pathHash(archiveFile);
    }

    /**
     * String.hashCode of the absolute path, so a relative and an absolute File for the same
     * location give the same key, and different paths can still collide.
     */
    public static int pathHash(File file)
    {
        return file.getAbsolutePath().hashCode();
    }

    @Override
    public void onResult(boolean success, Object data)
    {
    }

    @Override
    protected String getRootTitle()
    {
        return archiveFile.getName();
    }

    @Override
    public void onConnectionStarted()
    {
    }

    @Override
    public FileSource animatePasteButtons()
    {
        // The source is built only on the first call; while operator stays non-null, later calls
        // return the same instance.
        if(operator == null)
            try
            {
                // begin() runs right after creation. If create or begin throws IOException, the
                // user sees a loading error and the fragment is closed with reason
                // archive_get_operator.
                operator = FileInfoLoaderFactory.create(getLocationType(), getLocationKey(), archiveFile, isTempFile);
                operator.begin();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                AnalyticsTracker.getInstance().logMessage("ARCHIVE LOADING:" + e.getMessage());
                Toast.makeText(getActivity(), R.string.loading_error, Toast.LENGTH_LONG).show();
                closeWithReason("archive_get_operator");
            }
        // Returns null when create threw, so callers must check for null.
        return operator;
    }

    /**
     * Paths collected by the most recent extract action.
     */
    private List<String> entryPaths;
    private File archiveFile;
    /**
     * Passed to the loader factory along with the file.
     */
    private boolean isTempFile;
    /**
     * Null before first use and again after onDestroy().
     */
    private FileSource operator;
}
