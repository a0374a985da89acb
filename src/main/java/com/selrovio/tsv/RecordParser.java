/*
 * Parses newline-separated, tab-delimited text into TsvRecord objects and skips blank lines. The
 * columns are name, code, width, height and count, and a count of "-" leaves count null.
 */
package com.selrovio.tsv;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordParser {
	public static List parseRecords(String str) {
		List records = new ArrayList<TsvRecord>();
		String[] lines = TextUtils.split(str, "\n");
		for (final String line : lines) {
			String lineTrim = line.trim();
			if (TextUtils.isEmpty(lineTrim)) continue;
			// Any line that throws here is dropped without notice, for example a line with fewer
			// than five columns or a size that is not an integer.
			try {
				TsvRecord tr = new TsvRecord();
				String[] col = TextUtils.split(lineTrim, "\t");
				tr.name = col[0];
				tr.code = col[1];
				tr.width = Integer.parseInt(col[2]);
				tr.height = Integer.parseInt(col[3]);
				if (!"-".equals(col[4])) {
					tr.count = Integer.valueOf(col[4]);
				}
				records.add(tr);
			} catch (Exception e) {
			}
		}
		return records;
	}
}
