/*
 * Reads the app's version code and name and caches both in static fields after the first
 * successful lookup. It also collects signing certificates, either from an APK file on disk or
 * from the installed package. getSignatures opens the APK as a JAR and relies on readCertificates
 * to fully read the manifest entry before asking for its certificates. Both signature methods
 * return an empty set, never null, when anything fails.
 */
package im.yixin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 从PackageInfo中加载一些包信息
 */
public class PackageUtil {

	private static int versionCode;
	private static String versionName;
	
	/**
	 * @return 应用内部定义的版本号
	 */
	public static final int getVersionCode(final Context context) {
		// 0 means not yet loaded, so an app whose versionCode really is 0 queries the package
		// manager on each call.
		if (versionCode == 0) {
			loadVersionInfo(context);
		}
		return versionCode;
	}
	
	/**
	 * @return app的版本名称
	 */
	public static final String getVersionName(final Context context) {
		
		if (TextUtils.isEmpty(versionName)) {
			loadVersionInfo(context);
		}
		return versionName;
	}
	
	/**
	 * Sets both cached values together, so either getter also fills the other's cache; on failure
	 * both stay unchanged.
	 */
	private static final void loadVersionInfo(final Context context) {
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pkgInfo != null) {
				versionCode = pkgInfo.versionCode;
				versionName = pkgInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * Gets signature set of APK.
     *
     * @param apkFile apk file
     * @return signature set of specified APK file
     */
    public static Set<Signature> getSignatures(File apkFile) {
        Set<Signature> signatureSet = new HashSet<>();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);
            // Certificates are taken from the AndroidManifest.xml entry, which is read with an
            // 8192-byte buffer.
            Certificate[] certs = readCertificates(jarFile, jarFile.getJarEntry("AndroidManifest.xml"), new byte[8192]);
            if (certs != null) {
                for (Certificate c : certs) {
                    if (c != null) {
                        // Each certificate's encoded bytes become one Signature, and the set
                        // removes duplicates.
                        signatureSet.add(new Signature(c.getEncoded()));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return signatureSet;
    }

    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) {
        InputStream is = null;
        try {
            is = new BufferedInputStream(jarFile.getInputStream(jarEntry));
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                // the entry must be read completely before its certificates are available
            }
            is.close();
            // Returns null for an unsigned entry, or when any read error or runtime exception
            // occurs.
            return jarEntry != null ? jarEntry.getCertificates() : null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Set<Signature> getInstalledSignatures(Context context) {

        Set<Signature> signatureSet = new HashSet<>();
        if (context != null) {
            try {
                PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                // Both the PackageInfo and its signatures array are checked for null, leaving the
                // set empty in either case.
                if (mPackageInfo != null && mPackageInfo.signatures != null) {
                    for (Signature s : mPackageInfo.signatures) {
                        signatureSet.add(s);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return signatureSet;
    }
}
