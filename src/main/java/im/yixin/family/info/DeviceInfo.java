/*
 * Static accessors for device data, each computed once and kept for the process. getDeviceInfo
 * joins Build fields with "$$". getDeviceId reads a UUID serialized into an app file, or creates
 * and saves a random one, and returns it as 32 hex characters. init must run first, because the
 * file path is resolved from the stored application context.
 */
package im.yixin.family.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import im.yixin.family.storage.StorageHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class DeviceInfo {
    private static Context appContext;

    private static String deviceInfo;
    private static String deviceId;


    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getDeviceInfo() {
        // A null from buildDeviceInfo is not cached, so the next call builds the string again.
        if (deviceInfo == null) {
            deviceInfo = buildDeviceInfo();
        }
        return deviceInfo;
    }

    private static String buildDeviceInfo() {
        String di;
        try {
            //Product$$Model$$Version$$Vendor$$Brand
            String product = Build.PRODUCT;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String vendor = Build.MANUFACTURER;
            String brand = Build.BRAND;
            // SDK_INT is an int, so the version part is the API level, such as 30, not the release
            // name.
            di = product + "$$" + model + "$$" + version + "$$" + vendor + "$$" + brand;
        } catch (Throwable e) {
            di = null;
            e.printStackTrace();
        }
        return di;
    }

    public static String getPlatform() {
        return "Android";
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            // The id is cached even if saving failed, so it stays the same within one process, but
            // a later process that finds no file makes a new one.
            deviceId = generateDeviceId();
        }
        return deviceId;
    }

    private static String generateDeviceId() {
        UUID uuid = readStoredUuid();
        if (uuid == null) {
            uuid = UUID.randomUUID();
            // 保存失败时重试一次
            if (!storeUuid(uuid)) {
                storeUuid(uuid);
            }
        }

        // Dropping the four hyphens leaves 32 hex digits.
        return uuid.toString().replaceAll("-", "");
    }

    private static boolean storeUuid(UUID uuid) {
        boolean result = false;
        String path = StorageHelper.AppFiles.getAppFile(appContext, "trump");
        if (!TextUtils.isEmpty(path)) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(path);
                // Written with Java serialization, so readStoredUuid must read it back through
                // ObjectInputStream as a UUID.
                new ObjectOutputStream(os).writeObject(uuid);
                os.flush();
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private static UUID readStoredUuid() {
        UUID uuid = null;
        String path = StorageHelper.AppFiles.getAppFile(appContext, "trump");
        if (!TextUtils.isEmpty(path)) {
            InputStream is = null;
            try {
                is = new FileInputStream(path);
                // A missing file, a broken stream or an object that is not a UUID all end in the
                // catch and return null, which makes generateDeviceId create a new id.
                uuid = (UUID) new ObjectInputStream(is).readObject();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uuid;
    }

}
