/*
 * Lazily created, process-wide holder for the current Standaard, the view type and whether the
 * pop-up has been shown, so activities can share this state without passing it along.
 */
package com.oblevan.nhg.android;

import com.oblevan.nhg.android.data.models.Standaard;

public class NHGSingleton {
	
	private static NHGSingleton instance = null;
	protected NHGSingleton() {
		// popUpShown starts false, so getPopUpShown never returns null unless set to null; the
		// other fields stay null until set.
		popUpShown = false;
	}
	
	private Standaard currentStandaard; 
	private StandaardenActivity.ViewType viewType;
	
	private Boolean popUpShown;
	
	
	public static NHGSingleton getInstance() {
		if(instance == null) {
			instance = new NHGSingleton();
		}
		return instance;
	}

	public Standaard getCurrentStandaard() {
		return currentStandaard;
	}

	public void setCurrentStandaard(Standaard currentStandaard) {
		this.currentStandaard = currentStandaard;
	}

	public StandaardenActivity.ViewType getViewType() {
		return viewType;
	}

	public void setViewType(StandaardenActivity.ViewType viewType) {
		this.viewType = viewType;
	}
	
	public Boolean getPopUpShown() {
		return this.popUpShown;
	}
	
	public void setPopUpShown(Boolean b) {
		this.popUpShown = b;
	}
}
