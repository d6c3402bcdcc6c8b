package com.cyvelia.explorerfile.filemanager.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.FragmentActivity;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.activity.FileProgressActivity;
import com.cyvelia.explorerfile.filemanager.dialog.FileConflictDialog;
import com.cyvelia.explorerfile.filemanager.dialog.FileProgressDialog;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs file operations apart from any screen. Each operation started by the user shows a
 * FileProgressDialog in the activity that started it; FileProgressActivity lists all running
 * operations. The service is started and bound for every operation and stops itself when the last
 * one ends.
 */
public class CommandService extends Service {
    private static final String PROGRESS_DIALOG = "file_progress_dialog";
    private static final String CONFLICT_DIALOG = "file_conflict_dialog";
    private static final String CHANNEL_ID = "file_operations";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new CommandBinder();
    private final List<BaseOperation> operations = Collections.synchronizedList(new ArrayList<BaseOperation>());
    private final Map<BaseOperation, FileProgressDialog> dialogs = new ConcurrentHashMap<>();
    private final Map<BaseOperation, FileConflictDialog> conflictDialogs = new ConcurrentHashMap<>();
    private final Map<BaseOperation, Activity> activities = new ConcurrentHashMap<>();
    private final List<FileProgressActivity> listeners = new CopyOnWriteArrayList<>();

    public class CommandBinder extends Binder {
        public CommandService getService() {
            return CommandService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Starts the operation. With manual set (an operation the user waits for) its progress dialog
     * is shown in the activity.
     */
    public void execute(Activity activity, BaseOperation operation, boolean manual) {
        operations.add(operation);
        if (activity != null) {
            activities.put(operation, activity);
        }
        operation.setService(this);
        if (manual && activity instanceof FragmentActivity && !activity.isFinishing()) {
            FileProgressDialog dialog = FileProgressDialog.newInstance();
            dialog.startOperation(operation);
            dialogs.put(operation, dialog);
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), PROGRESS_DIALOG);
        }
        refreshProgress();
        operation.start();
    }

    public List<BaseOperation> getOperations() {
        return operations;
    }

    public void addListener(FileProgressActivity activity) {
        listeners.add(activity);
    }

    public void detachActivity(FileProgressActivity activity) {
        listeners.remove(activity);
    }

    /**
     * Redraws the operation lists of the listening activities.
     */
    public void refreshProgress() {
        for (FileProgressActivity listener : listeners) {
            listener.refreshList();
        }
    }

    /**
     * The operation goes on without its dialog.
     */
    public void hideProgressDialog(BaseOperation operation, FileProgressDialog dialog) {
        dialogs.remove(operation);
        dialog.dismiss();
        showNotification(operation);
    }

    /**
     * A hidden operation stays in reach: the notification opens FileProgressActivity.
     */
    private void showNotification(BaseOperation operation) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.file_operations), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, FileProgressActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(operation.getActionLabel())
                .setContentText(getString(R.string.tap_to_show_progress))
                .setContentIntent(intent)
                .build());
    }

    /**
     * Asks the user about a name clash in the activity that started the operation; without one
     * the operation is cancelled.
     */
    public void showDialog(BaseOperation operation, FileConflictDialog dialog) {
        Activity activity = activities.get(operation);
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            conflictDialogs.put(operation, dialog);
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), CONFLICT_DIALOG);
        } else {
            operation.cancel();
        }
    }

    /**
     * The operation has counted its work and shows its progress from now on.
     */
    public void markReady(BaseOperation operation) {
        FileProgressDialog dialog = dialogs.get(operation);
        if (dialog != null) {
            dialog.markReady(operation);
        }
        refreshProgress();
    }

    /**
     * May be called from a background thread.
     */
    public void updateProgress(BaseOperation operation) {
        FileProgressDialog dialog = dialogs.get(operation);
        if (dialog != null) {
            dialog.updateProgress(operation);
        }
        int idx = operations.indexOf(operation);
        if (idx >= 0) {
            for (FileProgressActivity listener : listeners) {
                listener.updateItem(operation, idx);
            }
        }
    }

    /**
     * The operation has ended: its dialogs close (a clash dialog of a paused activity on resume)
     * and it leaves the list. The service stops once no operation is left.
     */
    public void finishProgress(BaseOperation operation) {
        FileProgressDialog dialog = dialogs.remove(operation);
        if (dialog != null) {
            dialog.finishProgress(operation);
        }
        FileConflictDialog conflict = conflictDialogs.remove(operation);
        if (conflict != null) {
            if (conflict.isResumed()) {
                conflict.dismiss();
            } else {
                conflict.setPendingDismiss(true);
            }
        }
        activities.remove(operation);
        operations.remove(operation);
        refreshProgress();
        if (operations.isEmpty()) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            stopSelf();
        }
    }
}
