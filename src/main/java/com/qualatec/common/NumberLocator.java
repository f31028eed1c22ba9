/*
 * Reads a comma-separated prefix table line by line and returns the province code of the first
 * prefix the number starts with. Earlier rows therefore win: with rows "138,11" and "1380,31", the
 * number 13800000000 gives 11.
 */
package com.qualatec.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 号段归属地查询：号段表每行为"号段,省份代码"，以#开头的行为注释。
 */
public final class NumberLocator {

	/**
	 * @param number 手机号
	 * @param path 号段表路径
	 * @return 号码所在号段的省份代码，号段表中没有时为Province.UNKNOWN
	 * @throws IOException 号段表无法读取
	 */
	public int getProvince(String number, String path) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split(",");
				if (fields.length == 2 && !line.startsWith("#") && number.startsWith(fields[0])) {
					// A non-numeric code throws NumberFormatException, which leaves this method as
					// well as IOException.
					return Integer.parseInt(fields[1]);
				}
			}
		}
		return Integer.parseInt(Province.UNKNOWN.code);
	}
}
