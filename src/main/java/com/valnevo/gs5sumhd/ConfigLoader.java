/*
 * Reads a UTF-8 text asset line by line, parses the space-separated integers after the first '='
 * on each line, and packs them in fours into ConfigRow objects kept in file order. columnIndex
 * carries across lines, so a line with fewer than four numbers continues the same row on the next
 * line. For example, "a = 1 2 3 4" yields one row (1,2,3,4). A fifth number would start a new row.
 */
package com.valnevo.gs5sumhd;

import android.content.Context;

import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ConfigLoader {

	private Array<ConfigRow> rows = new Array<ConfigRow>();

	private int rowIndex = 0;

	private int columnIndex = 0;

	private int cellCount = 0;

	public void loadFile(Context appContext, String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The appended space terminates the last number, because parseLine only emits a
				// value when it reaches a space.
				line += " ";
				int length = line.length();
				for (int i = 0; i < length; i++) {
					if (line.charAt(i) == '=') {
						// values start after "= "
						parseLine(i + 2, line.length(), line);
						break;
					}
				}

			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each space ends a token from start up to that space. The value goes into the newest row at
	 * columnIndex, and a new row is added whenever columnIndex is back at 0. Tokens must be
	 * single-space-separated integers, since parseInt is applied to every token.
	 */
	private void parseLine(int from, int end, String line) {
		int start = from;
		for (int i = from; i < end; i++) {
			if (line.charAt(i) == ' ') {
				if (columnIndex == 0)
					rows.add(new ConfigRow());
				rows.get(rows.size - 1).setValue(columnIndex,
						Integer.parseInt(line.substring(start, i)));
				columnIndex++;
				if (columnIndex > 3)
					columnIndex = 0;
				start = i + 1;
			}
		}
	}

	public int size() {
		return rows.size;
	}

	public ConfigRow getRow(int index) {
		return rows.get(index);
	}

	public void clear() {
		rows.clear();
	}

	public class ConfigRow {

		int first = 0;

		int second = 0;

		int third = 0;

		int fourth = 0;

		/**
		 * Indices outside 0..3 change nothing.
		 */
		public void setValue(int index, int value) {
			if (index == 0)
				this.first = value;
			if (index == 1)
				this.second = value;
			if (index == 2)
				this.third = value;
			if (index == 3)
				this.fourth = value;
		}
	}

}
