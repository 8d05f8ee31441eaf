/*
 * Extends a view's saved state with named Bundles that travel with it through a Parcel.
 * writeToParcel writes the superclass state, the entry count, the keys as a string array and the
 * bundles as a typed array. The private Parcel constructor reads them back in exactly that order
 * into a new map.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * A saved state that can additionally store {@link Bundle}s keyed by name.
 */
public class BundleSavedState extends AbsSavedState {
  public static final Parcelable.Creator<BundleSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<BundleSavedState>() {
        @Override
        public BundleSavedState createFromParcel(Parcel in) {
          return new BundleSavedState(in, null);
        }

        @Override
        public BundleSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new BundleSavedState(in, loader);
        }

        @Override
        public BundleSavedState[] newArray(int size) {
          return new BundleSavedState[size];
        }
      };

  public final SimpleArrayMap<String, Bundle> states;

  private BundleSavedState(Parcel in, ClassLoader loader) {
    super(in, loader);
    // The count comes first because readStringArray and readTypedArray fill arrays that must
    // already have the written length.
    final int size = in.readInt();
    final String[] keys = new String[size];
    in.readStringArray(keys);
    final Bundle[] states = new Bundle[size];
    in.readTypedArray(states, Bundle.CREATOR);
    this.states = new SimpleArrayMap<>(size);
    // Keys and bundles pair up by index, just as writeToParcel laid them out.
    for (int i = 0; i < size; i++) {
      this.states.put(keys[i], states[i]);
    }
  }

  public BundleSavedState(Parcelable superState) {
    super(superState);
    // Starts empty; callers put bundles into it before the state is saved.
    this.states = new SimpleArrayMap<>();
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    final int size = states.size();
    // An empty map writes a count of 0 and two empty arrays, which read back as an empty map.
    out.writeInt(size);
    final String[] keys = new String[size];
    final Bundle[] states = new Bundle[size];
    for (int index = 0; index < size; index++) {
      keys[index] = this.states.keyAt(index);
      states[index] = this.states.valueAt(index);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(states, 0);
  }
}
