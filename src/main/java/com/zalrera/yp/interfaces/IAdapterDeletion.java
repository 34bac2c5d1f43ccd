/*
 * Selection contract for list adapters: positions are toggled, counted, cleared, and read back as
 * a SparseBooleanArray.
 */
package com.zalrera.yp.interfaces;

import android.util.SparseBooleanArray;

public interface IAdapterDeletion {

	public abstract void toggleSelection(int position);

	public abstract void removeSelection();

	public abstract int getSelectedCount();
	
	public abstract SparseBooleanArray getSelectedIds();
}
