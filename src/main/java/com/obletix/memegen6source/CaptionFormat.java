package com.obletix.memegen6source;

import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Picks rows and a font size so that every row measures at most captionWidth. The results are left
 * in rows and fontSize.
 */
public class CaptionFormat {

	public static final String String_space = " ";
	public String originalCaption;
	public ArrayList<String> rows;
	public float startFontSize;
	public float fontSize = 0;
	public float korak;
	private int captionWidth;
	private Paint paint;
	private int fontSizeMultiplier;

	public CaptionFormat(String originalCaption, float originaltFontSize, int fontSizeMultiplier, int captionWidth, Paint paint) {
		// Each step is 1/20 of the base size. For example, base 40 with multiplier 2 gives korak 2
		// and startFontSize 44.
		korak = originaltFontSize / 20f;

		this.fontSizeMultiplier = fontSizeMultiplier;
		this.originalCaption = originalCaption;
		startFontSize = originaltFontSize + (korak * fontSizeMultiplier);
		
		// Keeps a 6px margin inside the caption width.
		this.captionWidth = captionWidth - 6;
		this.paint = paint;
		this.rows = new ArrayList<String>();
	}
	
	

	/**
	 * Tries one row at full size, then one row shrunk by up to 2 steps, then two rows, then three.
	 * With doThirdRowCaption the two-row attempt is also limited to 2 steps, so three rows are
	 * reached sooner.
	 */
	public void formatToFit(boolean doThirdRowCaption) {
		
		//na začetku izracunamo širino novega teskta pri max velikosti crk
		paint.setTextSize(startFontSize);
		
		float dolzinaBesedila = paint.measureText(originalCaption);
		
		//0 means the full range of font sizes is tried
		int numberOfInterations = 0;
		if (doThirdRowCaption) numberOfInterations = 3;
		
		
		if (dolzinaBesedila <= captionWidth) {//caption se prilega v eno vrstico
			fontSize = startFontSize;
			rows.add(originalCaption);
			
		} else {
			boolean fitsOK = formatToOneLine(3);
			if (!fitsOK) {
				// A failed attempt has already added rows, so they are cleared before the next
				// layout.
				rows = new ArrayList<String>();
				fitsOK = formatToTwoLines(numberOfInterations);
				if (!fitsOK) {
					rows = new ArrayList<String>();
					formatToThreeLines();
				}
			}
		}
		
		
	}
	
	private boolean formatToOneLine(int numberOfInterations) {
		boolean result = true;
		//če je runde manjša od 1, preverimo od 1 do fontSizeMultiplier + 19
		if (numberOfInterations < 1) numberOfInterations = fontSizeMultiplier + 19;
		
		float tempFontSize = startFontSize;
		
		for (int i = 1; i < numberOfInterations; i++) {//gremo od 1 do numberOfInterations
			tempFontSize = tempFontSize - korak;
			paint.setTextSize(tempFontSize);
			
			float dolzinaBesedila = paint.measureText(originalCaption);
			
			if (dolzinaBesedila <= captionWidth) {//caption se prilega v eno vrstico
				fontSize = tempFontSize;
				rows.add(originalCaption);
				return result;
			}
		}
		
		//če črk tudi pri najmanjši velikosti ne spravimo v eno vrstico
		fontSize = tempFontSize;
		rows.add(originalCaption);
		result = false;
		return result;
	}
	
	private boolean formatToTwoLines(int numberOfInterations) {
		boolean result = true;
		
		//če je runde manjša od 1, preverimo od 1 do fontSizeMultiplier + 19
		if (numberOfInterations < 1) numberOfInterations = fontSizeMultiplier + 19;
		
		float tempFontSize = startFontSize;
		
		// Splits on single spaces, so a double space gives an empty word. Each row gets a trailing
		// space that is included in the measurement.
		String[] razbitiString = originalCaption.split(String_space);
		
		if (razbitiString.length > 1) {
			String prvaPolovica = "";
			String drugaPolovica = "";
			
			// The first row gets floor(n/2) words. For example, 5 words split 2 and 3.
			for (int i=0; i < razbitiString.length / 2; i++) {
				prvaPolovica = prvaPolovica + razbitiString[i] + " ";
			}
			
			for (int i = (razbitiString.length / 2); i < razbitiString.length; i++) {
				drugaPolovica = drugaPolovica + razbitiString[i] + " ";
			}
	
			rows.add(prvaPolovica);
			rows.add(drugaPolovica);
	
			for (int i = 1; i < numberOfInterations; i++) {//gremo od 1 do numberOfInterations
				tempFontSize = tempFontSize - korak;
				paint.setTextSize(tempFontSize);	
				float dolzinaBesedila1 = paint.measureText(prvaPolovica);
				float dolzinaBesedila2 = paint.measureText(drugaPolovica);
					
				if (dolzinaBesedila1 <= captionWidth && dolzinaBesedila2 <= captionWidth) {//caption se prilega v +topRow+bottomRow
					fontSize = tempFontSize;
					return result;
				}
			}
		} else {//tecaj je samo ena beseda in jo je potrebno postavit v eno vrstico
			// One word falls back to one row at full range and returns true even if it still
			// overflows.
			formatToOneLine(0);		
			return result;
		}

		// The two rows stay added, and fontSize is left at the smallest size tried.
		fontSize = tempFontSize;
		return false;
	}
	
	private void formatToThreeLines() {
		float tempFontSize = startFontSize;
		
		String[] razbitiString = originalCaption.split(String_space);
		
		if (razbitiString.length > 1) {
			//da tecaj na treh vrsticah takoj razbijemo
			
			if (razbitiString.length > 2) {
			
				// For example, 7 words give prvaMeja 2, ostanek 5 and drugaMeja 4, so the rows
				// hold 2, 2 and 3 words.
				int prvaMeja = razbitiString.length / 3;
				
				int ostanek = razbitiString.length - prvaMeja;
				
				int drugaMeja = prvaMeja + (ostanek / 2);
		
				String prviDel = "";
				String drugiDel = "";
				String tretjiDel = "";
				
				for (int i=0; i < prvaMeja; i++) {
					prviDel = prviDel + razbitiString[i] + " ";
				}
				
				for (int i = prvaMeja; i < drugaMeja; i++) {
					drugiDel = drugiDel + razbitiString[i] + " ";
				}
		
				for (int i = drugaMeja; i < razbitiString.length; i++) {
					tretjiDel = tretjiDel + razbitiString[i] + " ";
				}
		
				rows.add(prviDel);
				rows.add(drugiDel);
				rows.add(tretjiDel);
		
				for (int i = 1; i < fontSizeMultiplier + 19; i++) {//gremo od 1 do fontSizeMultiplier + 19
					tempFontSize = tempFontSize - korak;
					paint.setTextSize(tempFontSize);	
					float dolzinaBesedila1 = paint.measureText(prviDel);
					float dolzinaBesedila2 = paint.measureText(drugiDel);
					float dolzinaBesedila3 = paint.measureText(tretjiDel);
					
					if (dolzinaBesedila1 <= captionWidth && dolzinaBesedila2 <= captionWidth && dolzinaBesedila3 <= captionWidth) {//caption se prilega v tri vrstice
						fontSize = tempFontSize;
						return;
					}
				}
				
				// When nothing fits, the three rows are kept at the smallest size tried.
				fontSize = tempFontSize;
				
			//če obstajata samo dve besedi, razdelimo to v dve vrstici
			
			} else {
				// Exactly two words go to the two-row layout with the full size range.
				formatToTwoLines(0);
			}

		} else {//tecaj je samo ena beseda in jo je potrebno postavit v eno vrstico
			formatToOneLine(0);		
		}
	}
}
