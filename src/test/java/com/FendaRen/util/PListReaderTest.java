/*
 * Parses a small XML plist from an in-memory UTF-8 byte stream and checks what
 * PListReader.getObject returns for three kinds of key. An array of dicts must equal a list of
 * HashMaps with the same entries. An array of integers must equal a list of Integers. A dotted key
 * must walk into nested dicts. One reader answers all three lookups.
 */
package com.FendaRen.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plist reader: arrays of dicts and of integers, and dotted keys. */
@RunWith(RobolectricTestRunner.class)
public class PListReaderTest {

	@Test
	public void arraysKeepTheirDictsAndIntegersAndADottedKeyReachesADict() {
		// Plus has no Days key, so its expected map holds Name alone; map equality fails if the
		// reader fills in a default Days.
		String plist = "<plist><dict>"
				+ "<key>Plans</key><array>"
				+ "<dict><key>Name</key><string>Basic</string><key>Days</key><integer>30</integer></dict>"
				+ "<dict><key>Name</key><string>Plus</string></dict></array>"
				+ "<key>Codes</key><array><integer>900</integer><integer>901</integer></array>"
				+ "<key>Limits</key><dict><key>Visitor</key><dict><key>Days</key><integer>180</integer></dict></dict>"
				+ "</dict></plist>";
		PListReader reader = new PListReader(new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));

		Map<String, Object> basic = new HashMap<>();
		basic.put("Name", "Basic");
		// The put boxes to Integer, so the parsed 30 must also come back as an Integer (not a Long
		// or a String) for the maps to be equal.
		basic.put("Days", 30);
		Map<String, Object> plus = new HashMap<>();
		plus.put("Name", "Plus");
		assertEquals(Arrays.asList(basic, plus), reader.getObject("Plans"));
		assertEquals(Arrays.asList(900, 901), (List<?>) reader.getObject("Codes"));

		Map<String, Object> visitor = new HashMap<>();
		visitor.put("Days", 180);
		// Limits.Visitor splits at the dot into Limits, then Visitor inside it, so the result is
		// the innermost dict holding Days 180.
		assertEquals(visitor, reader.getObject("Limits.Visitor"));
	}
}
