/*
 * Recording settings handed to the recording screen inside an Intent: a quality level, a further
 * int, a maximum size in bytes and the output file. The Parcel constructor must read in exactly
 * the order writeToParcel writes: int, int, long, then the file as a Serializable.
 */
package ca.lantarix.b2b.guard.ui.common.videorecording;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class RecordingConfig implements Parcelable {
    public final int quality;
    @Deprecated
    public final int deprecatedValue;
    public final long maxFileSize; /*in bytes*/
    public final File outputFile;

    public RecordingConfig(int quality, @Deprecated int deprecatedValue, long maxFileSize, File outputFile) {
        this.quality = quality;
        this.deprecatedValue = deprecatedValue;
        this.maxFileSize = maxFileSize;
        this.outputFile = outputFile;
    }

    protected RecordingConfig(Parcel in) {
        quality = in.readInt();
        deprecatedValue = in.readInt();
        maxFileSize = in.readLong();
        outputFile = (File) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(quality);
        dest.writeInt(deprecatedValue);
        dest.writeLong(maxFileSize);
        dest.writeSerializable(outputFile);
    }

    /**
     * Used by the platform to rebuild instances, for example when the activity reads its extra.
     */
    public static final Creator<RecordingConfig> CREATOR = new Creator<RecordingConfig>() {
        @Override
        public RecordingConfig createFromParcel(Parcel in) {
            return new RecordingConfig(in);
        }

        @Override
        public RecordingConfig[] newArray(int size) {
            return new RecordingConfig[size];
        }
    };
}
