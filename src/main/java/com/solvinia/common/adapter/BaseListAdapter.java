/*
 * Backs an Android list view with a List, leaving each row's View to subclasses through getView.
 * The list may be null until setItems or addItems creates one. Both methods change that list in
 * place and then call notifyDataSetChanged so the view redraws.
 */
package com.solvinia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items;

	protected Context context;

	protected LayoutInflater inflater;

	public BaseListAdapter( List<T> items, Context context ) {
	    this.items = items;
		this.context = context;
		// Fetched once here so subclasses can inflate row layouts in getView without looking the
		// service up for every row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem( int position ) {
		return items == null ? null : items.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The position itself is the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public abstract View getView( int position, View convertView, ViewGroup parent );
	
	public void setItems( List<T> items ) {
		if( items != null ) {
            if( this.items == null ) {
                this.items = new ArrayList<T>();
            }
            // Copying first keeps the data when the caller passes the adapter's own list, since
            // clear would otherwise empty the source before addAll runs.
            List<T> source = new ArrayList<T>( items );
            this.items.clear();
            this.items.addAll( source );
            notifyDataSetChanged();
        }
	}
	
	public void addItems( List<T> items ) {
		if( items != null ) {
            if( this.items == null ) {
                this.items = new ArrayList<T>();
            }
            this.items.addAll( items );
            notifyDataSetChanged();
        }
	}

	public List<T> getItems() {
		return this.items;
	}
	
	public Context getContext() {
	    return context;
	}

}
