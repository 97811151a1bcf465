/*
 * Singleton wrapper over Android's BackupManager for a backed-up preferences file. init must run
 * before any other call, and later calls to it are ignored. It tracks whether a restore is in
 * progress and whether a restore request was ever accepted.
 */
package es.fentavex.hydra;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.util.Log;

import es.fentavex.hydra.configuration.Metadata;

public enum BackedupAttrStorage
{
	instance;
	
	public static final String BACKUP_NAME_KEY = "HYDRA_BACKED_FILE";
	
	private Context context;
	private boolean init;
	private BackupManager backupManager;
	private boolean restoreActive;
	private boolean restoreRequested;
	private String preferencesName;
	

	public static void init( Context context )
	{
		if (instance.init)
			return;

		Metadata metadata = new Metadata(context);
		// The file name comes from the HYDRA_BACKED_FILE metadata entry and defaults to, for
		// example, com.example.game.backup for package com.example.game.
		instance.preferencesName = metadata.get("HYDRA_BACKED_FILE", context.getPackageName() + ".backup");
		
		instance.context = context;
		instance.backupManager = new BackupManager(context);
		instance.restoreActive = false;
		instance.restoreRequested = false;
		instance.init = true;
	}
	
	public String getBackedupFileName()
	{
		return preferencesName;
	}
	
	
	public int requestRestore()
	{
		     
		 int result = backupManager.requestRestore(
		      new RestoreObserver(){
					@Override
					public void restoreStarting(int numPackages) 
					{
						super.restoreStarting(numPackages);
						Log.d("Backup", "Starting restore");
					}

					@Override
					public void restoreFinished(int error)
					{
						super.restoreFinished(error);
						BackedupAttrStorage.instance.restoreActive = false;
						Log.d("Backup", "Restore finished: " + error);
					}
		      		
				});
		 
		 // A result of 0 means the request was accepted, and only then are both flags set. The
		 // observer clears restoreActive when the restore finishes, while restoreRequested stays
		 // true.
		 if (result == 0)
		 {
			 restoreActive = true;
			 restoreRequested = true;
		 }
		 
		 Log.d("Backup", "Restore request: " + result);
		 return result;
	}
	
	public void requestBackup()
	{
		// dataChanged only schedules a backup; the system decides when it runs.
		backupManager.dataChanged();		
	}


	public boolean isRestoreActive() 
	{
		return restoreActive;
	}
	
	public boolean wasRestoreRequested()
	{
		return restoreRequested;
	}

	
	
}
