package pl.zenteno.kurswalut;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfoProvider {
    public final Context context;
    public final PackageManager packageManager;

    public DeviceInfoProvider(Context context, PackageManager packageManager) {
        this.context = context;
        this.packageManager = packageManager;
    }
}
