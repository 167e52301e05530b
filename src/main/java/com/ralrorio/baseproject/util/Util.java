/*
 * Static helpers used across the app: reading and writing files and assets, reflection-based
 * resource and field lookup, JSON conversion, MD5 hashing, and matching values against small query
 * strings. Most methods catch their own exceptions, print the stack trace and return null, -1,
 * false or the input instead of throwing; copyFile and copy declare IOException. isIn dispatches
 * numbers to numberIsIn and strings to stringIsIn.
 */
package com.ralrorio.baseproject.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bradera.radio.fm.am.free.stations.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

	public static int getColor(String code, Context context) {
		if (code == null){
			return 0;
		} else if (code.startsWith("@color")) {
			return context.getResources().getColor(Util.getResId(code.substring(7), R.color.class));
		} else {
			return Color.parseColor(code);
		}
	}
	
	/**
	 * Find the offset of text in list. 
	 * @param item The text to search for.
	 * @param list The list of text items.
	 */
	public static int indexOf(String item, String[] list){
		// Scans from the end, so with duplicates the last matching index is returned; gives -1 for
		// no match or for null arguments.
		if(list != null && item != null){
			for(int i=list.length-1; i>=0; i--)
				if(list[i].equals(item)) return i;
		}
		return -1;
	}
	
	/**
	 * Creates a new SerializableJSONObject by loading data from an asset file.
	 * @param context The application context, needed to load asset files.
	 * @param assetFile The relative path to the asset.
	 */
	public static SerializableJSONObject openJSON(Context context, String assetFile) {
		// If the asset cannot be read, fileContents stays null, the String constructor throws, and
		// the method returns null.
		byte[] fileContents = null;
		try {
			InputStream file = context.getAssets().open(assetFile);
			fileContents = new byte[file.available()];
			file.read(fileContents);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return new SerializableJSONObject(new String(fileContents, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when the file does not exist or cannot be read; bytes are decoded with the
	 * platform default charset.
	 */
	public static String loadFromDisk(String path){
		try {
			File file = new File(path);
			if(file.exists()){
				byte[] contents = readFile(new FileInputStream(file));
				return new String(contents);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String loadFromAssets(String file, Context context){
		try {
			String assetPath = file;
			if(file.startsWith("@assets")) assetPath = file.substring(8);

			byte[] contents = readFile(context.getAssets().open(assetPath));
			return new String(contents);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Returns null if the stream cannot be opened or read.
	 */
	public static byte[] readFile(FileDescriptor handle){
		try {
			return readFile(new FileInputStream(handle));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies in 2048-byte chunks until read returns zero or less, then closes the stream; returns
	 * null on any error.
	 */
	public static byte[] readFile(InputStream is) {
		int byteRead;
		final byte[] data = new byte[2048];
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataInputStream dis = new DataInputStream(is);
			while ((byteRead = dis.read(data)) > 0) {
				baos.write(data, 0, byteRead);
			}
			dis.close();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Streams in 1024-byte chunks. Both streams are closed even if the copy fails, and the
	 * IOException reaches the caller.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		}
		finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Any existing file is deleted first, then contents is written in the platform default
	 * charset; errors are only printed.
	 */
	public static void saveToDisk(String path, String contents){
		try {
			File file = new File(path);
			if(file.exists()) file.delete();
			final DataOutputStream outputFile = new DataOutputStream(new FileOutputStream(file));
			try {
				outputFile.write(contents.getBytes());
				outputFile.flush();
			} finally {
				outputFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the static int field of that name from the class, such as a generated R class; gives
	 * -1 if it is absent.
	 */
	public static int getResId(String variableName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	} 
	
	/**
	 * Needs a no-argument constructor. Each declared field whose name is a JSON key receives the
	 * raw JSON value, so the types must already match; any failure returns null.
	 */
	public static Object parseJSON(Class clazz, JSONObject json){
		try {
			Object obj = clazz.newInstance();
			final Field[] fields = obj.getClass().getDeclaredFields();
			for(int i=fields.length-1; i>=0; i--){
				final Field f = fields[i];
				final String name = f.getName();
				if(json.has(name)){
					f.setAccessible(true);
					f.set(obj, json.get(name));
				}
			}
			return obj;
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Accepts the text of a JSON array, or of a single object, which is wrapped as a one-element
	 * array; returns null if neither parses.
	 */
	public static JSONArray intoJSONArray(String strOrObj){
		try{
			return new JSONArray(strOrObj);
		}catch(Exception e){
			try{
				JSONObject obj = new JSONObject(strOrObj);
				JSONArray array = new JSONArray();
				array.put(obj);
				return array;
			}catch(Exception ee){ee.printStackTrace();}
		}
		return null;
	}
	
	public static void setAsButton(View v, View.OnClickListener listener, View.OnTouchListener darkenOnTouch){
		v.setClickable(true);
		v.setOnTouchListener(darkenOnTouch);
		v.setOnClickListener(listener);
	}
	
	public static boolean isInteger(String value){
		try{
			Integer.parseInt(value);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	public static boolean isNumeric(String value){
		try{
			Double.parseDouble(value);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Encodes each digest byte as two lowercase hex digits, padded with 0, giving 32 characters;
	 * returns an empty string if MD5 is unavailable.
	 */
	public static String md5(String source) {
		try {
			final MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(source.getBytes());
			final byte[] digest = m.digest();
			final StringBuilder hexString = new StringBuilder();
			for (byte aDigest : digest) {
				final String aByte = Integer.toHexString(0xFF & aDigest);
				hexString.append(aByte.length() < 2 ? "0" + aByte : aByte);
			}
			return hexString.toString();
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Deletes the children before the directory itself, since a non-empty directory cannot be
	 * deleted.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if(fileOrDirectory == null) return;
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Unlike copyFile, takes a File target and closes the output before the input.
	 */
	public static void copy(InputStream inputStream, File toFile) throws IOException {
		try {
			final OutputStream outputStream = new FileOutputStream(toFile);
			try {
				final byte[] buffer = new byte[1024];
				int length;
				while ((length = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, length);
				}
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}

	/**
	 * A query with exactly one underscore is an interval; otherwise it is a comma list. For the
	 * lower bound, [ or no bracket is inclusive and ] is exclusive; for the upper bound, ] or no
	 * bracket is inclusive and [ is exclusive. Example: 5 against [1_5[ passes the lower check
	 * since 5 >= 1, then fails because the upper bound is exclusive and 5 >= 5.
	 */
	public static boolean numberIsIn(double value, String query){
		final String[] interval = query.split("_");
		if(interval != null && interval.length == 2){
			Double interval0;
			Double interval1;

			String candIn = interval[0].trim();
			boolean isIn0 = true;
			if(candIn.startsWith("[")){
				candIn = candIn.substring(1);
			}else if(candIn.startsWith("]")){
				isIn0 = false;
				candIn = candIn.substring(1);
			}
			try {
				interval0 = Double.parseDouble(candIn);
			} catch (Exception e) {
				return false;
			}

			if((isIn0 && value < interval0) || (!isIn0 && value <= interval0))
				return false;

			candIn = interval[1].trim();
			boolean isIn1 = true;
			if(candIn.endsWith("[")){
				isIn1 = false;
				candIn = candIn.substring(0, candIn.length()-1);
			}else if(candIn.endsWith("]")){
				candIn = candIn.substring(0, candIn.length()-1);
			}
			try {
				interval1 = Double.parseDouble(candIn);
			} catch (Exception e) {
				return false;
			}

			if((isIn1 && value > interval1) || (!isIn1 && value >= interval1))
				return false;

			return true;
		}
		// Each comma item is parsed as a number and compared exactly, and items that do not parse
		// are skipped, so 2 against 1,x,2 is true.
		final String[] discreteLiterals = query.split(",");
		if(discreteLiterals != null && discreteLiterals.length > 0){
			for(int i=discreteLiterals.length-1; i>=0; i--){
				try{
					final double needed = Double.parseDouble(discreteLiterals[i].trim());
					if(needed == value) return true;
				}catch(Exception e){}
			}
		}
		return false;
	}
	
	/**
	 * A query with one # is a box written x1,y1#x2,y2, and the value must be an x,y pair. The
	 * value is in when x lies strictly between x2 and x1 and y strictly between y1 and y2.
	 * Example: 5,5 against 10,0#0,10 gives 5<10, 5>0, 5>0 and 5<10, so true.
	 */
	public static boolean stringIsIn(String valueStr, String query){
		final String[] squares = query.split("#");
		if(squares != null && squares.length == 2){
			String[] subsquares = squares[0].split(",");
			Double ltx = null;
			Double lty = null;
			boolean ok = true;
			if(subsquares != null && subsquares.length == 2){
				try{
					ltx = Double.parseDouble(subsquares[0].trim());
				}catch(Exception e){
					ok = false;
				}
				if(ok){
					try{
						lty = Double.parseDouble(subsquares[1].trim());
					}catch(Exception e){

					}
				}
			}
			subsquares = squares[1].split(",");
			Double rbx = null;
			Double rby = null;
			if(ok && subsquares != null && subsquares.length == 2){
				try{
					rbx = Double.parseDouble(subsquares[0].trim());
				}catch(Exception e){
					ok = false;
				}
				if(ok){
					try{
						rby = Double.parseDouble(subsquares[1].trim());
					}catch(Exception e){

					}
				}
			}
			subsquares = valueStr.split(",");
			Double valx = null;
			Double valy = null;
			if(ok && subsquares != null && subsquares.length == 2){
				try{
					valx = Double.parseDouble(subsquares[0].trim());
				}catch(Exception e){
					ok = false;
				}
				if(ok){
					try{
						valy = Double.parseDouble(subsquares[1].trim());
					}catch(Exception e){

					}
				}
			}

			// Only when every number parses is the box answer final; otherwise the query falls
			// through to the literal list below.
			if (ok && lty != null && rby != null && valy != null) {
				return valx < ltx && valx > rbx && valy > lty && valy < rby;
			}
		}
		// Split on commas that are not inside double quotes
		final String[] discreteLiterals = query.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
		if(discreteLiterals != null && discreteLiterals.length > 0){
			for(int i=discreteLiterals.length-1; i>=0; i--){
				// Compared exactly with no trimming, so quotes and spaces stay part of each
				// literal. The -1 limit keeps trailing empty items, so a query ending in a comma
				// matches an empty value.
				if(valueStr.equals(discreteLiterals[i])) return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if value is part of the interval or the discrete set defined in query
	 */
	public static boolean isIn(Object value, String query){
		// Values of any other type, including null, never match.
		if(value instanceof Number){
			return numberIsIn(((Number)value).doubleValue(), query);
		}
		if(value instanceof String){
			return stringIsIn((String) value, query);
		}
		return false;
	}
}
