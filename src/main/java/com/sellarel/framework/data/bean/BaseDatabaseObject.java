/*
 * Common base for stored beans. invalidate is an empty hook that subclasses override to refresh
 * derived fields before a write. writeToParcel together with SerialCreator lets a subclass become
 * Parcelable by writing the whole object into the Parcel through Java serialization and reading it
 * back.
 */
package com.sellarel.framework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * 数据库对象的基类。invalidate()在写库前由子类重写，用于刷新派生的字段。<br>
 * 需要Parcelable的子类声明implements Parcelable，并以{@link SerialCreator}作为CREATOR：对象按Serializable写入Parcel。
 */
public abstract class BaseDatabaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public void invalidate() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Every non-transient field of the subclass must therefore be Serializable.
		dest.writeSerializable(this);
	}

	public static class SerialCreator<T> implements Parcelable.Creator<T> {

		private final Class<T> clazz;

		public SerialCreator(Class<T> clazz) {
			this.clazz = clazz;
		}

		@Override
		public T createFromParcel(Parcel source) {
			// clazz.cast throws ClassCastException if the Parcel holds an object of another type.
			return clazz.cast(source.readSerializable());
		}

		@SuppressWarnings("unchecked")
		@Override
		public T[] newArray(int size) {
			// Array.newInstance builds an array of the real runtime class, which a generic array
			// cast alone could not create.
			return (T[]) Array.newInstance(clazz, size);
		}
	}
}
