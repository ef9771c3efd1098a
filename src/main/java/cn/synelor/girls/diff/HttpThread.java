package cn.synelor.girls.diff;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads the more-games list and its six pictures to external storage, where MoreActivity reads
 * them. The system property ads.url points it at another address.
 */
public class HttpThread extends Thread {
	private Context mContext;

	public HttpThread(Context context) {
		this.mContext = context;
	}

	@Override
	public void run() {
		// Without the property, the default address is used.
		String url = System.getProperty("ads.url", "http://www.games.example/android/ads.php");
		String packageName = mContext.getPackageName();
		File SDFile = Environment.getExternalStorageDirectory();
		try {
			// The list is fetched first but written last. The locale goes along as the sm
			// parameter.
			byte[] data = read(new URL(url + "?sm=" + Locale.getDefault().toString()));
			String folder = url.substring(0, url.lastIndexOf('/') + 1);
			for (int m = 1; m <= 6; m++) {
				String name = packageName + "_" + m + ".jpg";
				write(new File(SDFile, name), read(new URL(folder + name)));
			}
			// The list goes last, so MoreActivity never takes a half downloaded set.
			write(new File(SDFile, packageName + ".txt"), data);
		} catch (Exception e) {
			// Any failure stops the rest. Pictures written before the failure stay on the card,
			// but the list does not.
			Log.w("HttpThread", "more games not downloaded: " + e);
		}
	}

	private byte[] read(URL url) throws Exception {
		InputStream in = url.openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private void write(File file, byte[] data) throws Exception {
		// FileOutputStream replaces an existing file of that name.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
