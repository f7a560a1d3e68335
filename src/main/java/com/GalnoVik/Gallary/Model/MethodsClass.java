/*
 * Helpers for checking free storage and for formatting a byte count as a readable size string.
 */
package com.GalnoVik.Gallary.Model;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

public class MethodsClass {




    /**
     * Returns false unless one of the free-space checks passes; any exception during the primary
     * check also leaves the result false.
     */
    public boolean checkMemory(Context context) {
        boolean memory = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = statFs.getBlockSize();
                // Free bytes are divided by 128 with integer division, so this needs at least
                // 25,728 free bytes (201 × 128).
                if (blockSize * statFs.getAvailableBlocks() / 128 > 200) {
                    memory = true;
                }
            } catch (Exception e) {
            }
        } else {
            // Below API 19, the checks run only when SECONDARY_STORAGE is set; if it is unset, the
            // result is false.
            if (System.getenv("SECONDARY_STORAGE") != null) {
                File file = new File(System.getenv("SECONDARY_STORAGE") + "/VideoEditors");
                // More than 200,000,000 free bytes on secondary storage returns true at once;
                // otherwise the primary storage check runs as a fallback.
                if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() > 200000000) {
                    return true;
                }
                try {
                    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long blockSize = statFs.getBlockSize();
                    if (blockSize * statFs.getAvailableBlocks() / 128 > 200)
                        memory = true;
                } catch (Exception e) {
                }
            }
        }
        return memory;
    }

	/**
	 * Scales by powers of 1024 into Byte, KB, MB or GB. Exact powers give "1 KB", "1 MB" or "1
	 * GB"; other values get two decimals, e.g. 1536 → 1.5 → "1.50 KB".
	 */
	public String setBytes(long bytes){
		String text="";
		DecimalFormat df = new DecimalFormat("0.00");
		if(bytes < 1024){
			text=bytes+" Byte";
		} else {
			if(bytes < 1024 * 1024) {
				if (bytes == 1024) {
					return "1" + " KB";
				}
				// The quotient is narrowed to float before formatting, so very large sizes lose
				// precision.
				double d = (double) bytes / 1024.0;
				return df.format((float) d) + " KB";
			} else if(bytes < 1024 * 1024 * 1024){
				if (bytes == 1024 * 1024) {
					return "1" + " MB";
				}
				double d = (double) bytes / (1024.0 * 1024);
				return df.format((float) d) + " MB";
			} else {
				if (bytes == 1024 * 1024 * 1024) {
					return "1" + " GB";
				}
				double d = (double) bytes / (1024.0 * 1024 * 1024);
				return df.format((float) d) + " GB";

			}
		}
        return text;
    }
	
	

}
