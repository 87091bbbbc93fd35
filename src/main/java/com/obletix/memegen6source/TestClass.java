/*
 * Holds static routines that exercise StickerData draw ordering, the Vector2D angle and rectangle
 * helpers, StringUtils.getFileExtension and TextHelper.makeTimeStampMilis. Results stay in local
 * variables; nothing is asserted or returned.
 */
package com.obletix.memegen6source;

import app.sound.StringUtils;
import com.obletix.help.TextHelper;
import com.obletix.help.Vector2D;

import java.util.ArrayList;
import java.util.Collections;

public class TestClass {

	public static void runTest01() {
		ArrayList<StickerData> al = new ArrayList<StickerData>();
		
		StickerData s1 = new StickerData();
		s1.id = 1;
		// sendToFront receives the list before this sticker is added, so each new sticker sees
		// only the ones created earlier.
		s1.sendToFront(al);
		al.add(s1);
		
		StickerData s2 = new StickerData();
		s2.id = 2;
		s2.sendToFront(al);
		al.add(s2);
		
		StickerData s3 = new StickerData();
		s3.id = 3;
		s3.sendToFront(al);
		al.add(s3);
		
		StickerData s4 = new StickerData();
		s4.id = 4;
		s4.sendToFront(al);
		al.add(s4);
		
		// The sort runs on a shallow copy, leaving al in insertion order beside the
		// drawOrderComparator order.
		ArrayList<StickerData> copy = (ArrayList<StickerData>) al.clone();
		Collections.sort(copy, StickerData.drawOrderComparator);
		
		int a = 5;
		a = a + 3;
		
	}
	
	public static void runTest02() {
		
		Vector2D v1 = new Vector2D(1f, 1f);
		Vector2D v2 = new Vector2D(1f, 0f);
		// Each pair is measured in both orders, (v1,v2) and then (v2,v1), so the signs of the two
		// results can be compared.
		float angle = Vector2D.getSignedAngleBetween(v1, v2);
		float angleDeg = Vector2D.getDegreesFromRadians(angle);

		angle = Vector2D.getSignedAngleBetween(v2, v1);
		angleDeg = Vector2D.getDegreesFromRadians(angle);
		
		
		Vector2D v3 = new Vector2D(0f, 1f);
		angle = Vector2D.getSignedAngleBetween(v1, v3);
		angleDeg = Vector2D.getDegreesFromRadians(angle);
		
		angle = Vector2D.getSignedAngleBetween(v2, v3);
		angleDeg = Vector2D.getDegreesFromRadians(angle);

		
		int a = 8;
		a = a + 4;
	}
	
	
	public static void runTest03() {
		Vector2D center = new Vector2D(5f, 3f);
		
		float rotationDegress = -30f;
		float rotationRadian = (float)Math.toRadians(rotationDegress); 
		
		// A rectangle centred at (5,3), 6 wide and 2 high, rotated by -30 degrees passed in
		// radians.
		Vector2D[] vArray = Vector2D.getRectangleEdges(center, 6f, 2f, 0.01f, rotationRadian);
		
		
		
		
		int a = 8;
		a = a + 4;
	}

	public static void runTest04() {
		StringUtils.getFileExtension("Blalala.jpag");
		
		int a = 8;
		a = a + 4;
	}
	
	public static void runTest05() {
		TextHelper.makeTimeStampMilis();
		
		int a = 5;
		a = a + 7;
	}

}
