package com.FendaRen.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

/*
 * A class that reads basic iOS .plist files, which are actually xml with some special structure.
 * 
 * Only handles basic "key-value" structure.
 * 
 */
public class PListReader {

	/**
	 * Filled by parse. It holds the top-level dict, with nested dicts as HashMaps and arrays as
	 * ArrayLists.
	 */
	protected HashMap<String, Object> mPlistHashMap = new HashMap<String, Object>();
	
	public PListReader(InputStream is) {		
		parse(is);
	}
	
	/**
	 * Clears the map when the top-level dict starts. Any exception is caught and only printed, so
	 * a malformed file leaves whatever was read before the error.
	 */
	public void parse(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			// initial settings
			parser.setInput(is, null);
			int event = parser.getEventType();
			boolean done = false;
			boolean inArray = false;
			String key = null;
			HashMap<String, Object> currentDict = null;
			Stack<HashMap<String, Object>> dictStack = new Stack<HashMap<String, Object>>();
			// The array each open dict sits in, or null, so its end tag can go back to it.
			Stack<ArrayList<Object>> arrayStack = new Stack<ArrayList<Object>>();
			ArrayList<Object> currentArray = null;
			
			
			
			while (event != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (event) {
					case XmlPullParser.START_TAG:						
						name = parser.getName();
						// make sure it's not a new section for a dict, or the entire doc!
						if (name.equalsIgnoreCase("dict")) {
							// No key has been read yet, so this dict is the root.
							if (key == null) {
								// this is the new main dict
								mPlistHashMap.clear();
								currentDict = mPlistHashMap;
							} 
							else {
								// this is a new section
								if (inArray) {
									// new section of an array (in an array)
									HashMap<String, Object> newDict = new HashMap<String, Object>();
									currentArray.add(newDict);
									
									// The parent is pushed so that the matching end tag can
									// restore it.
									dictStack.push(currentDict);
									currentDict = newDict;
								} 
								else {
									// new section of the dictionary (no array)
									HashMap<String, Object> newDict = new HashMap<String, Object>();
									currentDict.put(key, newDict);
									
									dictStack.push(currentDict);
									currentDict = newDict;
								}
								arrayStack.push(inArray ? currentArray : null);
								inArray = false;
							}
							
						}
						// keys
						else if (name.equalsIgnoreCase("key")) {
							// nextText consumes through the closing tag, so key, string and
							// integer end tags never reach the END_TAG case.
							key = parser.nextText();
						}
						
						// integer
						else if (name.equalsIgnoreCase("integer")) {
							String intStr = parser.nextText();						
							// A non-numeric value throws here and ends parsing through the outer
							// catch.
							if (inArray) {
								currentArray.add(new Integer(intStr));
							}
							else {
								currentDict.put(key, new Integer(intStr));
							}
						}
						
						// string
						else if (name.equalsIgnoreCase("string")) {
							String val = parser.nextText();
							if (inArray) {
								currentArray.add(val);
							}
							else {
								currentDict.put(key, val);
							}
						}
						
						// array
						else if (name.equalsIgnoreCase("array")) {
							inArray = true;
							
							ArrayList<Object> newArray = new ArrayList<Object>();
							currentDict.put(key, newArray);
							currentArray = newArray;
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("dict")) {
							// The root's end tag finds the stack empty, so currentDict stays on
							// the root.
							if (dictStack.empty() == false) {
								currentDict = dictStack.pop();
								currentArray = arrayStack.pop();
								inArray = currentArray != null;
							}
						}
						else if (name.equalsIgnoreCase("array")) {
							inArray = false;
						}
						else if (name.equalsIgnoreCase("plist")) {
							// Stops the loop even if content follows the closing plist tag.
							done = true;
						}
						break;
				}
				event = parser.next();
			}
			
		} 
		catch (Exception e) {	
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns the object for a specific key.  Can handle dot notation
	 */
	public Object getObject(String key) {
		// For "a.b", this looks up "b" inside the dict stored under "a".
		String[] keys = key.split("\\.");
		
		if (keys.length > 1) {
			// if there is more than one key, traverse into the tree
			HashMap<String, Object> currentDict = mPlistHashMap;
			
			for (int i = 0; i < keys.length; i++) {				
				Object object = currentDict.get(keys[i]);
				
				// The last key's value is returned, map or not. A missing key, or a value on the
				// way that is not a map, gives null.
				if (object instanceof HashMap<?, ?> && i < keys.length - 1) {
					currentDict = (HashMap<String, Object>)object;
				}
				else {
					// if we are not at the last key, and the value is not a dictionary, then
					// we will never be getting the actual object
					return (i == keys.length - 1) ? object : null;
				}
			}
		}
		
		// for one key, just use normal Map method
		return mPlistHashMap.get(key);
	}
}
