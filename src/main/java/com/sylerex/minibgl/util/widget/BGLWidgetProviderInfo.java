/*
 * Describes a widget provider and flattens it to and from a Parcel. The fields are the provider
 * component, update period, initial object, configure component, label, icon and XML resource id.
 * writeToParcel and the Parcel constructor must stay in lockstep. Each nullable ComponentName is
 * preceded by a 1/0 presence flag, and the ints and label follow in one fixed order. CREATOR
 * rebuilds instances through that constructor.
 */
package com.sylerex.minibgl.util.widget;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

public class BGLWidgetProviderInfo implements Parcelable {

	// ---------
	// Member definition
	// ---------
	public int icon;
	public String label;
	
	
	/**
	 * The component that provides this widget.
	 */
	public ComponentName provider;

	/**
	 * How often, in milliseconds, this widget wants to be updated.
	 */
	public int updatePeriodMillis;

	/**
	 * The initial object of this widget.
	 */
	public int initialObject;

	/**
	 * A configure activity for the widget, or null if not specified.
	 */
	public ComponentName configure;

	public int resourceXmlId;

	public BGLWidgetProviderInfo() {
		
	}
	
	public BGLWidgetProviderInfo(Parcel in) {
		// A nonzero flag means a ComponentName follows. Zero leaves provider null and reads
		// nothing for it, so the next int read is updatePeriodMillis.
		if(in.readInt() != 0) {
			provider = new ComponentName(in);
		}
		updatePeriodMillis = in.readInt();
		initialObject = in.readInt();
		if(in.readInt() != 0) {
			configure = new ComponentName(in);
		}
		label = in.readString();
		icon = in.readInt();
		resourceXmlId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        // The write order here must mirror the Parcel constructor exactly. Reordering or adding a
        // field on only one side misaligns every later read.
        if (provider != null) {
            out.writeInt(1);
            provider.writeToParcel(out, flags);
        }
        else {
            out.writeInt(0);
        }
        out.writeInt(updatePeriodMillis);
        out.writeInt(initialObject);
        
        if (configure != null) {
            out.writeInt(1);
            configure.writeToParcel(out, flags);
        }
        else {
            out.writeInt(0);
        }
        out.writeString(label);
        out.writeInt(icon);
        out.writeInt(resourceXmlId);
	}

	public static final Parcelable.Creator<BGLWidgetProviderInfo> CREATOR
    	= new Parcelable.Creator<BGLWidgetProviderInfo>() {
		
    	@Override
    	public BGLWidgetProviderInfo createFromParcel(Parcel parcel) {
    		return new BGLWidgetProviderInfo(parcel);
    	}
    	
    	@Override
    	public BGLWidgetProviderInfo[] newArray(int size) {
    		return new BGLWidgetProviderInfo[size];
    	}
    };
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("BGLWidgetProviderInfo(");
    	sb.append("provider=").append(provider);
    	sb.append(")");
    	return sb.toString();
    }
}
