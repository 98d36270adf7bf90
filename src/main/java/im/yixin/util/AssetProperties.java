/*
 * Loads a Properties file from the APK's assets and looks up single keys in it.
 */
package im.yixin.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取本地properties文件
 */
public final class AssetProperties {

	/**
	 * 读取本地Properties配置文件
	 */
	public static Properties loadProperties(final Context context, final String name) {
		InputStream is = null;
		
		try {
			is = context.getAssets().open(name);
			
			if (null != is) {
				Properties p = new Properties();
				p.load(is);
				
				return p;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached when opening or parsing fails; the error is printed and callers get null.
		return null;
	}
	
	/**
	 * 获取指定key的property
	 */
	public static String getProperty(final Context context, final String name, final String key) {

		// Reloads and reparses the whole asset on every call.
		Properties prop = loadProperties(context, name);
		return prop != null ? prop.getProperty(key) : null;
	}
}
