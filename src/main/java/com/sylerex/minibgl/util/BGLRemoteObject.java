package com.sylerex.minibgl.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;

/**
 * A widget's object as its provider publishes it: the provider's package and the XML id of the
 * object there. A host builds the object from the provider's resources.
 */
public class BGLRemoteObject implements Parcelable {

	private final String mPackage;
	private final int mObjectXmlId;

	public BGLRemoteObject(String packageName, int objectXmlId) {
		mPackage = packageName;
		mObjectXmlId = objectXmlId;
	}

	BGLRemoteObject(Parcel in) {
		mPackage = in.readString();
		mObjectXmlId = in.readInt();
	}

	public String getPackage() {
		return mPackage;
	}

	public int getObjectXmlId() {
		return mObjectXmlId;
	}

	/**
	 * Inflates the object in the shared "_WidgetWorld", reading the provider package's resources
	 * through the resource pack resourceXmlId. A missing package throws.
	 */
	public BGLObject apply(BGLScenesConductor conductor, int resourceXmlId) {
		Context theirContext;
		try {
			theirContext = conductor.getContext().createPackageContext(mPackage,
					Context.CONTEXT_RESTRICTED);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("package " + mPackage + " not found", e);
		}
		final Resources resources = theirContext.getResources();
		ResCombineManager manager = ResCombineManager.initCombineInstantce(conductor.getContext(),
				resources, resourceXmlId);
		BGLObjectInflater inflater = new BGLObjectInflater(manager, resources);
		BGLObject obj = inflater.inflate(mObjectXmlId, conductor.initWorld("_WidgetWorld", true));
		if (obj != null) {
			obj.setTag(Integer.valueOf(mObjectXmlId));
		}
		return obj;
	}

	/**
	 * The object carries nothing but its layout, so an object built from that layout is kept as it
	 * is; any other object throws, and the caller inflates afresh.
	 */
	public void reapply(BGLScenesConductor conductor, BGLObject obj) {
		if (obj == null || !Integer.valueOf(mObjectXmlId).equals(obj.getTag())) {
			throw new IllegalArgumentException("object was not built from this remote object");
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mPackage);
		out.writeInt(mObjectXmlId);
	}

	public static final Parcelable.Creator<BGLRemoteObject> CREATOR
		= new Parcelable.Creator<BGLRemoteObject>() {

		@Override
		public BGLRemoteObject createFromParcel(Parcel parcel) {
			return new BGLRemoteObject(parcel);
		}

		@Override
		public BGLRemoteObject[] newArray(int size) {
			return new BGLRemoteObject[size];
		}
	};
}
